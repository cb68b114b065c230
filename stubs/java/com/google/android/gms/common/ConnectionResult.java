/*
 * Stand-in for Google Play services (a device service): com.google.android.gms.common.ConnectionResult.
 * Only the members the app uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
