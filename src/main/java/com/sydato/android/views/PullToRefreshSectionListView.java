/*
 * Pull-to-refresh list that turns off its vertical fading edge and tells an optional PullListener
 * when a pull-down refresh starts and when it finishes.
 */
package com.sydato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.sydato.android.pulltorefresh.PullToRefreshListView;

public class PullToRefreshSectionListView extends PullToRefreshListView implements
        AbsListView.OnScrollListener {

    /* ********************************************************
     *
     * START VARIABLES
     *
     * ********************************************************/

    private PullListener listener;

    /* ********************************************************
     *
     * START CONSTRUCTORS
     *
     * ********************************************************/

    public PullToRefreshSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PullToRefreshSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshSectionListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Runs from every constructor, after the superclass has been set up.
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
    }

    /**
     * Holds one listener at a time; passing null stops notifications.
     */
    public void setPullListener(PullListener listener) {
        this.listener = listener;
    }

    @Override
    protected void startPullDownToRefresh() {
        // The listener hears of the start before the superclass runs its own start handling.
        if (listener != null) {
            listener.onStartPull();
        }

        super.startPullDownToRefresh();
    }

    @Override
    protected void finishPullDownToRefresh() {
        // Here the superclass finishes first, so the listener is told only after the list's own
        // finish work is done.
        super.finishPullDownToRefresh();

        if (listener != null) {
            listener.onFinishPull();
        }
    }

    /************************************************
     * Interface
     ***********************************************/

    public interface PullListener {
        void onStartPull();
        void onFinishPull();
    }
}
