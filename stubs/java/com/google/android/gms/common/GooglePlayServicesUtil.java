/*
 * Stand-in for Google Play services (a device service): com.google.android.gms.common.GooglePlayServicesUtil.
 * Only the members the app calls. The stand-in device always has Play services.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /**
     * The context is ignored; the library checks the installed Play services app.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
