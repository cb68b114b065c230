/*
 * Turns the pager's scroll-state callbacks into one onScrollIdle() call each time the scroll state
 * returns to idle.
 */
package com.sydato.android.util;

import android.support.v4.view.ViewPager;

/**
 * A page listener that is told when the pager stops scrolling.
 */
public abstract class IdleScrollPagerListener extends ViewPager.SimpleOnPageChangeListener {

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    protected abstract void onScrollIdle();
}
