/*
 * Single-fragment screen that hosts the schedule container fragment. It sets its title on create
 * and copies its extras to the fragment. refresh forwards to that fragment, which is only set once
 * makeFragment has run.
 */
package com.sydato.android.app.guide.module.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

public class ScheduleActivity extends SingleFragmentModuleActivity {
    private ScheduleContainerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScheduleUtil.setTitle(this);
    }

    @Override
    protected Fragment makeFragment() {
        fragment = new ScheduleContainerFragment();

        Util.transferExtras(this, fragment);

        return fragment;
    }

    public void refresh() {
        fragment.refresh();
    }
}
