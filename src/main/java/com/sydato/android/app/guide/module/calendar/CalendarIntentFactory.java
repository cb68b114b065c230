/*
 * Turns a calendar gb URI into an intent for CalendarActivity. Only the URI's guide id is stored
 * in the extras, through GuideParams, and this is the starting intent the module factory works
 * with.
 */
package com.sydato.android.app.guide.module.calendar;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.urilauncher.gb.guide.GuideUri;
import com.sydato.android.app.urilauncher.gb.guide.intentfactory.ModuleIntentFactory;

/**
 * Makes the intent for the calendar module: the calendar screen of the URI's guide. The module
 * segment carries no id.
 */
public class CalendarIntentFactory extends ModuleIntentFactory {

    @Override
    protected Intent createBaseIntent(GuideUri gbUri, Context context) {
        Intent intent = new Intent(context, CalendarActivity.class);
        new GuideParams(gbUri.guideId).setAsExtras(intent);
        return intent;
    }
}
