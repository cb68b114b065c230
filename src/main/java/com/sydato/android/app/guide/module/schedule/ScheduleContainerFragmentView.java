/*
 * Wraps the container fragment's layout: a ViewPager of day pages, an empty view with an add
 * button, and the header spinner entries. The constructor opens the guide and guidebook database
 * sessions, builds the dates query from the fragment arguments, and sets the static date format
 * flags and context that Item reads. refreshDates runs the query (only attended events, or all
 * events, depending on the arguments) and pushes the resulting dates into both the spinner and the
 * pager adapter, swapping in the empty view when there are none. The Now events move the pager to
 * the day that ScheduleUtil picks for the current time.
 */
package com.sydato.android.app.guide.module.schedule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sydato.android.R;
import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.guide.module.schedule.query.DatesWithEventsQuery;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.views.HeaderSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class ScheduleContainerFragmentView  {
    /**
     * ScheduleFragment passes the same value to EventsForDateQuery, so the listed dates and the
     * per-day events both go through the same hour offset.
     */
    private static final int HOUR_OFFSET = 4;

    /**
     * Converter holds no state, so one shared instance turns every date into a spinner Item.
     */
    private static final Converter CONVERTER = new Converter();

    private final ScheduleContainerFragment fragment;
    private final ViewPager viewPager;
    private final SchedulePagerAdapter adapter;
    private final DateTimeZone timeZone;
    private final DatesWithEventsQuery query;
    private final DaoSession guideSession;
    private final com.sydato.android.DaoSession guidebookSession;
    private final Guide guide;
    private final String scheduleGbUrl;
    private final Activity activity;
    /**
     * Public so the fragment can anchor its alert-picking context menu on it.
     */
    public final View emptyView;

    /**
     * Assigned only by refreshDates; showNow indexes into it.
     */
    private List<LocalDate> dates;

    public ScheduleContainerFragmentView(final View view, ScheduleContainerFragment fragment, SherlockFragmentActivity activity) {
        this.fragment = fragment;

        guide = fragment.getGuide();
        guideSession = guide.getDatabase().getSession();
        guidebookSession = new GuidebookDatabase(activity).newGearsSession();
        timeZone = guide.getSummary().dateTimeZone;
        adapter = new SchedulePagerAdapter(fragment);
        viewPager = initViewPager(view, adapter, fragment);
        emptyView = view.findViewById(R.id.empty);
        scheduleGbUrl = guide.getSummary().gbUrlSchedule;
        this.activity = activity;

        query = initQuery(fragment.getArguments());

        // context and flags are static and overwritten by each new instance. Item reads them when
        // it formats its name, so they must be set before any Item is built.
        context = activity.getApplicationContext();
        setUpDateFlags();

        // Runs last because initAddButton reads scheduleGbUrl and addListener uses activity.
        initAddButton(view);
    }

    /**
     * An explicit request reports times outside the event with a toast; the implicit request below
     * stays silent.
     */
    public void onEventMainThread(Now.ShowNowDateExplicit event) {
        showNowOrToast();
    }

    public void onEventMainThread(Now.ShowNowDateImplicit event) {
        showNowNothing();
    }

    public void setDate(LocalDate date) {
        // Looks the date up in the adapter's own copy of the list; indexOf yields -1 for a date
        // with no events.
        viewPager.setCurrentItem(adapter.indexOf(date));
    }

    public void refreshDates() {
        dates = initDates(guideSession, guidebookSession, fragment.getArguments());
        // The spinner is cleared before it is refilled, so entries for old dates do not stay
        // beside the new ones.
        fragment.clear();
        fragment.setItems(dates, CONVERTER);
        adapter.setDates(dates);
        refreshEmptyView();
    }

    private static int flags;
    private static Context context;

    private void setUpDateFlags() {
        // Weekday and month are always abbreviated. The year is added only when the start and end
        // dates fall in different calendar years; for example, a guide running from 30 Dec to 2
        // Jan shows the year on every entry.
        flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_ALL;
        // Without an end date, the year is never shown.
        if (guide.getSummary().hasEndDate()) {
            GregorianCalendar startCal = new GregorianCalendar();
            startCal.setTime(guide.getSummary().startDate);

            GregorianCalendar endCal = new GregorianCalendar();
            endCal.setTime(guide.getSummary().endDate);

            if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
                flags |= DateUtils.FORMAT_SHOW_YEAR;
            }
        }
    }

    private void refreshEmptyView() {
        // A count of zero means no day has matching events, so the empty view with its add button
        // replaces the pager.
        if (adapter.getCount() == 0) {
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showNowOrToast() {
        try {
            showNow();

        } catch (Now.AfterEventException exception) {
            Toast.makeText(activity, R.string.NOW_AFTER_EVENT, Toast.LENGTH_LONG).show();

        } catch (Now.BeforeEventException exception) {
            Toast.makeText(activity, R.string.NOW_BEFORE_EVENT, Toast.LENGTH_LONG).show();
        }
    }

    private void showNowNothing() {
        try {
            showNow();

        } catch (Now.AfterEventException ignored) {

        } catch (Now.BeforeEventException ignored) {

        }
    }

    private void showNow() {
        // If a Now exception ends this method before setCurrentItem, the pager stays on its
        // current page; the two callers decide whether to show a toast.
        int position = ScheduleUtil.getNowPosition(dates, timeZone);
        viewPager.setCurrentItem(position);
        // Hands the chosen day to Now. The ScheduleFragment for that date reacts to
        // Now.ShowNowTime and scrolls only when Now.isNowTimePending holds for its date.
        Now.showNowTime(dates.get(position));
    }

    private void initAddButton(View view) {
        // The add button sits inside the empty view, so it can be seen only when there are no
        // dates.
        View add = view
                .findViewById(R.id.empty)
                .findViewById(R.id.add);
        // The button is hidden when the guide has no schedule URL, so the listener below is
        // reachable only when scheduleGbUrl is non-null.
        add.setVisibility(scheduleGbUrl == null
                ? View.GONE
                : View.VISIBLE);
        add.setOnClickListener(addListener);
    }

    private final View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Finishes the current activity first, then opens the schedule URL through
            // UriLauncher.
            activity.finish();
            UriLauncher.launch(scheduleGbUrl, activity);
        }
    };

    private ViewPager initViewPager(View view, PagerAdapter adapter, ScheduleContainerFragment fragment) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Page changes go to SchedulePagerListener, which is also given the fragment.
        viewPager.setOnPageChangeListener(new SchedulePagerListener(fragment));
        return viewPager;
    }

    private List<LocalDate> initDates(DaoSession session, com.sydato.android.DaoSession guidebookSession, Bundle parameters) {
        Set<LocalDate> dates = executeQuery(query, session, guidebookSession, parameters);
        // Copies the set into a list so pages and spinner rows can be indexed by position; the
        // order follows the set's iteration order.
        return new ArrayList<LocalDate>(dates);
    }

    private DatesWithEventsQuery initQuery(Bundle bundle) {
        long[] tracks = ScheduleUtil.getTracks(bundle);
        return new DatesWithEventsQuery(HOUR_OFFSET, tracks);
    }

    private Set<LocalDate> executeQuery(DatesWithEventsQuery query, DaoSession session, com.sydato.android.DaoSession guidebookSession, Bundle parameters) {
        // In attending mode, events are filtered against the alerts stored in the guidebook
        // session; otherwise every guide event counts.
        return ScheduleUtil.isAttending(parameters)
                ? query.getAttending(session.getGuideEventDao(), new AlertDaoWrapper(guidebookSession))
                : query.getAll(session.getGuideEventDao());
    }

    public static class Item implements HeaderSpinner.Item {
        @Override
        public String getName() {
            return name;
        }

        public final LocalDate day;
        private final String name;

        public Item(LocalDate day) {
            this.day = day;
            // The name is formatted once, using the static flags and context as they stand when
            // the Item is built.
            name = DateUtils.formatDateTime(context, day.toDate().getTime(), flags);
        }
    }

    private static class Converter implements HeaderSpinner.ItemConverter<LocalDate, Item> {
        @Override
        public Item convert(LocalDate object) {
            return new Item(object);
        }
    }
}
