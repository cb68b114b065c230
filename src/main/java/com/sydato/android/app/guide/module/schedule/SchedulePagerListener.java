/*
 * Keeps the day spinner on the page that is shown, and posts an event to end any multi-select on
 * the page being left.
 */
package com.sydato.android.app.guide.module.schedule;

import android.support.v4.view.ViewPager;

/**
 * Keeps the day spinner on the page shown, and ends any multi-select on the page left behind.
 */
public class SchedulePagerListener implements ViewPager.OnPageChangeListener {

    private final ScheduleContainerFragment fragment;

    public SchedulePagerListener(ScheduleContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The event is posted before the spinner moves, so the old page's action mode is ended.
        new ScheduleFragment.DestroyActionMode().post();
        fragment.setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
