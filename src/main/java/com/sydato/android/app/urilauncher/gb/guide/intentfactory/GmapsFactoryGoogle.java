/*
 * Opens GmapsActivity with the guide's product identifier and any String id from the URI.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import com.sydato.android.guide.GmapsActivity;

public class GmapsFactoryGoogle extends ProductIdentifierIntentFactory {

    public GmapsFactoryGoogle() {
        super(GmapsActivity.class);
    }
}
