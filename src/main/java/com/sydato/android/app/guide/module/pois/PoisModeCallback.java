/*
 * Action-mode menu for selected POIs with two buttons, one that adds tasks and one that removes
 * them. Each button's visibility follows the adapter's counters of checked items. Each action
 * applies to all checked items and then finishes the mode.
 */
package com.sydato.android.app.guide.module.pois;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.actionmode.ModeCallback;

public class PoisModeCallback extends ModeCallback {

    public PoisModeCallback(PoisFragment frag, PoiAdapter adapter, String productIdentifier) {
        super(frag, adapter, productIdentifier);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean actionHandled = true;

        switch (item.getItemId()) {
        case R.id.option1:
            // addToDo skips items that are already added, so a mixed selection creates tasks only
            // for the new ones.
            TodoUtil.addToDo(fragment.getContext(), adapter.getCheckedItems(), productIdentifier);
            mode.finish();
            break;
        case R.id.option2:
            TodoUtil.removeToDo(fragment.getContext(), adapter.getCheckedItems(), productIdentifier);
            mode.finish();
            break;
        default:
            // Unknown menu ids return false and are left unhandled.
            actionHandled = false;
            break;
        }
        return actionHandled;
    }

    @Override
    protected void setMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.action_mode_two_item, menu);
        // With taskToAdd 1 and taskToRemove 0, only the add button is visible; a mixed selection
        // shows both.
        menu.findItem(R.id.option1)
                .setTitle(fragment.getContext().getString(R.string.INFO_TODO))
                .setVisible(((PoiAdapter) adapter).taskToAdd > 0);
        menu.findItem(R.id.option2)
                .setTitle(fragment.getContext().getString(R.string.INFO_REMOVE))
                .setVisible(((PoiAdapter) adapter).taskToRemove > 0);
    }

}
