/*
 * Stores the application context statically; using getApplicationContext means an activity that is
 * passed in is not held.
 */
package com.sydato.android.app.persistence;

import android.content.Context;

/**
 * Process-wide holder set up when the application starts; it keeps the application context.
 */
public class CurrentMenuItems {

    private static Context context;

    public static void initialize(Context context) {
        CurrentMenuItems.context = context.getApplicationContext();
    }
}
