/*
 * Supplies a ListView as the refreshable content and puts the refresh header inside the list as
 * its first, non-selectable header row. isReadyForPull reads the first row's position so a pull is
 * allowed only at the very top. The list's scroll callbacks come here, and onScroll reports when
 * the last row comes into view.
 */
package com.sydato.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView (id android.R.id.list, so ListFragment finds it) that can be pulled down to refresh.
 * The refresh header is the list's first header row, so list positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    /**
     * firstVisibleItem at the last end notification; it starts at -1 so that the first time the
     * end is reached always notifies.
     */
    private int lastVisibleFirstItem = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // This view receives the list's scroll callbacks, which drive the last-item notification;
        // setting another OnScrollListener on the list stops it.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected void addHeader(View header) {
        // Called from the base init once the list exists; passing false as isSelectable keeps the
        // header row from being selected or clicked.
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // An empty list, or one with no laid-out rows yet, counts as being at the top.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // At the top means row 0 is the first visible row and its top edge has not moved above the
        // list's top padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Told once each time the end comes into view.
        if (onLastItemVisibleListener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount == totalItemCount) {
            // Fires only when the end is reached with a first visible position different from the
            // last notification's, for example after rows were appended. Repeated scroll callbacks
            // at the same end stay silent: with 20 items and 5 visible, 15 + 5 = 20 notifies once.
            if (firstVisibleItem != lastVisibleFirstItem) {
                lastVisibleFirstItem = firstVisibleItem;
                onLastItemVisibleListener.onLastItemVisible();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
