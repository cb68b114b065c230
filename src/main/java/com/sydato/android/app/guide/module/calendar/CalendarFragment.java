/*
 * Lists the guide's days that have events as localized date labels and turns a tap into a schedule
 * link. init queries the event table for those days, filtered by the track ids in the arguments.
 * It keeps the dates in the same order as the adapter labels, so a tapped position indexes
 * straight into dates. init sets the adapter on listView, which onCreateView must already have
 * assigned.
 */
package com.sydato.android.app.guide.module.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.ModuleFragment;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.app.guide.module.schedule.query.DatesWithEventsQuery;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.Guide;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * The days of the guide that have events (of the tracks in the "track"/"tracks" argument, if
 * any). A tap opens the schedule on that day, through its "startDate" parameter, with the same tracks.
 */
public class CalendarFragment extends ModuleFragment implements AdapterView.OnItemClickListener {

    /**
     * Days start at 04:00, as on the schedule pages.
     */
    private static final int HOUR_OFFSET = 4;

    private ListView listView;
    /**
     * Kept parallel to the adapter's labels: index i in both lists is the same day.
     */
    private final List<LocalDate> dates = new ArrayList<LocalDate>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        long[] tracks = ScheduleUtil.getTracks(getArguments());
        dates.clear();
        // HOUR_OFFSET goes to the query so that events are grouped into days starting at 04:00; an
        // event at 01:00 counts toward the day before.
        dates.addAll(new DatesWithEventsQuery(HOUR_OFFSET, tracks).getAll(session.getGuideEventDao()));
        List<String> labels = new ArrayList<String>();
        for (LocalDate date : dates) {
            // Labels follow the device locale and show the weekday, date and year.
            labels.add(DateUtils.formatDateTime(getActivity(), date.toDate().getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which becomes the startDate value.
        String gbUri = String.format("gb://guide/%d/schedule?startDate=%s", getGuide().getGuideId(), dates.get(position).toString());
        Bundle args = getArguments();
        // A "track" argument takes precedence over "tracks". The raw string is URL-encoded before
        // it is appended, so characters such as commas or spaces are escaped.
        String tracks = args == null ? null : args.containsKey("track") ? args.getString("track") : args.getString("tracks");
        if (tracks != null) {
            gbUri += "&tracks=" + Uri.encode(tracks);
        }
        UriLauncher.launch(gbUri, getActivity());
    }
}
