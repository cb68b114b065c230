/*
 * Makes the direct children tagged "tab" behave as a single-choice group: clicking one marks it
 * selected, clears the others and reports its id. Click listeners are attached by a Runnable
 * posted from each constructor and again after every layout, which also reaches tabs added later.
 * Both passes over the children share TabIterator, which visits only tagged direct children. The
 * selected id is saved in a Bundle wrapped around the superclass state.
 */
package com.sydato.android.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Use this as a parent layout for your tabs.
 * Syntax:
 <com.sydato.android.views.TabGroup
     android:layout_width="fill_parent"
     android:layout_height="wrap_content"
     >
     <Button
         android:id="@+id/button_one"
         xmlns:android="http://schemas.android.com/apk/res/android"
         android:layout_width="fill_parent"
         android:layout_height="wrap_content"
         android:text="One"
         android:tag="tab"
         android:layout_weight="1"
         />
     <Button
         android:id="@+id/button_two"
         xmlns:android="http://schemas.android.com/apk/res/android"
         android:layout_width="fill_parent"
         android:layout_height="wrap_content"
         android:text="Two"
         android:tag="tab"
         android:layout_weight="1"
         />
     <Button
         android:id="@+id/button_three"
         xmlns:android="http://schemas.android.com/apk/res/android"
         android:layout_width="fill_parent"
         android:layout_height="wrap_content"
         android:text="Three"
         android:tag="tab"
         android:layout_weight="1"
         />
 </com.sydato.android.views.TabGroup>
 */
public class TabGroup extends LinearLayout {
    public static final String TAG = "tab";

    public interface OnTabSelectedListener {
        void onTabSelected(int id);
    }

    private OnTabSelectedListener tabListener;

    /**
     * Tabs are told apart by view id, so two tabs with the same id are selected together.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setSelectedId(view.getId());
        }
    };

    private final Runnable setClickListeners = new Runnable() {
        @Override
        public void run() {
            new SetClickListeners().iterate();
        }
    };

    public TabGroup(Context context) {
        super(context);
        // Posted rather than run at once, since a view inflated from XML gets its children only
        // after its constructor returns.
        post(setClickListeners);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(setClickListeners);
    }

    public TabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        post(setClickListeners);
    }

    private class SetClickListeners extends TabIterator {
        @Override
        protected void forEach(View tab) {
            tab.setOnClickListener(clickListener);
        }
    }

    private class SetSelected extends TabIterator {
        private final int selectId;

        private SetSelected(int selectId) {
            this.selectId = selectId;
        }

        @Override
        protected void forEach(View tab) {
            tab.setSelected(tab.getId() == selectId);
        }
    }

    private abstract class TabIterator {
        protected void iterate() {
            View tab;
            for (int i = 0; i < getChildCount(); i++) {
                tab = getChildAt(i);
                if (isTab(tab)) {
                    forEach(tab);
                }
            }
        }

        private boolean isTab(View child) {
            // Comparing from the constant side means untagged children, whose tag is null, simply
            // fail the test.
            return TAG.equals(child.getTag());
        }

        protected abstract void forEach(View tab);
    }

    /**
     * Stays 0 until a tab is selected or state is restored.
     */
    private int selectedId = 0;

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        // Runs even when id is unchanged, and notifies any listener on every call, including
        // during state restore.
        new SetSelected(id).iterate();
        selectedId = id;

        if (tabListener != null) {
            tabListener.onTabSelected(id);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabListener = listener;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state being the Bundle built by onSaveInstanceState. The
        // selection is applied, with its listener call, before the superclass restores its own
        // state.
        Bundle b = (Bundle) state;
        setSelectedId(b.getInt("selectedId"));
        super.onRestoreInstanceState(b.getParcelable("defaultImplementation"));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable defaultImplementation = super.onSaveInstanceState();
        Bundle b = new Bundle();
        b.putParcelable("defaultImplementation", defaultImplementation);
        // These key names must match those read in onRestoreInstanceState.
        b.putInt("selectedId", selectedId);
        return b;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout reposts the pass; repeating it only sets the same listener on each tab
        // again.
        post(setClickListeners);
    }
}
