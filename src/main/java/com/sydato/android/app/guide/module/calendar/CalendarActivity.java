/*
 * Screen around the calendar list. The base activity places the fragment from makeFragment, which
 * receives this activity's extras as its arguments and so sees the same guide and track values.
 * Without a title extra, the action bar keeps its default title.
 */
package com.sydato.android.app.guide.module.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

/**
 * Hosts one CalendarFragment. The title comes from the "title" extra when there is one.
 */
public class CalendarActivity extends SingleFragmentModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new CalendarFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }
}
