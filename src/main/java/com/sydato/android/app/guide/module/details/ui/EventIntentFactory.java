/*
 * Intent factory whose target is EventActivity, passed to the superclass constructor.
 */
package com.sydato.android.app.guide.module.details.ui;

import com.sydato.android.app.urilauncher.gb.guide.intentfactory.NewIntentFactory;

public class EventIntentFactory extends NewIntentFactory {

    public EventIntentFactory() {
        super(EventActivity.class);
    }

}
