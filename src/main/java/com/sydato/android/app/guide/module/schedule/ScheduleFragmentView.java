/*
 * Binds one day page's layout: a sticky-header list backed by a ScheduleAdapter, and a progress
 * view that showLoading and showItems swap with the list. Clicks go to the fragment's
 * action-mode-aware logic. Long clicks start the action mode only for items that can be added to
 * the schedule. After the items load, the list scrolls to the adapter's now position when Now
 * reports a pending jump for this date.
 */
package com.sydato.android.app.guide.module.schedule;

import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.sydato.android.R;
import com.sydato.android.app.checkable.CheckableFragment;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.guide.Guide;

import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleFragmentView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final Guide guide;
    private final ScheduleAdapter adapter;
    private final StickyListHeadersListView listView;
    private final View progress;

    private CheckableFragment fragment;

    public void showItems(List<ScheduleItem> items, LocalDate date) {
        progress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.load(items);

        if (Now.isNowTimePending(date)) {
            showNowTime();
        }
    }

    public void showNowTime() {
        int position = adapter.getNowPosition();
        // A position of 0 is treated as nothing to scroll to. The pending state is then left set,
        // so a later ShowNowTime can try again.
        if (position > 0) {
            listView.setSelection(position);
            // Reported to Now only after the list has actually been scrolled.
            Now.onNowTimeShown();
        }
    }

    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public ScheduleFragmentView(Guide guide, View parent, CheckableFragment fragment) {
        this.guide = guide;
        adapter = new ScheduleAdapter(parent.getContext());
        listView = (StickyListHeadersListView) parent.findViewById(R.id.list);
        progress = parent.findViewById(R.id.progress);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        this.fragment = fragment;
    }

    public ScheduleAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.actionModeAwareClickLogic(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getActionMode() != null) return false; // return false so that onItemClick is still called.
        // Items that cannot be added to the schedule never start the action mode.
        if (!adapter.getItem(position).getCanAddToSchedule()) return false;
        return fragment.checkItemThenStartActionMode(position);
    }

}
