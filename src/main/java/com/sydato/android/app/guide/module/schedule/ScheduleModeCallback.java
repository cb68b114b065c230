/*
 * Drives the action mode menu for checked schedule items, which has an add entry and a remove
 * entry. Each entry is shown only when the adapter counts a positive number of checked items for
 * it. Add hands the checked items to the page, which opens the container's alert picker. Remove
 * deletes them through ScheduleUtil and refreshes. Either path finishes the mode.
 */
package com.sydato.android.app.guide.module.schedule;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.actionmode.ModeCallback;

public class ScheduleModeCallback extends ModeCallback {

    public ScheduleModeCallback(ScheduleFragment fragment, ScheduleAdapter adapter, String productIdentifier) {
        super(fragment, adapter, productIdentifier);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Stays false for any other id, telling the caller the click was not handled.
        boolean ableToProcess = false;

        switch (item.getItemId()) {
            case R.id.option1: {
                // Add to schedule
                ((ScheduleFragment) fragment).addToSchedule(adapter.getCheckedItems());
                // The mode is finished right after the checked items are handed over.
                mode.finish();
                ableToProcess = true;
                break;
            }

            case R.id.option2: {
                // Remove from schedule
                ScheduleUtil.removeSchedules(adapter.getCheckedItems(), fragment.getContext(), productIdentifier);
                ((ScheduleFragment) fragment).refresh();
                mode.finish();
                ableToProcess = true;
                break;
            }

        }

        return ableToProcess;

    }

    @Override
    public void setMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.action_mode_two_item, menu);
        menu
            .findItem(R.id.option1)
            .setTitle(fragment.getContext().getString(R.string.ADD))
            .setVisible(((ScheduleAdapter)adapter).scheduleToAdd > 0);
        menu
            .findItem(R.id.option2)
            .setTitle(fragment.getContext().getString(R.string.REMOVE))
            .setVisible(((ScheduleAdapter)adapter).scheduleToRemove > 0);
    }

}
