/*
 * Intent factory whose target is PoiActivity, passed to the superclass constructor.
 */
package com.sydato.android.app.guide.module.details.ui;

import com.sydato.android.app.urilauncher.gb.guide.intentfactory.NewIntentFactory;

public class PoiIntentFactory extends NewIntentFactory {

    public PoiIntentFactory() {
        super(PoiActivity.class);
    }

}
