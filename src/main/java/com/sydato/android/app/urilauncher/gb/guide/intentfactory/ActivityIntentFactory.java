/*
 * Builds an explicit Intent aimed at one Activity class fixed at construction, ignoring the URI;
 * the subclasses call this first and then layer their own extras on top.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.gb.guide.GuideUri;

public class ActivityIntentFactory extends ModuleIntentFactory {

    private final Class<? extends Activity> activityClass;

    @Override
    public Intent createBaseIntent(GuideUri gbUri, Context context) {
        return new Intent(context, activityClass);
    }

    public ActivityIntentFactory(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }
}
