/*
 * Shows one day's events as a list page inside the schedule pager. init reads the date from the
 * arguments, builds an EventsForDateQuery with the track filter, creates a ScheduleFragmentView on
 * the inflated layout and queues a LoadItems job. The results come back as EventBus events and are
 * applied only when they match this page's query. The fragment is registered on the bus from
 * onCreateView to onDestroyView, so the Refresh, DestroyActionMode and Now.ShowNowTime broadcasts
 * reach every live page. Add and remove actions from the action mode are forwarded to the parent
 * ScheduleContainerFragment.
 */
package com.sydato.android.app.guide.module.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.checkable.CheckableFragment;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.app.guide.module.schedule.query.EventsForDateQuery;
import com.sydato.android.guide.Guide;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleFragment extends CheckableFragment<ScheduleAdapter, ScheduleModeCallback> {
    /**
     * Must match the offset that ScheduleContainerFragmentView gives its dates query.
     */
    private static final int HOUR_OFFSET = 4;

    private LocalDate date;
    private ScheduleFragmentView view;
    private EventsForDateQuery query;

    public void onEventMainThread(Event.LoadItemsStarted event) {
        // Load events are broadcast to all pages; matches keeps pages for other dates from
        // reacting.
        if (event.matches(query)) {
            view.showLoading();
        }
    }

    public void onEventMainThread(Event.ItemsLoaded event) {
        if (event.matches(query)) {
            view.showItems(event.items, date);
        }
    }

    public void onEventMainThread(Refresh event) {
        loadEvents();
    }

    public void onEventMainThread(DestroyActionMode event) {
        destroyActionMode();
    }

    public void onEventMainThread(Now.ShowNowTime event) {
        // view is null before init and after onDestroyView, so the scroll is skipped in those
        // states.
        if (Now.isNowTimePending(date) && view != null) {
            view.showNowTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, parent, false);
        // Registered here and unregistered in onDestroyView, so the bus never holds a page whose
        // view is gone.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Any open action mode is closed before the view reference is dropped.
        destroyActionMode();
        view = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Any open action mode is also closed whenever the page pauses.
        destroyActionMode();
        super.onPause();
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        // The "date" entry is put there by SchedulePagerAdapter.getItem for this page.
        date = (LocalDate) getArguments().getSerializable("date");
        query = initQuery(date);
        view = new ScheduleFragmentView(guide, getView(), this);
        loadEvents();
    }

    private void loadEvents() {
        getLoadItems().queue();
    }

    private LoadItems getLoadItems() {
        // Chooses between attended events and all events from the same argument the container uses
        // for its dates.
        return isAttending()
                ? LoadItems.getLoadAttending(query, date, HOUR_OFFSET, getGuide(), getActivity().getApplicationContext())
                : LoadItems.getLoadAll(query, date, HOUR_OFFSET, getGuide(), getActivity().getApplicationContext());
    }

    private boolean isAttending() {
        return ScheduleUtil.isAttending(getArguments());
    }

    private EventsForDateQuery initQuery(LocalDate date) {
        long[] tracks = ScheduleUtil.getTracks(getArguments());
        return new EventsForDateQuery(date, HOUR_OFFSET, tracks);
    }

    @Override
    public ScheduleAdapter getAdapter() {
        // Only valid after init has created the view.
        return view.getAdapter();
    }

    // Refreshes the Schedule screen
    public static class Refresh extends com.sydato.android.event.Event {

    }

    // Destroys the ActionMode
    public static class DestroyActionMode extends com.sydato.android.event.Event {

    }

    public void refresh() {
        ((ScheduleContainerFragment) getParentFragment()).refresh();
    }

    public void addToSchedule(List<ScheduleItem> eventList) {
        Fragment parent = getParentFragment();
        ((ScheduleContainerFragment) parent).addToSchedule(eventList);
    }

    @Override
    protected ScheduleModeCallback createCallback() {
        return new ScheduleModeCallback(this, getAdapter(), getGuide().getProductIdentifier());
    }

    @Override
    public void onItemClickWithNoActionMode(int position) {
        Intent intent = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        new GuideParams(getGuide().getGuideId()).setAsExtras(intent);

        // Set item id and start activity
        intent.putExtra("id", String.valueOf(getAdapter().getItemId(position)));
        startActivity(intent);
    }

}
