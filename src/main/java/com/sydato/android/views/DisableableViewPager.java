/*
 * Wraps a ViewPager so swiping can be turned off or limited to single-finger gestures, and adds
 * bounded one-step paging. Both touch hooks apply the same gate. An event reaches the ViewPager
 * only while scrolling is enabled and, in single-pointer mode, only when at most one pointer is
 * down or the action equals ACTION_POINTER_UP. Any other event is reported as unhandled.
 */
package com.sydato.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableableViewPager extends ViewPager {

    private boolean scrollEnabled = true;
    private boolean singlePointerMode = false;

    public DisableableViewPager(Context context) {
        super(context);
    }

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setSinglePointerMode(boolean singlePointerMode) {
        this.singlePointerMode = singlePointerMode;
    }

    /**
     * The assertion only flags misuse; the check that follows keeps the call a no-op on the first
     * page when assertions are off.
     */
    public void previousPage() {
        ensureNotOnFirstPage();
        if (!onFirstPage()) {
            setCurrentItem(getCurrentItem() - 1);
        }
    }

    public void nextPage() {
        ensureNotOnLastPage();
        if (!onLastPage()) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    public boolean onFirstPage() {
        return getCurrentItem() == 0;
    }

    /**
     * Without an adapter this counts as the last page, so nextPage then does nothing.
     */
    public boolean onLastPage() {
        return getAdapter() == null ||
               getCurrentItem() == (getAdapter().getCount() - 1);
    }

    private void ensureNotOnFirstPage() {
        assert !onFirstPage() : "Should not be on first page here.";
    }

    private void ensureNotOnLastPage() {
        assert !onLastPage() : "Should not be on last page here.";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A blocked event returns false, so the pager neither scrolls nor consumes it.
        if ((!singlePointerMode || (event.getPointerCount() <= 1) || (event.getAction() == MotionEvent.ACTION_POINTER_UP))
                && scrollEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                // Exceptions thrown by the ViewPager are swallowed; the event is treated as unhandled.
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ((!singlePointerMode || (event.getPointerCount() <= 1) || (event.getAction() == MotionEvent.ACTION_POINTER_UP))
                && scrollEnabled) {
            try {
                // Only IllegalArgumentException is caught here, while onTouchEvent catches any
                // Exception.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // Treated as not intercepted.
            }
        }
        return false;
    }

}
