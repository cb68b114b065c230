/*
 * List adapter for schedule rows with sticky section headers and checkable rows. load replaces the
 * rows, and views are inflated once and reused through tags that hold their child views. The bind
 * methods fill in the title, details, track colours and checked state. check and uncheck keep
 * counts of checked rows with and without an alarm, and the now position is computed over the
 * loaded items.
 */
package com.sydato.android.app.guide.module.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.sydato.android.R;
import com.sydato.android.app.checkable.CheckableAdapter;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.views.RelativeLayoutWithCheckedState;
import com.sydato.android.views.VerticalColorBar;

import java.util.List;

public class ScheduleAdapter extends CheckableAdapter<ScheduleItem> implements StickyListHeadersAdapter {

    /**
     * Count of checked rows without an alarm, while scheduleToRemove counts checked rows that have
     * one. Both are reset by clearChecked.
     */
    public int scheduleToAdd = 0;
    public int scheduleToRemove = 0;

    private static class HeaderView {
        private final TextView title;

        private HeaderView(View view) {
            title = (TextView)view.findViewById(R.id.sectionDivider);

            // The tag lets getHeaderView take this holder back from a reused view.
            view.setTag(this);
        }
    }

    private static class ItemView {
        private final TextView eventTitle;
        private final DetailsView detailsView;
        private final VerticalColorBar tracks;
        private final RelativeLayoutWithCheckedState row;

        private ItemView(View view) {
            eventTitle = (TextView)view.findViewById(R.id.eventTitle);
            detailsView = new DetailsView(view);
            tracks = (VerticalColorBar)view.findViewById(R.id.tracks_view);
            row = (RelativeLayoutWithCheckedState)view.findViewById(R.id.schedule_item_row);

            view.setTag(this);
        }
    }

    private final LayoutInflater inflater;
    private final NowPositionCalculator nowPositionCalculator;

    public ScheduleAdapter(Context activity) {
        inflater = LayoutInflater.from(activity);
        // The calculator keeps this same allItems list, and load refills it in place rather than
        // replacing it, so getNowPosition sees each new load.
        nowPositionCalculator = new NowPositionCalculator(allItems);
    }

    public void load(List<ScheduleItem> items) {
        // After load, items and allItems refer to one list.
        this.items.clear();

        allItems.clear();
        allItems.addAll(items);

        this.items = allItems;

        notifyDataSetChanged();
    }

    public int getNowPosition() {
       return nowPositionCalculator.calculate();
    }

    @Override
    public void check(int position) {
        super.check(position);

        // Example: checking two rows without an alarm and one with an alarm gives scheduleToAdd 2
        // and scheduleToRemove 1; uncheck reverses the same split.
        if (getItem(position).hasAlarm()) {
            scheduleToRemove++;
        } else {
            scheduleToAdd++;
        }
    }

    @Override
    public void uncheck(int position) {
        super.uncheck(position);

        if (getItem(position).hasAlarm()) {
            scheduleToRemove--;
        } else {
            scheduleToAdd--;
        }
    }

    @Override
    public void clearChecked() {
        super.clearChecked();

        scheduleToAdd = 0;
        scheduleToRemove = 0;
    }

    private void setCheckedAttribute(ScheduleItem item, ItemView view) {
        if(item.isChecked()) {
            view.row.setStateChecked(true);
        } else {
            view.row.setStateChecked(false);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A reused view already carries the HeaderView tag set in createHeaderView.
        View view = convertView != null ? convertView : createHeaderView(parent);

        bindHeaderView((HeaderView)view.getTag(), getItem(position));

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createItemView(parent);

        bindItemView((ItemView)view.getTag(), getItem(position));

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing a header id are grouped under one sticky header.
        return getItem(position).getHeader().id;
    }

    @Override
    public long getItemId(int position) {
        // The event id serves as the row id.
        return items.get(position).getEventId();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private void bindItemView(ItemView view, ScheduleItem item) {
        view.eventTitle.setText(item.getEventTitle());
        view.detailsView.setDetails(item.getDescriptionText(), item.getAlarmText());
        view.tracks.setColors(item.getTrackColors());

        setCheckedAttribute(item, view);
    }

    private View createItemView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_schedule, parent, false);

        new ItemView(view);

        return view;
    }

    private void bindHeaderView(HeaderView view, ScheduleItem item) {
        view.title.setText(item.getHeader().text);
    }

    private View createHeaderView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.schedule_header, parent, false);

        new HeaderView(view);

        return view;
    }
}
