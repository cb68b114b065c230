/*
 * Stacks a header row and a subclass-made scrolling view in a vertical LinearLayout, and turns a
 * downward drag that begins at the top of the content into a refresh request.
 * onInterceptTouchEvent decides when a drag becomes a pull and claims the gesture. onTouchEvent
 * then tracks the pull distance and switches between the pull and release states; on lift it
 * either resets or enters refreshing and calls the listener. Every state change goes through
 * setState, which updates the header's label, indicator and visibility.
 */
package com.sydato.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout around a scrollable view that the user can pull down, from the top of its
 * content, to ask for a refresh. While refreshing, a header with a progress indicator and a label
 * shows above the content until onRefreshComplete is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * Divides the finger's travel, so reaching the threshold takes twice the header height of
     * drag; with a 60dp header at density 2 (120 px), the drag must cover 240 px.
     */
    private static final float FRICTION = 2.0f;

    /**
     * Exactly one state holds at a time; STATE_RESET hides the header, and the other three show
     * it, each with its own label.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T refreshableView;
    private LinearLayout header;
    private TextView headerLabel;
    private ProgressBar headerProgress;

    private String pullLabel = "Pull to refresh";
    private String releaseLabel = "Release to refresh";
    private String refreshingLabel = "Loading...";

    private boolean showIndicator = true;
    private int state = STATE_RESET;
    private int touchSlop;
    /**
     * 60dp in pixels, set in init. It is both the header's minimum height and the pull distance,
     * after friction, that switches to release-to-refresh.
     */
    private int headerHeight;
    /**
     * Y of the ACTION_DOWN that began the gesture; the pull distance is measured from here, not
     * from where the drag was recognised.
     */
    private float initialY;
    private float lastY;
    /**
     * True from the move that passed the slop at the top of the content until lift or cancel;
     * while true, onInterceptTouchEvent claims the gesture and onTouchEvent handles it.
     */
    private boolean beingDragged;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Creates the view that scrolls the content.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the content is scrolled to its very top, so a downward drag becomes a pull.
     */
    protected abstract boolean isReadyForPull();

    /**
     * Places the refresh header; by default it goes above the refreshable view.
     */
    protected void addHeader(View header) {
        // Index 0 puts the header above the refreshable view, which init has already added.
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
        updateHeader();
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
        updateHeader();
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        updateHeader();
    }

    /**
     * Whether the progress indicator shows while refreshing.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        updateHeader();
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Shows the refreshing header without telling the listener.
     */
    public void setRefreshing() {
        if (!isRefreshing()) {
            // Sets the state directly, bypassing onTouchEvent, so onRefreshListener is not called.
            setState(STATE_REFRESHING);
        }
    }

    /**
     * Hides the refreshing header.
     */
    public void onRefreshComplete() {
        // Resets from any other state, including a pull still in progress, which hides the header.
        if (state != STATE_RESET) {
            setState(STATE_RESET);
        }
    }

    /**
     * Called when a pull starts.
     */
    protected void startPullDownToRefresh() {
    }

    /**
     * Called when a pull ends, whether or not it started a refresh.
     */
    protected void finishPullDownToRefresh() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No new pull can start while a refresh is showing, so the child view gets all touches.
        if (isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both points start at the touch-down Y; lastY moves only once the MOVE branch
                // recognises a drag.
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // While not dragging, dy is measured from the touch-down point. A pull starts only
                // after more than touchSlop of downward travel, and only when isReadyForPull says
                // the content is at its top; upward moves never start one.
                if (!beingDragged && dy > touchSlop && isReadyForPull()) {
                    lastY = event.getY();
                    beingDragged = true;
                    startPullDownToRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true steals the rest of the gesture: the child receives ACTION_CANCEL, and
        // later events go to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture that was never claimed is left unhandled.
        if (!beingDragged) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                // Distance counts from the touch-down point, and travel above it counts as 0. For
                // example, a 130 px drag at friction 2 gives 65 px, which with a 120 px header
                // stays in pull-to-refresh.
                int pulled = Math.round(Math.max(0, lastY - initialY) / FRICTION);
                setState(pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // The refresh depends on the state left by the last move, so dragging back under
                // the threshold before lifting cancels it; ACTION_CANCEL in release state also
                // refreshes.
                boolean refresh = state == STATE_RELEASE_TO_REFRESH;
                setState(refresh ? STATE_REFRESHING : STATE_RESET);
                // The state is set before finishPullDownToRefresh and the listener run, so both
                // already see isRefreshing as true when a refresh starts.
                finishPullDownToRefresh();
                if (refresh && onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
                return true;
        }
        return true;
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 density-independent pixels converted to pixels and rounded.
        headerHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);

        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the refreshable view take all the height the header leaves.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        header.setMinimumHeight(headerHeight);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        header.addView(headerProgress);
        headerLabel = new TextView(context);
        // A left padding of one sixth of the header height (10dp) separates the label from the
        // progress indicator.
        headerLabel.setPadding(headerHeight / 6, 0, 0, 0);
        header.addView(headerLabel);
        // addHeader places this FrameLayout wrapper, while visibility is toggled on the inner
        // header.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeader(frame);

        updateHeader();
    }

    private void setState(int state) {
        this.state = state;
        updateHeader();
    }

    private void updateHeader() {
        // header is still null while init runs createRefreshableView, so earlier updates are
        // skipped; init calls updateHeader once at its end.
        if (header == null) {
            return;
        }
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                headerLabel.setText(pullLabel);
                break;
            case STATE_RELEASE_TO_REFRESH:
                headerLabel.setText(releaseLabel);
                break;
            case STATE_REFRESHING:
                headerLabel.setText(refreshingLabel);
                break;
        }
        // The indicator shows only while refreshing with showIndicator set. In reset the label
        // keeps its last text, because the header is hidden then.
        headerProgress.setVisibility(state == STATE_REFRESHING && showIndicator ? View.VISIBLE : View.GONE);
        header.setVisibility(state == STATE_RESET ? View.GONE : View.VISIBLE);
    }
}
