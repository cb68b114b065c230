/*
 * Static helpers for schedule screens: they format event times and dates relative to a reference
 * day, and they turn pipe- or comma-separated track ids into track rows and colors. They also read
 * the start date and title from the activity intent, find the current day in a list of dates, and
 * create or cancel event reminders. The formatter fields are shared static state, so
 * initialize(Context) must run before the deprecated formatting methods use FORMAT_TIME. Creating
 * a reminder stores a row through the alerts adapter, and the row id becomes the PendingIntent
 * request code. The cancel paths rebuild that request code from the stored _id, which lets
 * AlarmManager match the alarm.
 */
package com.sydato.android.app.guide.module.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.alerts.EventAlert;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.guide.EventAlertAlarm;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.guide.MyAlertsDBAdapter;
import com.sydato.android.guide.MyAlertsDBAdapter_mys;
import com.sydato.android.guide.MysSyncActivity;
import com.sydato.android.xml.types.DateUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleUtil {
    /**
     * Intent extra key; its value is a date string that getStartDate parses with LocalDate.parse.
     */
    private static final String START_DATE = "startDate";
    /**
     * Bound to the default locale until initialize rebinds it to the resource configuration
     * locale.
     */
    private static DateTimeFormatter FORMAT_MONTH_DAY = DateTimeFormat.forPattern("MMM d").withLocale(Locale.getDefault());
    private static DateTimeFormatter FORMAT_MONTH_DAY_YEAR = DateTimeFormat.mediumDate().withLocale(Locale.getDefault());

    /**
     * Stays null until initialize runs; only the deprecated getDateTimeString reads it.
     */
    private static DateFormat FORMAT_TIME;

    public static void initialize(Context context) {
        // The time format is taken from the first context only, while the month formatters below
        // are rebound on every call.
        if (FORMAT_TIME == null) {
            FORMAT_TIME = android.text.format.DateFormat.getTimeFormat(context);
        }
        FORMAT_MONTH_DAY = FORMAT_MONTH_DAY.withLocale(context.getResources().getConfiguration().locale);
        FORMAT_MONTH_DAY_YEAR = FORMAT_MONTH_DAY_YEAR.withLocale(context.getResources().getConfiguration().locale);
    }

    /**
     * Appends the title parameter unchanged. A url ending in '?' gets it directly ("list?" ->
     * "list?title=T"); any other url gets '&' first ("list?a=1" -> "list?a=1&title=T").
     */
    public static String addTitle(String title, String url) {
        String titleParam = "title=" + title;
        if (url.endsWith("?")) {
            return url + titleParam;
        } else {
            return url + '&' + titleParam;
        }
    }

    public static boolean matchesTracks(GuideEvent event, long[] tracks) {
        boolean matchesTracks;
        // An empty filter matches every event; otherwise the overlap test between the event's ids
        // and the filter is delegated to Util.intersects.
        if (tracks.length == 0) {
            matchesTracks = true;
        } else {
            long[] eventTracks = getTracks(event);
            matchesTracks = Util.intersects(eventTracks, tracks);
        }
        return matchesTracks;
    }

    /**
     * Splits only on '|' and skips empty pieces, so "|3|7|" yields [3, 7]. Unlike the String
     * overload of getTrackArray, a non-numeric piece here throws NumberFormatException.
     */
    private static long[] getTracks(GuideEvent event) {
        List<Long> trackIds = new ArrayList<Long>();
        String trackString = event.getTracks();
        String[] tracks = trackString.split("\\|");
        for (String trackIdString : tracks) {
            if (!TextUtils.isEmpty(trackIdString)) {
                trackIds.add(Long.parseLong(trackIdString));
            }
        }
        long[] trackIdArray = new long[trackIds.size()];
        for (int i = 0; i < trackIds.size(); i++) {
            trackIdArray[i] = trackIds.get(i);
        }
        return trackIdArray;
    }

    /** Returns true if given date is the first day of the event. (event.start is equal to date.) */
    public static boolean isFirstDay(LocalDate date, GuideEvent event) {
        return date.isEqual(event.getLocalStartTime().toLocalDate());
    }

    /** Returns true if given date is the last day of the event. (event end is equal to date.)
     * For multi-day events, that includes all-day days which have offset hour applied
     * isEndDay: Warning - undefined for standard events.
    *  Expects: event.getLocalEndTime() != null, i.e. call isStandardEvent first and check the result
     */
    public static boolean isEndDay(LocalDate date, int offsetHour, GuideEvent event) {
        // Without an end time there is no end day to compare against, so this fails fast instead
        // of returning a guess.
        if (event.getLocalEndTime() == null) {
            throw new RuntimeException("isEndDay is undefined for standard events.");
        }
        // Shifting back by offsetHour moves early-morning ends to the previous day: an end at
        // 02:00 on day D with offset 4 becomes 22:00 on D-1, so D-1 is the end day.
        LocalDate endDate = event.getLocalEndTime().minusHours(offsetHour).toLocalDate();
        return date.isEqual(endDate);
    }

    /**
     * An event counts as standard when it has no end time, or when start and end fall on the same
     * day after both are shifted back by offset hours. For example, 23:00 to 01:00 the next day
     * with offset 2 becomes 21:00 and 23:00 on one day, so it is standard.
     */
    public static boolean isStandardEvent(GuideEvent event, int offset) {
        if (event.getLocalEndTime() == null) {
            return true;
        }
        LocalDate start = event.getLocalStartTime().minusHours(offset).toLocalDate();
        LocalDate end = event.getLocalEndTime().minusHours(offset).toLocalDate();
        return start.isEqual(end);
    }

    @Deprecated
    public static String getRangeString(LocalDateTime start, LocalDateTime end) {
        // Each end is compared to the other end's date. Same-day ranges therefore print only
        // times, and cross-day ranges prefix both ends with their date.
        String startString = ScheduleUtil.getDateTimeString(start, end.toLocalDate());
        String endString = ScheduleUtil.getDateTimeString(end, start.toLocalDate());
        return startString + " - " +endString;
    }

    public static String getRangeString(Context ctx, LocalDateTime start, LocalDateTime end) {
        String startString = ScheduleUtil.getDateTimeString(ctx, start, end.toLocalDate());
        String endString = ScheduleUtil.getDateTimeString(ctx, end, start.toLocalDate());
        return startString + " - " +endString;
    }

    public static String getRangeStringWithDate(Context ctx, LocalDateTime start, LocalDateTime end) {
        // The start is compared to today, so its date appears unless it is today; the end is
        // compared to the start as usual.
        String startString = ScheduleUtil.getDateTimeString(ctx, start, LocalDate.now());
        String endString = ScheduleUtil.getDateTimeString(ctx, end, start.toLocalDate());
        return startString + " - " +endString;
    }

    public static String getDateRangeString(Context ctx, LocalDateTime start, LocalDateTime end) {
        // getDateString always prints a date; the other end only decides whether the year is
        // included. The year is shown on both ends when the start and end years differ.
        String startString = ScheduleUtil.getDateString(ctx, start, end.toLocalDate());
        String endString = ScheduleUtil.getDateString(ctx, end, start.toLocalDate());
        return startString + " - " +endString;
    }

    @Deprecated
    public static String getDateTimeString(LocalDateTime time, LocalDate currentDate) {
        StringBuilder dateTime;
        // When time and currentDate share a calendar day, the date part is left empty and no ", "
        // separator is added.
        if (needsDateString(time, currentDate)) {
            dateTime = ScheduleUtil.getDateString(time, currentDate);
        } else {
            dateTime = new StringBuilder();
        }
        if (dateTime.length() != 0) {
            dateTime.append(", ");
        }
        // Requires initialize to have set FORMAT_TIME.
        dateTime.append(FORMAT_TIME.format(time.toDate()));
        return dateTime.toString();
    }

    public static String getDateTimeString(Context ctx, LocalDateTime time, LocalDate currentDate) {
        String dateTime = "";
        if (needsDateString(time, currentDate)) {
            dateTime = ScheduleUtil.getDateString(ctx, time, currentDate);
        }
        if (dateTime.length() != 0) {
            dateTime = dateTime + ", ";
        }
        // Result looks like "<date>, <time>" or just "<time>", with the time rendered by DateUtil
        // using FORMAT_SHOW_TIME.
        return dateTime + DateUtil.formatDateTime(ctx, time.toDate(), DateUtils.FORMAT_SHOW_TIME);
    }

    private static boolean needsDateString(LocalDateTime time, LocalDate currentDate) {
        LocalDate localDate = time.toLocalDate();
        // Only the calendar day is compared; the time of day of the argument is ignored.
        return !localDate.isEqual(currentDate);
    }

    @Deprecated
    public static StringBuilder getDateString(LocalDateTime time, LocalDate currentDate) {
        // The year is printed only when it differs from the reference date's year.
        if (time.getYear() != currentDate.getYear()) {
            return new StringBuilder(FORMAT_MONTH_DAY_YEAR.print(time));
        } else {
            return new StringBuilder(FORMAT_MONTH_DAY.print(time));
        }
    }

    public static String getDateString(Context ctx, LocalDateTime time, LocalDate currentDate) {
        // Both branches show an abbreviated weekday, month and the date; FORMAT_SHOW_YEAR is added
        // only when the years differ.
        if (time.getYear() != currentDate.getYear()) {
            return DateUtil.formatDateTime(ctx, time.toDate(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            return DateUtil.formatDateTime(ctx, time.toDate(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    public static boolean hasStartDate(Activity activity) {
        // Once clearStartDate removes the extra, this returns false.
        return activity.getIntent().hasExtra(START_DATE);
    }

    public static LocalDate getStartDate(Activity activity) {
        String dateString = activity.getIntent().getStringExtra(START_DATE);
        return LocalDate.parse(dateString);
    }

    public static void clearStartDate(Activity activity) {
        activity.getIntent().removeExtra(START_DATE);
    }

    public static boolean isAttending(Bundle args) {
        // A null bundle, or any filterMode other than "has_alert", means no attending filter.
        return args != null && "has_alert".equals(args.getString("filterMode"));
    }

    public static void setTitle(SherlockFragmentActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        String title = getTitle(activity);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Falls back to the default schedule title when there are no extras or no "title" key; a
     * "title" key holding null returns null.
     */
    private static String getTitle(Activity activity) {
        Bundle b = activity.getIntent().getExtras();
        if (b == null) {
            return activity.getString(R.string.GUIDE_OPTIONS_SCHEDULE_TITLE);
        }
        if(!b.containsKey("title")) {
            return activity.getString(R.string.GUIDE_OPTIONS_SCHEDULE_TITLE);
        }
        return b.getString("title");
    }

    public static void syncMysSchedule(Guide guide, Context context) {
        Intent intent = new Intent(context, MysSyncActivity.class);
        // The sync screen receives the guide's product identifier and summary time zone as extras.
        intent.putExtra("productIdentifier", guide.getProductIdentifier());
        intent.putExtra("timeZone", guide.getSummary().timeZone);
        context.startActivity(intent);
    }

    /**
     * Walks the dates in the collection's iteration order, which is expected to be ascending. It
     * returns the index of the first date whose end (the next midnight in timeZone) is still ahead
     * of now. It throws BeforeEventException when the collection is empty or now precedes the
     * first date. It throws AfterEventException when every date has ended. Example: dates Mon,
     * Tue, Wed with now on Tue at 15:00 gives Mon ending at Tue 00:00, which has passed, then Tue
     * ending at Wed 00:00, which is ahead, so it returns 1.
     */
    public static int getNowPosition(Collection<LocalDate> dates, DateTimeZone timeZone) {
        if (dates.isEmpty()) {
            throw new Now.BeforeEventException();
        }
        DateTime now = DateTime.now();
        int i=0;
        for (LocalDate date : dates) {
            // The before-start check applies to the first date only; gaps between later dates
            // resolve to the next date.
            if (i == 0) {
                if (isBeforeStartOfDay(now, date, timeZone)) {
                    throw new Now.BeforeEventException();
                }
            }
            if (isBeforeEndOfDay(now, date, timeZone)) {
                return i;
            }
            i++;
        }
        throw new Now.AfterEventException();
    }

    private static boolean isBeforeEndOfDay(DateTime now, LocalDate date, DateTimeZone timeZone) {
        // Using the start of the following day in the given zone covers the whole last instant of
        // the date and follows that zone's day length.
        return now.isBefore(date.plusDays(1).toDateTimeAtStartOfDay(timeZone));
    }

    private static boolean isBeforeStartOfDay(DateTime now, LocalDate date, DateTimeZone timeZone) {
        return now.isBefore(date.toDateTimeAtStartOfDay(timeZone));
    }

    public static List<Long> getTrackArray(Bundle bundle) {
        if (bundle == null) return Collections.emptyList();
        // "track" wins over "tracks" whenever the key is present, even when its value is null,
        // which yields an empty list.
        String tracksString = bundle.containsKey("track") ? bundle.getString("track") : bundle.getString("tracks");
        return getTrackArray(tracksString);
    }

    /**
     * Unboxes the parsed ids into a primitive array; a null bundle gives an empty array.
     */
    public static long[] getTracks(Bundle bundle) {
        List<Long> tracks = getTrackArray(bundle);
        long[] array = new long[tracks.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = tracks.get(i);
        }
        return array;
    }

    public static List<Integer> getTrackColors(GuideEvent event, GuideTrackDao guideTrackDao) {
        List<GuideTrack> tracks = getTracks(event, guideTrackDao);
        return getTrackColors(tracks);
    }

    public static List<GuideTrack> getTracks(GuideEvent event, GuideTrackDao guideTrackDao) {
        // The event's track string is parsed with the tolerant parser, so comma or pipe lists and
        // non-numeric ids are handled here.
        List<Long> trackIds = getTrackArray(event.getTracks());
        return guideTrackDao.queryBuilder().where(GuideTrackDao.Properties.Id.in(trackIds)).list();
    }

    /**
     * Tracks whose hex value is empty or unparseable contribute nothing, so the result can be
     * shorter than the track list.
     */
    public static List<Integer> getTrackColors(List<GuideTrack> tracks) {
        List<Integer> colors = new ArrayList<Integer>();
        for (GuideTrack track : tracks) {
            ScheduleUtil.addTrackColors(track, colors);
        }
        return colors;
    }

    private static List<Long> getTrackArray(String tracksString) {
        // A null string yields an immutable empty list.
        if (tracksString == null) return Collections.emptyList();
        // A comma anywhere selects ',' as the delimiter, otherwise '|'. With "1,2|3" the pieces
        // are "1" and "2|3"; the second fails to parse and is dropped, giving [1].
        String delimiter = ScheduleUtil.getDelimiter(tracksString, ",", "\\|");

        List<Long> list = new ArrayList<Long>();
        String[] tracks = tracksString.split(delimiter);
        for (String trackString : tracks) {
            // Non-numeric ids are skipped one by one, so "a,5" yields [5].
            try {
                if (!TextUtils.isEmpty(trackString)) {
                    list.add(Long.parseLong(trackString));
                }
            } catch (NumberFormatException nfe) {
                // skip ids that are not numbers
            }
        }

        return list;
    }

    private static String getDelimiter(String tracksString, String... validDelimiters) {
        for (String delimiter : validDelimiters) {
            // The delimiter is inserted into a regex, which is why '|' is passed already escaped;
            // the test becomes ".*\|.*".
            String pattern = String.format(".*%s.*", delimiter);
            if (tracksString.matches(pattern)) {
                return delimiter;
            }
        }
        // The fallback equals the pipe delimiter, so a string without any delimiter is split on
        // '|' and stays a single token.
        return "\\|";
    }

    private static void addTrackColors(GuideTrack track, List<Integer> colors) {
        // A null color is not added, keeping the list free of nulls for callers that unbox it.
        Integer color = ScheduleUtil.getColor(track);
        if (color != null) colors.add(color);
    }

    public static Integer getColor(GuideTrack track) {
        Integer color = null;
        String colorString = track.getHexValue();
        if (!TextUtils.isEmpty(colorString)) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; any string it
                // rejects leaves the result null.
                color = Color.parseColor(colorString);
            } catch (IllegalArgumentException iae) {
                // Color could not be parsed
            }
        }
        return color;
    }

    public static String getAlarmText(GuideEvent event, AlertDaoWrapper alertDao, Context context) {
        String result;
        // Only the first alert's time is used when an event has several alerts; no alerts gives
        // null.
        List<EventAlert> alerts = alertDao.getAlertsForEvent(event.getId());
        if (alerts.isEmpty()) {
            result = null;
        } else {
            int minutesPrior = alerts.get(0).getAlertTime();
            result = getAlarmText(minutesPrior, context);
        }
        return result;
    }

    /**
     * Thresholds in minutes: 0 gives the no-reminder text, up to 60 gives minutes, up to 2880
     * gives whole days, and above that whole weeks. Integer division truncates: 90 gives 0 days,
     * 1440 gives 1, 2880 gives 2, and 4320 gives 0 weeks.
     */
    private static String getAlarmText(int minutesPrior, Context context) {
        String result;
        if (minutesPrior == 0) {
            result = context.getString(R.string.EVENT_REMINDER_NONE);
        } else if (minutesPrior <= 60) {
            result = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, minutesPrior, minutesPrior);
        } else if (minutesPrior <= 2880) {
            int days = minutesPrior / 1440;
            result = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_DAYS, days, days);
        } else {
            int weeks = minutesPrior / 10080;
            result = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, weeks, weeks);
        }
        return result;
    }

    /**
     * Adds reminders only for items that have no alarm yet. Each one gets a database row, plus an
     * AlarmManager alarm when the insert succeeds and alertValue is positive. The adapter is
     * opened first and closed after the loop; a failing close is only logged.
     */
    public static void addSchedules(List<ScheduleItem> eventList, Context context, String productIdentifier, int alertValue) {
        MyAlertsDBAdapter myAlertsDBAdapter = new MyAlertsDBAdapter(context);

        myAlertsDBAdapter.open();

        int included = 0;
        for (ScheduleItem event: eventList) {
            if (!event.hasAlarm()) {
                Long retVal = myAlertsDBAdapter.createAlert(
                        productIdentifier,
                        ""+event.getEventId(),
                        event.getEventTitle(),
                        event.getStartDate(),
                        event.getEndDate(),
                        alertValue);

                // An insert result of -1 means no row, so no alarm is set. A zero alertValue
                // stores a row but schedules nothing.
                if (retVal != -1 && alertValue > 0) {
                    createEventAlertAlarm(context, alertValue, retVal.intValue(), ""+event.getEventId(), event, productIdentifier);
                }
                // Counts each item that had an insert attempted, including a failed one.
                included++;
            }
        }
        try {
            myAlertsDBAdapter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts of 0 or 1 both use the singular message; only counts above 1 pass the number into
        // the plural string.
        int resId_singleOrMultiple = (included > 1) ?  R.string.ITEMS_ADDED : R.string.ITEM_ADDED;
        String text = (included > 1) ? context.getString(resId_singleOrMultiple, included) : context.getString(resId_singleOrMultiple);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Convenience method that wraps creating the alert for an event.
     * @param time The interval in minutes before the event starts for sending an alert
     * @param event the event
     * @param guide the guide the event belongs to
     * @param context the context used to store and schedule the alert
     */
    public static void setAlarm(int time, GuideEvent event, Guide guide, Context context) {
        // Single-event form of addSchedules that uses a GuideEvent's interval, with no hasAlarm
        // check and no toast.
        MyAlertsDBAdapter myAlertsDBAdapter = new MyAlertsDBAdapter(context);
        myAlertsDBAdapter.open();
        Long retVal = myAlertsDBAdapter.createAlert(
                guide.getProductIdentifier(),
                ""+event.getId(),
                event.getName(),
                event.getInterval().getStart().toDate(),
                event.getInterval().getEnd().toDate(),
                time);

        if (retVal != -1 && time > 0) {
            createEventAlertAlarm(context, time, retVal.intValue(), ""+event.getId(), event, guide.getProductIdentifier());
        }
        try {
            myAlertsDBAdapter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alert row id is the request code, which gives each stored alert its own PendingIntent;
     * the extras carry what the EventAlertAlarm receiver needs. The alarm fires alertValue minutes
     * before the item's start: a start at 10:00 with an alertValue of 15 fires at 09:45.
     * AlarmManager.set replaces any existing alarm with a matching PendingIntent.
     */
    private static void createEventAlertAlarm(Context context, int alertValue, int idInDb, String eventId, ScheduleItem event, String productIdentifier) {
        Intent alertIntent = new Intent(context, EventAlertAlarm.class);
        alertIntent.putExtra("eventTitle", event.getEventTitle());
        alertIntent.putExtra("productIdentifier", productIdentifier);
        alertIntent.putExtra("eventDbId", idInDb);
        alertIntent.putExtra("id", eventId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idInDb, alertIntent, PendingIntent.FLAG_IMMUTABLE);

        Calendar cal = Calendar.getInstance();

        cal.setTime(event.getStartDate());

        // Both branches subtract the same amount when alertValue is 60, because one hour equals 60
        // minutes.
        if (alertValue != 60){
            cal.add(Calendar.MINUTE, -alertValue);
        } else {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Same scheduling as the ScheduleItem overload, with the start taken from the event's
     * interval.
     */
    private static void createEventAlertAlarm(Context context, int alertValue, int idInDb, String eventId, GuideEvent event, String productIdentifier) {
        Intent alertIntent = new Intent(context, EventAlertAlarm.class);
        alertIntent.putExtra("eventTitle", event.getName());
        alertIntent.putExtra("productIdentifier", productIdentifier);
        alertIntent.putExtra("eventDbId", idInDb);
        alertIntent.putExtra("id", eventId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idInDb, alertIntent, PendingIntent.FLAG_IMMUTABLE);

        Calendar cal = Calendar.getInstance();

        cal.setTime(event.getInterval().getStart().toDate());

        if (alertValue != 60){
            cal.add(Calendar.MINUTE, -alertValue);
        } else {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Removes reminders only for items that have an alarm. Alarms are cancelled in both alert
     * stores before their rows are deleted, because cancelling reads _id and alerttime from those
     * rows. Deleting first would leave no request code to match.
     */
    public static void removeSchedules(List<ScheduleItem> eventList, Context context, String productIdentifier) {
        MyAlertsDBAdapter myAlertsDBAdapter = new MyAlertsDBAdapter(context);
        myAlertsDBAdapter.open();

        MyAlertsDBAdapter_mys myAlertsDBAdapter_mys = new MyAlertsDBAdapter_mys(context);
        myAlertsDBAdapter_mys.open();

        int included = 0;
        for (ScheduleItem event: eventList) {
            if (event.hasAlarm()) {
                cancelEventAlertAlarm(myAlertsDBAdapter, context, event, productIdentifier);
                cancelEventAlertAlarm_mys(myAlertsDBAdapter_mys, context, event, productIdentifier);
                myAlertsDBAdapter.deleteAlert(productIdentifier, "" + event.getEventId());
                myAlertsDBAdapter_mys.deleteAlert(productIdentifier, "" + event.getEventId());
                // Counts items even when an alert was missing in either store.
                included++;
            }
        }

        // The second adapter is closed before the first, and each close is guarded on its own so
        // one failure does not skip the other.
        try {
            myAlertsDBAdapter_mys.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            myAlertsDBAdapter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int resId_singleOrMultiple = (included > 1) ?  R.string.ITEMS_REMOVED : R.string.ITEM_REMOVED;
        String text = (included > 1) ? context.getString(resId_singleOrMultiple, included) : context.getString(resId_singleOrMultiple);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static void cancelEventAlertAlarm(MyAlertsDBAdapter myAlertsDBAdapter, Context context, ScheduleItem event, String productIdentifier) {
        Cursor alert = null;
        try {
            alert = myAlertsDBAdapter.getMyAlert(productIdentifier, ""+event.getEventId());
            // When no alert is found, this logs and returns; the finally block closes the cursor.
            if(alert.getCount() < 1) {
                Log.e("Guidebook", "Couldn't find alert to remove!");
                return;
            }

            int alertId = alert.getInt(alert.getColumnIndex("_id"));
            int alertValue = alert.getInt(alert.getColumnIndex("alerttime"));

            // Closing early and nulling the reference stops the finally block from closing the
            // cursor a second time.
            alert.close();
            alert = null;

            Intent alertIntent = new Intent(context, EventAlertAlarm.class);
            alertIntent.putExtra("eventTitle", event.getEventTitle());
            // The rebuilt intent targets the same receiver with the stored _id as request code.
            // PendingIntent matching ignores extras, so this matches the intent
            // createEventAlertAlarm made for that row id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alertId, alertIntent, PendingIntent.FLAG_IMMUTABLE);

            Calendar cal = Calendar.getInstance();

            cal.setTime(event.getStartDate());

            if (alertValue != 60){
                cal.add(Calendar.MINUTE, -alertValue);
            } else {
                cal.add(Calendar.HOUR_OF_DAY, -1);
            }

            // remove any notifications that are in the bar
            EventAlertAlarm.removeEventNotificationAtBar(context, alertId);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

        } catch (Exception e) {
            // Any failure is logged and swallowed so the remaining events in removeSchedules are
            // still processed.
            e.printStackTrace();
        } finally {
            if (alert != null && !alert.isClosed()) alert.close();
        }
    }

    /**
     * Same cancellation against the second alert store, but without a try block, so an exception
     * here propagates into removeSchedules.
     */
    private static void cancelEventAlertAlarm_mys(MyAlertsDBAdapter_mys myAlertsDBAdapter_mys, Context context, ScheduleItem event, String productIdentifier) {
        Cursor alert = myAlertsDBAdapter_mys.getMyAlert(productIdentifier, ""+event.getEventId());
        if(alert.getCount() < 1) {
            Log.e("Guidebook", "Couldn't find alert to remove!");
            // On the empty path the cursor is closed explicitly, since there is no finally block
            // here.
            alert.close();
            return;
        }

        int alertId = alert.getInt(alert.getColumnIndex("_id"));
        int alertValue = alert.getInt(alert.getColumnIndex("alerttime"));

        alert.close();

        Intent alertIntent = new Intent(context, EventAlertAlarm.class);
        alertIntent.putExtra("eventTitle", event.getEventTitle());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alertId, alertIntent, PendingIntent.FLAG_IMMUTABLE);

        Calendar cal = Calendar.getInstance();

        cal.setTime(event.getStartDate());

        if (alertValue != 60){
            cal.add(Calendar.MINUTE, -alertValue);
        } else {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        }

        // remove any notifications that are in the bar
        EventAlertAlarm.removeEventNotificationAtBar(context, alertId);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
