/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps v1 add-on (not served by any
 * registry): the base activity of a screen holding a MapView. Only the members GmapsActivity uses.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the add-on's MapActivity.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
