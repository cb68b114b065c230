/*
 * Base callback for the contextual action bar used while list items are checked in a
 * CheckableFragment. On create, and on each prepare for the current mode, it builds the menu
 * through the subclass's setMenu() and sets the title to the adapter's checked count, so three
 * checked items give the title "3". On destroy it clears the fragment's reference only if that
 * reference still points at this mode, then unchecks every item and refreshes the list.
 */
package com.sydato.android.app.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.app.checkable.CheckableAdapter;
import com.sydato.android.app.checkable.CheckableFragment;

public abstract class ModeCallback implements ActionMode.Callback {

    protected CheckableFragment fragment;
    protected CheckableAdapter adapter;
    protected String productIdentifier;

    public ModeCallback(CheckableFragment fragment, CheckableAdapter adapter,
            String productIdentifier) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.productIdentifier = productIdentifier;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = fragment.getSherlockActivity().getSupportMenuInflater();
        setMenu(menuInflater, menu);
        mode.setTitle("" + adapter.numChecked());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // A mode that is no longer the fragment's current one returns false, which tells the
        // action bar that its menu was not changed.
        return (fragment.getActionMode() == mode) ? this.updateActionMode(mode, menu) : false;
    }

    protected boolean updateActionMode(ActionMode mode, Menu menu) {
        // The menu is emptied before setMenu() runs again, so repeated prepares rebuild it from
        // scratch.
        menu.clear();
        MenuInflater menuInflater = mode.getMenuInflater();
        setMenu(menuInflater, menu);
        mode.setTitle("" + adapter.numChecked());
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mode == fragment.getActionMode()) {
            fragment.setActionModeToNull();
        }
        // Checked items are cleared even for a stale mode, and notifyDataSetChanged redraws the
        // rows without their checked state.
        adapter.clearChecked();
        adapter.notifyDataSetChanged();
    }

    @Override
    public abstract boolean onActionItemClicked(ActionMode mode, MenuItem item);

    protected abstract void setMenu(MenuInflater menuInflater, Menu menu);

}
