/*
 * Picks the map factory on each call: the native map Activity when Util reports Google Maps, else
 * a web page fallback.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import com.sydato.android.Util;

public class GmapsFactory {

    public static ModuleIntentFactory get() {
        return usingGoogleMapsService()
                ? new GmapsFactoryGoogle()
                : new GmapsFactoryWeb();
    }

    private static boolean usingGoogleMapsService() {
        return Util.hasGoogleMaps();
    }
}
