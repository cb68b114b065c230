/*
 * Turns a ListView into a drop-down picker. When closed, only the selected row is drawn, moved to
 * the top by translating the canvas by offset. Rows below it are hidden, backgrounds are removed,
 * and only touches inside that row's bounds count; a tap there opens the list. Opening drives a
 * ToggleAnimator whose position updates move offset between targetOffset (position 1, closed) and
 * 0 (position 0, open) while hidden rows fade in; tapping a row while open records it and closes.
 * After setSelection or a data change, refreshSelection posts a jump to the selection, and
 * layoutChildren then re-hides rows and reports queued selections.
 */
package com.sydato.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydato.android.util.ToggleAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class DropDownList extends ListView implements ToggleAnimator.PositionListener,
                                                      Animation.AnimationListener {
    /**
     * Data changes are acted on only while closed and idle, where they re-run the selection
     * layout.
     */
    private DataSetObserver          dataSetObserver = new DataSetObserver() {
                                                        public void onChanged() {
                                                            if (!open && !animating) {
                                                                refreshSelection();
                                                            }
                                                        }
                                                    };

    private ToggleAnimator           toggleAnimator;
    /**
     * Shared by the two fade animations and the ToggleAnimator; setAnimationDuration keeps all
     * three in step.
     */
    private int                      duration        = 150;
    /**
     * Set when the animator reports position 0 and cleared at position 1, and also by
     * resetSelection and state restore.
     */
    private boolean                  open            = false;
    /**
     * Set and cleared by the fade callbacks and cleared by refreshSelection. While true,
     * setSelection, open, close and item clicks do nothing and touches are consumed.
     */
    private boolean                  animating       = false;
    /**
     * Vertical canvas shift applied in onDraw; targetOffset is its fully closed value, the
     * negative top of the selected row.
     */
    private int                      offset          = 0;
    private int                      targetOffset    = 0;
    private int                      selectionPosition = 0;
    /**
     * Touch area while closed, as left, top, width and height, filled by restrictTouchesToView.
     */
    private final int[]              selectionBoundingBox   = new int[4];
    private View                     picker;
    /**
     * Positions passed to setSelection that still need reporting; refreshSelectionLayout drains it
     * into the listener once the selected row is laid out.
     */
    private final Queue<Integer>             selectionQueue = new LinkedBlockingQueue<Integer>();
    /**
     * When true, each layoutChildren pass realigns the closed list to the selection; open clears
     * it so scrolling the open list is not snapped back.
     */
    private boolean     refreshSelectionInLayoutChildren     = true;
    private AdapterView.OnItemSelectedListener selectionListener;

    private final Interpolator       interpolator    = new AccelerateDecelerateInterpolator();

    /**
     * Views below the selected one that are hidden while the list is closed.
     */
    private final Set<View>          hiddenViews;

    private final Set<View>          animatingViews;

    private View                     selectionView;
    private final AlphaAnimation     animationIn     = new AlphaAnimation(0f, 1f);
    private final AlphaAnimation     animationOut    = new AlphaAnimation(1f, 0f);
    /**
     * Backgrounds taken off the rows while closed, so showBackground can put them back on open.
     */
    private final Map<View, Drawable> drawables;

    public DropDownList(Context context) {
        super(context);

        // fillAfter keeps the faded alpha after the animation ends until removeAnimations clears
        // it. Both animations report to this class, so the animating flag follows them.
        animationIn.setFillAfter(true);
        animationOut.setFillAfter(true);
        animationIn.setDuration(duration);
        animationOut.setDuration(duration);
        animationIn.setAnimationListener(this);
        animationOut.setAnimationListener(this);

        hiddenViews = new HashSet<View>();
        animatingViews = new HashSet<View>();
        drawables = new HashMap<View, Drawable>();
        init(context);
    }

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);

        animationIn.setFillAfter(true);
        animationOut.setFillAfter(true);
        animationIn.setDuration(duration);
        animationOut.setDuration(duration);
        animationIn.setAnimationListener(this);
        animationOut.setAnimationListener(this);

        hiddenViews = new HashSet<View>();
        animatingViews = new HashSet<View>();
        drawables = new HashMap<View, Drawable>();
        init(context);
    }

    public DropDownList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        animationIn.setFillAfter(true);
        animationOut.setFillAfter(true);
        animationIn.setDuration(duration);
        animationOut.setDuration(duration);
        animationIn.setAnimationListener(this);
        animationOut.setAnimationListener(this);

        hiddenViews = new HashSet<View>();
        animatingViews = new HashSet<View>();
        drawables = new HashMap<View, Drawable>();
        init(context);
    }

    @TargetApi(9)
    private void init(Context context) {
        open = false;
        animating = false;
        offset = 0;
        targetOffset = 0;

        toggleAnimator = new ToggleAnimator(duration, context);
        toggleAnimator.setPositionListener(this);
        toggleAnimator.setInterpolator(interpolator);

        // setOverscrollFooter exists only from API level 9, hence the runtime check.
        if (Build.VERSION.SDK_INT >= 9) {
            setOverscrollFooter(null);
        }

        setFadingEdgeLength(0);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(false);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        selectionListener = listener;
    }

    public void open() {
        // Opens only from a settled closed state: offset at its target, no fade running, and more
        // than one item to choose from.
        if (offset == targetOffset
                && getAdapter() != null && getAdapter().getCount() > 1
                && !open && !animating) {
            // Hidden rows are made visible first so the fade-in that follows can show them.
            setHiddenViewsVisibility(View.VISIBLE);

            toggleAnimator.toggle();

            animateAlphaIn();

            if (picker != null) {
                picker.setVisibility(INVISIBLE);
            }

            // Keeps layout passes while open from re-running the closed layout.
            refreshSelectionInLayoutChildren = false;

            showBackground();
        }
    }

    @Override
    public void setSelection(int selectionPosition) {
        // A selection set with no adapter or an empty one is silently ignored.
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return;
        }

        if (getAdapter() == null) {
            throw new IllegalStateException("Must set an adapter before calling setSelection.");
        }
        if (selectionPosition < 0 || selectionPosition >= getAdapter().getCount()) {
            throw new IndexOutOfBoundsException(
                    String.format("Selection position must be between %d and %d", 0, getAdapter().getCount() - 1));
        }

        // Ignored while a fade runs. Otherwise the position is queued so the listener hears of it
        // after the next layout.
        if(!animating) {
            this.selectionPosition = selectionPosition;
            selectionQueue.add(selectionPosition);
            refreshSelection();
        }
    }

    public void setAnimationDuration(int duration) {
        animationIn.setDuration(duration);
        animationOut.setDuration(duration);
        toggleAnimator.setDuration(duration);
        this.duration = duration;
    }

    public void setPicker(View picker) {
        this.picker = picker;
    }

    @Override
    public long getSelectedItemId() {
        return getAdapter() == null ? -1 : getAdapter().getItemId(selectionPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return getAdapter() == null ? -1 : selectionPosition;
    }

    @Override
    public Object getSelectedItem() {
        // Without an adapter this returns the boxed integer -1, not null.
        return getAdapter() == null ? -1 : getAdapter().getItem(selectionPosition);
    }

    public int getAnimationDuration() {
        return duration;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isAnimating() {
        return animating;
    }

    private void refreshSelection() {
        // Re-arms the layout hook, clears the animating flag and shows the picker before the jump
        // below.
        refreshSelectionInLayoutChildren = true;
        animating = false;

        if (picker != null) {
            picker.setVisibility(VISIBLE);
        }

        setVerticalScrollBarEnabled(false);
        // A scroll in progress could move the list after the jump, so a synthetic cancel stops it.
        stopScrolling();

        // Posted to run after the current event or layout pass has finished.
        post(new Runnable() {
            @Override
            public void run() {
                resetSelection();
            }
        });
    }

    private void stopScrolling() {
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                              SystemClock.uptimeMillis(),
                                              MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    private void resetSelection() {
        open = false;
        // The list stays disabled while closed; onPositionUpdated enables it once fully open. The
        // ListView setSelection that follows triggers a layout, which calls
        // refreshSelectionLayout.
        setEnabled(false);
        super.setSelection(selectionPosition);
    }

    private void refreshSelectionLayout() {
        // If the selected row is not among the laid-out children, the whole refresh is posted
        // again, and the retry repeats until the row is found.
        if (!showOnlySelectedViewAndAbove()) {
            refreshSelection();
        } else {
            // onDraw translates by this value, so a selected row whose top is at 120 gives an
            // offset of -120 and is drawn at the top.
            offset = -selectionView.getTop();
            targetOffset = offset;

            if (toggleAnimator.getDirection() < 0) {
                toggleAnimator.flip();
            }

            restrictTouchesToView(selectionView);

            if (selectionListener != null && getAdapter() != null) {
                // Each queued position is reported once with its adapter id, in the order
                // setSelection received them; the listener gets the selected row's view for all of
                // them.
                while(selectionQueue.size() > 0) {
                    final int queuedPosition = selectionQueue.poll();
                    final long id = getAdapter().getItemId(queuedPosition);
                    selectionListener.onItemSelected(this, selectionView, queuedPosition, id);
                }
            }

            if (picker != null) {
                picker.setVisibility(VISIBLE);
            }

            // Backgrounds come off only after the layout is final; invalidate redraws with the new
            // offset.
            hideBackground();
            invalidate();
        }
    }

    /**
     * Returns true when it was able to show selection properly.
     * Returns false when position could not be determined.
     */
    private boolean showOnlySelectedViewAndAbove() {
        boolean shouldHideRest   = false;
        boolean selectedViewFound = false;
        // Rows hidden by an earlier pass are made visible again first, so only rows after the
        // current selection end up hidden.
        setHiddenViewsVisibility(VISIBLE);
        hiddenViews.clear();

        List<View> hideViews = new ArrayList<View>();

        // Children are in screen order, so the rows after the selected one are the rows below it.
        for (int i = 0; i < getChildCount(); ++i) {
            final View view = getChildAt(i);
            if (!shouldHideRest) {
                final int currentPosition = getPositionForView(view);
                if (currentPosition == selectionPosition) {
                    shouldHideRest     = true;
                    selectedViewFound = true;
                    selectionView     = view;
                    hiddenViews.remove(view);
                }
            } else {
                hideViews.add(view);
            }
        }

        if (selectedViewFound) {
            for (View view : hideViews) {
                view.setVisibility(INVISIBLE);
                hiddenViews.add(view);
            }
            return true;
        }

        // The selected row is not among the laid-out children; in that case nothing is hidden.
        return false;
    }

    private void setSelectionSmooth(int position, View view) {
        if (view != null) {
            selectionView     = view;
            selectionPosition = position;
            // Target for the close animation, taken from where the clicked row sits in the open
            // list.
            targetOffset      = -view.getTop();

            restrictTouchesToView(view);
            close();
        }
    }

    private void close() {
        if (open && !animating) {
            toggleAnimator.toggle();
            animateAlphaOut();
            setVerticalScrollBarEnabled(false);
        }
    }

    private void setHiddenViewsVisibility(int visibility) {
        for (View view : hiddenViews) {
            view.setVisibility(visibility);
        }
    }

    private void restrictTouchesToView(View view) {
        if (view == null) {
            throw new NullPointerException();
        }

        // Coordinates are relative to the list, which draws the selected row at the top while
        // closed. A 300 by 48 row accepts touches from 0 to 300 across and 0 to 48 down, edges
        // included.
        selectionBoundingBox[0] = 0;
        selectionBoundingBox[1] = 0;
        selectionBoundingBox[2] = view.getWidth();
        selectionBoundingBox[3] = view.getHeight();
    }

    private boolean inSelectionBoundingBox(MotionEvent ev) {
        return inSelectionBoundingBox((int) ev.getX(), (int) ev.getY());
    }

    private boolean inSelectionBoundingBox(int x, int y) {
        return x >= selectionBoundingBox[0]
           && y >= selectionBoundingBox[1]
           && x <= selectionBoundingBox[0] + selectionBoundingBox[2]
           && y <= selectionBoundingBox[1] + selectionBoundingBox[3];
    }

    private void hideBackground() {
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);
            Drawable d = view.getBackground();
            // Only non-null backgrounds are stored, so a second call while the rows are already
            // bare does not overwrite the saved ones.
            if (d != null) {
                drawables.put(view, d);
            }
            view.setBackgroundDrawable(null);
        }
    }

    private void showBackground() {
        // Restores every saved background, then drops them, so each is put back only once.
        for (View view : drawables.keySet()) {
            Drawable d = drawables.get(view);
            view.setBackgroundDrawable(d);
        }

        drawables.clear();
    }

    private void removeAnimations() {
        for(View view : animatingViews) {
            view.setAnimation(null);
        }
    }

    private void animateAlphaIn() {
        // Every hidden row fades in and stops counting as hidden; animatingViews keeps it for
        // removeAnimations.
        for (View view: hiddenViews) {
            view.startAnimation(animationIn);
            animatingViews.add(view);
        }

        hiddenViews.clear();
    }

    private void animateAlphaOut() {
        boolean startSetting = false;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Only rows after the selected one fade out; they join hiddenViews so onAnimationEnd
            // makes them invisible.
            if (startSetting) {
                view.startAnimation(animationOut);
                hiddenViews.add(view);
                animatingViews.add(view);
            } else {
                final int currentPosition = getPositionForView(view);
                if (currentPosition == selectionPosition) {
                    startSetting = true;
                }
            }
        }
    }

    public void onPositionUpdated(float position) {
        // Linear in position: with targetOffset -120, position 0.5 gives -60.
        offset = (int) (targetOffset * position);

        // At position 0 the list becomes enabled, scrollable and marked open.
        if (position == 0f && !open) {
            offset = 0;
            setEnabled(true);
            setVerticalScrollBarEnabled(true);
            open = true;
        }
        // At position 1 after being open, a close completes: backgrounds go, the offset snaps to
        // its target and the chosen row is reported.
        if (position == 1f && open) {
            hideBackground();
            offset = targetOffset;
            if (selectionListener != null) {
                selectionListener
                .onItemSelected(this, selectionView, selectionPosition,
                                getAdapter().getItemId(selectionPosition));
            }
            if (picker != null) {
                picker.setVisibility(VISIBLE);
            }
            open = false;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifting every row by offset is what places the selected row at the top while closed.
        canvas.translate(0, offset);
        super.onDraw(canvas);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both fade animations share this listener, so the flag is raised when either starts.
        animating = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        removeAnimations();
        // After a fade-out the rows below stay invisible; after a fade-in hiddenViews is already
        // empty, so this changes nothing.
        setHiddenViewsVisibility(INVISIBLE);
        invalidate();
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (open && !animating) {
            // Starts the close; ListView's own click handling still runs afterwards.
            setSelectionSmooth(position, view);
        }

        return super.performItemClick(view, position, id);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the data observer from the old adapter to the new one, so only the current adapter
        // triggers refreshes.
        if (dataSetObserver != null && getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        adapter.registerDataSetObserver(dataSetObserver);
        super.setAdapter(adapter);
    }

    // While closed, move events are consumed without being dispatched.
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The synthetic cancel from stopScrolling is not a move, so it always reaches the list.
        return (!open && ev.getAction() == MotionEvent.ACTION_MOVE) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!animating) {
            if (open) {
                // The last visible child, or null when the list has no children, in which case the
                // touch is left unhandled.
                final View bottomView = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
                if (bottomView == null) {
                    return false;
                }

                // Touches below the last row fall through, so the area under a short open list
                // does not react.
                if (!animating && ev.getY() > bottomView.getBottom()) {
                    return false;
                }

                return super.onTouchEvent(ev);
            } else {
                // While closed, only touches inside the selected row's bounds are handled, and a
                // release there opens the list when it has more than one item.
                if (!inSelectionBoundingBox(ev)) {
                    return false;
                }


                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (getAdapter() != null && getAdapter().getCount() > 1) {
                        open();
                    }
                }
            }
        }

        // Reached while animating and for closed touches inside the row, so those events are
        // consumed.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // Skipped while open; otherwise each layout realigns the closed list to the selection.
        if (refreshSelectionInLayoutChildren) {
            refreshSelectionLayout();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // ListView's state and the selected position are saved together in one Bundle under two
        // keys.
        Bundle bundle = new Bundle();
        final Parcelable parcelable = super.onSaveInstanceState();
        bundle.putParcelable("defaultImplementation", parcelable);
        bundle.putInt("selectionPosition", selectionPosition);
        return bundle;
    }

    public void onRestoreInstanceState(Parcelable state) {
        final Parcelable resolvedState;

        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            selectionPosition = bundle.getInt("selectionPosition");
            // With no adapter, or a saved position outside its range, the position falls back to
            // 0.
            if (getAdapter() == null || selectionPosition < 0 || selectionPosition >= getAdapter().getCount()) {
                selectionPosition = 0;
            }

            open = false;
            // With refreshSelectionInLayoutChildren set below, the forced layout realigns the list
            // to the restored position.
            forceLayout();

            resolvedState = bundle.getParcelable("defaultImplementation");
        } else {
            // State not saved as a Bundle is passed to ListView unchanged.
            resolvedState = state;
        }

        refreshSelectionInLayoutChildren = true;
        super.onRestoreInstanceState(resolvedState);
    }
}
