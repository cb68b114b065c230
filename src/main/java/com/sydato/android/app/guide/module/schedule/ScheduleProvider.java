/*
 * Supplies FragmentResolver with a new ScheduleContainerFragment each time makeFragment is called.
 */
package com.sydato.android.app.guide.module.schedule;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class ScheduleProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new ScheduleContainerFragment();
    }

}
