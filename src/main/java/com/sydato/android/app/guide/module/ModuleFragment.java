/*
 * Sets the action bar icon from the guide bundle's logo once the fragment is initialised with a
 * guide. This only happens when the guide summary says the guide has a theme and the logo exists.
 */
package com.sydato.android.app.guide.module;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.guide.Guide;

public class ModuleFragment extends GuideFragment {
    @Override
    protected void init(Guide guide) {
        super.init(guide);
        // Unthemed guides keep the activity's existing icon.
        if(guide.getSummary().hasTheme) {
            Drawable icon = getIcon(guide);
            if (icon != null) {
                getSherlockActivity().getSupportActionBar().setIcon(icon);
            }
        }
    }

    private Drawable getIcon(Guide guide) {
        Bitmap logo = guide.getBundle().getBitmap("logo.png");
        // A missing logo gives null, so the caller leaves the icon unchanged.
        return logo == null ? null : new BitmapDrawable(getResources(), logo);
    }
}
