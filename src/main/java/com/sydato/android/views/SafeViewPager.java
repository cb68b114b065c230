/*
 * ViewPager that catches any exception the superclass throws while intercepting or handling
 * touches.
 */
package com.sydato.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeViewPager extends ViewPager {

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        }
        catch (Exception e) {
        }

        // After a caught exception, returning true makes the pager intercept the gesture, so its
        // children do not get the rest of it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        }
        catch (Exception e) {
        }

        // Likewise reports the event as consumed after an exception.
        return true;
    }
}
