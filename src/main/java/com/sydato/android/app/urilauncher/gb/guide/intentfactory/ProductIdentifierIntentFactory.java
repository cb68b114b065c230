/*
 * Opens an Activity with the downloaded guide's product identifier in the Intent, plus the last
 * segment's id written as a String. The guide must already be downloaded, or creation fails.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.gb.guide.GuideUri;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;

public class ProductIdentifierIntentFactory extends IdIntentFactory {

    public ProductIdentifierIntentFactory(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Override
    public Intent createBaseIntent(GuideUri gbUri, Context context) {
        // A fresh helper per call keeps the URI and Intent out of the shared factory instance.
        IntentCreator creator = new IntentCreator(gbUri, context);
        return creator.create();
    }

    @Override
    protected boolean castIdToString() {
        return true;
    }

    protected String getProductIdentifierKey() {
        return "prodIdent";
    }

    private class IntentCreator {

        private final GuideUri uri;
        private final Intent intent;

        private Intent create() {
            setProductIdentifier();
            return intent;
        }

        private void setProductIdentifier() {
            Guide guide = GuideSet.get().getDownloadedWithId(uri.guideId);

            if (guide == null) {
                // Thrown as a plain RuntimeException rather than CouldNotCreateIntentException.
                throw new RuntimeException("Guide " + uri.guideId + " has not been downloaded.");
            }

            intent.putExtra(getProductIdentifierKey(), guide.getProductIdentifier());
        }

        private IntentCreator(GuideUri uri, Context context) {
            this.uri = uri;
            // Calls IdIntentFactory's version through the outer class; calling createBaseIntent
            // directly would reach this class's override and recurse without end.
            this.intent = ProductIdentifierIntentFactory.super.createBaseIntent(uri, context);
        }
    }
}
