/*
 * Passes up navigation straight to the support library's NavUtils, which finds the parent activity
 * from the activity's manifest entry.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Up navigation to the parent activity named in the manifest.
 */
public class NavUtils {

    private NavUtils() {
    }

    /**
     * The intent for the activity's parent, or null when the manifest names none.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        return android.support.v4.app.NavUtils.getParentActivityIntent(activity);
    }

    /**
     * Leaves the activity for upIntent through the support library.
     */
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        android.support.v4.app.NavUtils.navigateUpTo(activity, upIntent);
    }
}
