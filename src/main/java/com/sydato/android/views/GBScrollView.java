/*
 * ScrollView that forwards each scroll position change, with the old and new offsets, to one
 * optional listener set by setScrollViewListener.
 */
package com.sydato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener.
 */
public class GBScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(GBScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public GBScrollView(Context context) {
        super(context);
    }

    public GBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One listener at a time; passing null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The ScrollView's own handling runs before the listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Passes itself, so a listener shared by several views can tell them apart.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
