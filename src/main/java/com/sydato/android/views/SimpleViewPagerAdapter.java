package com.sydato.android.views;

import android.content.Context;

public class SimpleViewPagerAdapter extends ViewPagerAdapter {
    public SimpleViewPagerAdapter(Context context) {
        super(context);
    }

    /**
     * Simple add that takes a layout resource ID.
     */
    public void add(int resId) {
        // Each call adds one page built from the given layout resource.
        addPage(new PageImpl(resId));
    }
}
