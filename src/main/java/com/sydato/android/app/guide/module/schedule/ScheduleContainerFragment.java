/*
 * Hosts the paged, day-by-day schedule. onCreateView wraps the inflated layout in a
 * ScheduleContainerFragmentView and registers it on the default EventBus, and onDestroyView
 * unregisters it. Every resume calls refresh, which reloads the dates, posts
 * ScheduleFragment.Refresh so the day pages reload, then jumps to a stored start date or falls
 * back to Now.showNowDateImplicit. Adding events goes through addToSchedule: it stores the list
 * and opens a context menu anchored on the empty view, and the alert value the user picks then
 * drives ScheduleUtil.addSchedules and another refresh.
 */
package com.sydato.android.app.guide.module.schedule;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.SpinnerFragment;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.views.HeaderSpinner;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ScheduleContainerFragment extends SpinnerFragment<ScheduleContainerFragmentView.Item> {
    private ScheduleContainerFragmentView view;

    /**
     * Set by addToSchedule and read by both context menu callbacks, so it must be assigned before
     * the menu is shown.
     */
    private List<ScheduleItem> eventList;

    private static void addNowButton(Menu menu) {
        menu
            .add(Menu.NONE, R.id.now, Menu.NONE, R.string.NOW)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_schedule;
    }

    @Override
    public void onItemClicked(ScheduleContainerFragmentView.Item item) {
        // A spinner selection moves the pager to that day, using the LocalDate the spinner entry
        // was built from.
        view.setDate(item.day);
    }

    /**
     * These overrides only call super. Declaring them in this package lets
     * ScheduleContainerFragmentView, a class of the same package, call the protected clear and
     * setItems.
     */
    @Override
    protected void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    protected void clear() {
        super.clear();
    }

    @Override
    protected <O> void setItems(List<O> objects, HeaderSpinner.ItemConverter<O, ScheduleContainerFragmentView.Item> converter) {
        super.setItems(objects, converter);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case R.id.now:
                return onNowClicked();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Adds the always-visible Now action, whose clicks arrive in onOptionsItemSelected as
        // R.id.now.
        addNowButton(menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        this.view = new ScheduleContainerFragmentView(view, ScheduleContainerFragment.this, getSherlockActivity());
        // Registering the view lets it receive the Now.ShowNowDateExplicit and
        // Now.ShowNowDateImplicit events on the main thread. It is paired with the unregister call
        // in onDestroyView.
        EventBus.getDefault().register(this.view);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(view);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the dates and day pages are reloaded whenever the screen comes
        // back to the foreground.
        refresh();
    }

    public void refresh() {
        view.refreshDates();
        // Every registered ScheduleFragment receives this event and re-queues its own event load.
        new ScheduleFragment.Refresh().post();
        // Runs after refreshDates, so the adapter already holds the new dates when setDate or the
        // now lookup picks an index.
        showInitialDate();
    }

    private boolean onNowClicked() {
        Now.showNowDate();
        // Returning true marks the menu item as handled.
        return true;
    }

    private void showInitialDate() {
        if (ScheduleUtil.hasStartDate(getActivity())) {
            showStartDate();

        } else {
            // The implicit path ends in the view's showNowNothing, which swallows the before-event
            // and after-event cases without showing a toast.
            Now.showNowDateImplicit(getActivity());
        }
    }

    private void showStartDate() {
        view.setDate(ScheduleUtil.getStartDate(getActivity()));
        // The start date is used once: clearing it makes the next refresh fall back to the now
        // logic. The pending implicit now jump is cleared as well.
        ScheduleUtil.clearStartDate(getActivity());
        Now.clearShowNowDateImplicit(getActivity());
    }

    public void addToSchedule(List<ScheduleItem> eventList) {
        // The empty view serves as anchor for the context menu that picks the alert

        this.eventList = eventList;
        // showContextMenu on the registered anchor triggers onCreateContextMenu below, which
        // builds the menu from eventList.
        registerForContextMenu(view.emptyView);
        view.emptyView.showContextMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ContextMenuMethods.addContextMenuItems(getActivity(), menu, eventList);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The result of super is ignored; this method always reports the item as handled.
        super.onContextItemSelected(item);

        int alarmTime = ContextMenuMethods.getAlertValue(item);
        // A value of -1 from getAlertValue means the item carries no alert value, so nothing is
        // scheduled and no refresh happens.
        if (alarmTime != -1) {
            // Schedules the stored events with the chosen alarm time and the guide's product
            // identifier, then refreshes so the pages show the new state.
            ScheduleUtil.addSchedules(eventList, getActivity(), getGuide().getProductIdentifier(), alarmTime);
            refresh();
        }

        return true;
    }

}
