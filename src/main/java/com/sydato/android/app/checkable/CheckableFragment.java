/*
 * Base fragment that sends list clicks either to normal handling or to check toggling, depending
 * on whether a Sherlock action mode is running. checkItemThenStartActionMode checks the item,
 * builds the callback and starts the mode. While actionMode is set, clicks go to toggleCheck,
 * which refreshes the adapter and invalidates the mode. destroyActionMode finishes the mode and
 * clears the field.
 */
package com.sydato.android.app.checkable;

import android.content.Context;

import com.actionbarsherlock.view.ActionMode;
import com.sydato.android.app.actionmode.ModeCallback;
import com.sydato.android.app.guide.GuideFragment;

public abstract class CheckableFragment<A extends CheckableAdapter, C extends ModeCallback> extends GuideFragment {

    protected ActionMode actionMode;
    protected C callback;

    public abstract A getAdapter();
    public abstract void onItemClickWithNoActionMode(int position);

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionModeToNull() {
        actionMode = null;
    }

    /**
     * Assumes actionMode is set; actionModeAwareClickLogic only calls this when it is.
     */
    protected void toggleCheck(int position) {
        getAdapter().toggleCheck(position);
        actionMode.invalidate();
    }

    public void actionModeAwareClickLogic(int position) {
        if (actionMode == null) {
            onItemClickWithNoActionMode(position);
        } else {
            toggleCheck(position);
        }
    }

    public void destroyActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            setActionModeToNull();
        }
    }

    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Restarts the action mode with the existing callback only when one was running, then redraws
     * so checked rows show again.
     */
    protected void retainActionMode() {
        if (actionMode != null) {
            actionMode = getSherlockActivity().startActionMode(callback);
            this.getAdapter().notifyDataSetChanged();
        }
    }

    protected abstract C createCallback();

    /**
     * Always returns true.
     */
    public boolean checkItemThenStartActionMode(int position) {
        getAdapter().check(position);
        getAdapter().notifyDataSetChanged();

        callback = createCallback();
        actionMode = getSherlockActivity().startActionMode(callback);

        return true;
    }

}
