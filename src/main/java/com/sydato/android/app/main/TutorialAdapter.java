/*
 * Supplies the four tutorial page layouts to the pager, in add order; the last added becomes the
 * page that enables Done.
 */
package com.sydato.android.app.main;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.views.SimpleViewPagerAdapter;

public class TutorialAdapter extends SimpleViewPagerAdapter {

    public TutorialAdapter(Context context) {
        super(context);
        add(R.layout.tut1);
        add(R.layout.tut2);
        add(R.layout.tut3);
        add(R.layout.tut4);
    }

}
