/*
 * Adds the id of the URI's last module segment to the activity Intent; subclasses pick the extra
 * key and whether the id goes in as int or String.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.gb.guide.GuideUri;

/**
 * Creates an intent that has an id for the last segment of the Guide URI.
 */
public class IdIntentFactory extends ActivityIntentFactory {

    public IdIntentFactory(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Override
    public Intent createBaseIntent(GuideUri gbUri, Context context) {
        Intent intent = super.createBaseIntent(gbUri, context);
        setId(intent, gbUri);
        return intent;
    }

    private void setId(Intent intent, GuideUri uri) {
        // Expects at least one module segment; a last segment without an id leaves the Intent
        // without this extra.
        GuideUri.Segment lastSegment = uri.modules[uri.modules.length-1];
        if (!lastSegment.hasId()) {
            return;
        }

        int id = lastSegment.getId();
        // For example, id 42 is stored as the String "42" when a subclass returns true, else as
        // int 42.
        if (castIdToString()) {
            intent.putExtra(getIdString(), String.valueOf(id));
        } else {
            intent.putExtra(getIdString(), id);
        }
    }

    protected boolean castIdToString() {
        return false;
    }

    protected String getIdString() {
        return "id";
    }
}
