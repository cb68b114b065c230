/*
 * Keeps the hooks that an activity and its view inflation call for guide theming, but both do
 * nothing: apply() leaves the activity unchanged and createThemedView() always hands inflation
 * back to the framework.
 */
package com.sydato.android.theme;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Per-guide theming of an activity and of the views it inflates. A guide's theme data holds only
 * its title logo, which ModularActivity.applyTheme already puts on the action bar, so here the
 * activity keeps its own theme and every view is inflated the normal way.
 */
public class Theme {

    private Theme() {
    }

    public static void apply(Activity activity, String productIdentifier) {
    }

    /**
     * Returns null, which makes the framework inflate the view itself.
     */
    public static View createThemedView(String name, AttributeSet attrs, LayoutInflater inflater, String productIdentifier) {
        return null;
    }
}
