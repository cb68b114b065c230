/*
 * Adds previous and next stepping to a DropDownList and keeps two caller-supplied control views
 * enabled only while a step in their direction is possible. The view registers itself with the
 * superclass as the item-selected listener and passes events on to a client listener set through
 * the overridden setter. It also watches the adapter with a DataSetObserver. Button state is
 * recomputed on each selection, on each data change and after each layout.
 */
package com.sydato.android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A Spinner-like menu that can be controlled via the {@link #previous()}
 * and {@link #next()} methods.
 */
public class SliderMenu extends DropDownList implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private View previousView;
    private View nextView;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;


    /**
     * Moved from the old adapter to the new one in setAdapter, so only the current adapter's
     * changes refresh the buttons.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshButtons();
        }
    };

    public SliderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Must run from each constructor. It registers this object with the superclass, while the
        // overridden setOnItemSelectedListener only stores the client's listener.
        super.setOnItemSelectedListener(this);
    }

    public void previous() {
        int currentPosition = getSelectedItemPosition();
        if (currentPosition == 0) return;

        setSelection(currentPosition - 1);
    }

    public void next() {
        int currentPosition = getSelectedItemPosition();
        // Stops at the last item: with 4 items, position 3 stays put.
        if (currentPosition >= getCount() - 1) return;

        setSelection(currentPosition + 1);
    }

    /**
     * You need to provide View objects to act as controls, so when the user clicks them, we can call
     * {@link #previous()} and {@link #next()} for you.
     */
    public void setButtons(View previous, View next) {
        // Both views are required. Their enabled state is set on the next layout, selection or
        // data change.
        if (previous == null || next == null) throw new NullPointerException();
        this.previousView = previous;
        this.nextView = next;
        previousView.setClickable(true);
        nextView.setClickable(true);
        previousView.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    private void refreshButtons() {
        if (previousView == null || nextView == null) return;

        previousView.setEnabled(getSelectedItemPosition() != 0);
        // Next is enabled only below the last position: with 3 items, position 1 enables it and
        // position 2 disables it.
        nextView.setEnabled(getSelectedItemPosition() < getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by identity with the two stored views; any other view does
        // nothing.
        if (v == previousView) {
            previous();
        } else if (v == nextView) {
            next();
        }
    }

    /**
     * Refresh the buttons, then pass the selection on to the listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        refreshButtons();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        refreshButtons();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (dataSetObserver != null && getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        adapter.registerDataSetObserver(dataSetObserver);
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshButtons();
    }
}
