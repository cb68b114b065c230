/*
 * Activity factory that also writes the URI's guide id into the Intent through GuideParams, after
 * the last segment's int id.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.urilauncher.gb.guide.GuideUri;

public class NewIntentFactory extends IdIntentFactory {

    public NewIntentFactory(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Override
    public Intent createBaseIntent(GuideUri gbUri, Context context) {
        Intent intent = super.createBaseIntent(gbUri, context);
        // Only the guide id reaches GuideParams here; query parameters are added later by
        // ModuleIntentFactory.
        GuideParams params = new GuideParams(gbUri.guideId);
        params.setAsExtras(intent);
        return intent;
    }
}
