/*
 * Robolectric tests of the schedule module, using guides whose events are written with the event
 * and track helpers on days relative to TODAY. The tests cover the day-per-page pager, filtering
 * by track and by alert, and adding and removing sessions through the list's action mode.
 * Reminders are checked as rows in the app's myalerts table and as alarms in the shadow
 * AlarmManager. The last test fires an alarm as a notification and checks that alarms are restored
 * after a boot broadcast. The helpers day, select and chooseAction must be used in that order, and
 * day must be called again after each change, because every change reloads the pages.
 */
package com.sydato.android.app.guide;

import static com.sydato.android.TestGuides.openLink;
import static com.sydato.android.TestSupport.chooseFromDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.app.guide.module.schedule.ScheduleActivity;
import com.sydato.android.app.guide.module.schedule.ScheduleAdapter;
import com.sydato.android.app.guide.module.schedule.ScheduleContainerFragment;
import com.sydato.android.app.guide.module.schedule.ScheduleFragment;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.EventAlertAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The schedule by day, my schedule, adding and removing sessions, reminders. */
@RunWith(RobolectricTestRunner.class)
public class GuideScheduleTest {
    /**
     * This is computed once in UTC. Event dates are written from it, and expected alarm times are
     * built in UTC as well.
     */
    private static final LocalDate TODAY = LocalDate.now(DateTimeZone.UTC);

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process to the app: forget the app database handle of an earlier test.
        GuidebookDatabase.resetDb();
    }

    /**
     * The events fall on yesterday, today and tomorrow, so the pager has three pages and opens on
     * page 1, which is today.
     */
    @Test
    public void scheduleByDayWithTracksAndNow() throws Exception {
        File folder = TestGuides.create(5151, "ga.sched.quay", "Quay Conference", "Gloucester");
        SQLiteDatabase db = TestGuides.open(folder);
        track(db, 1, "Keynotes", "#ff0000");
        track(db, 2, "Labs", "#00ff00");
        event(db, 11, "Harbour Walk", TODAY.minusDays(1), "10:00", "11:00", 2);
        event(db, 12, "Opening Keynote", TODAY, "10:00", "11:00", 1);
        event(db, 13, "Rope Lab", TODAY, "14:00", "15:00", 2);
        event(db, 14, "Closing Keynote", TODAY.plusDays(1), "10:00", "11:00", 1);
        db.close();
        TestGuides.download(5151, "ga.sched.quay", "Quay Conference");

        ScheduleActivity schedule = openLink("gb://guide/5151/schedule?title=Program", ScheduleActivity.class);
        assertEquals("Program", schedule.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ScheduleAdapter today = day(schedule, TODAY).getAdapter();
        assertEquals("[Opening Keynote, Rope Lab]", titles(today).toString());
        // The track colour "#ff0000" becomes the ARGB int 0xffff0000. That int prints as -65536,
        // so the expected text is "[-65536]".
        assertEquals("[" + 0xffff0000 + "]", today.getItem(0).getTrackColors().toString());

        // The test first moves to tomorrow's page. Then "Now" must bring the pager back to page 1
        // (today), which can happen after a delay, so it is polled.
        pager.setCurrentItem(2);
        schedule.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.now));
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);

        // Track 1 has the two keynotes, one today and one tomorrow. That gives two pages, and
        // today's page lists only the opening keynote.
        ScheduleActivity keynotes = openLink("gb://guide/5151/schedule?track=1", ScheduleActivity.class);
        ViewPager keynotePager = (ViewPager) keynotes.findViewById(R.id.view_pager);
        assertEquals(2, keynotePager.getAdapter().getCount());
        assertEquals("[Opening Keynote]", titles(day(keynotes, TODAY).getAdapter()).toString());

        // No event belongs to track 9, so the empty view shows and the pager is hidden. "Now" then
        // has no session to jump to and shows the NOW_BEFORE_EVENT toast instead.
        ScheduleActivity noSuchTrack = openLink("gb://guide/5151/schedule?track=9", ScheduleActivity.class);
        assertEquals(View.VISIBLE, noSuchTrack.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, noSuchTrack.findViewById(R.id.view_pager).getVisibility());
        noSuchTrack.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.now));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.NOW_BEFORE_EVENT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSessionsWithReminderToMyScheduleAndRemoveThem() throws Exception {
        File folder = TestGuides.create(5152, "ga.sched.dock", "Dock Days", "Salem");
        SQLiteDatabase db = TestGuides.open(folder);
        LocalDate tomorrow = TODAY.plusDays(1);
        // All three sessions fall on the same day tomorrow, have no track, and are one hour long.
        event(db, 21, "Knot Tying", tomorrow, "09:00", "10:00", 0);
        event(db, 22, "Sail Repair", tomorrow, "11:00", "12:00", 0);
        event(db, 23, "Chart Reading", tomorrow, "13:00", "14:00", 0);
        db.close();
        TestGuides.download(5152, "ga.sched.dock", "Dock Days");

        ScheduleActivity schedule = openLink("gb://guide/5152/schedule", ScheduleActivity.class);
        ScheduleFragment day = day(schedule, tomorrow);
        assertEquals("[Knot Tying, Sail Repair, Chart Reading]", titles(day.getAdapter()).toString());
        select(day, 0, 1);
        // option1 adds the selected sessions. Cancelling the reminder dialog must leave myalerts
        // empty.
        chooseAction(day, R.id.option1);
        chooseFromDialog(app.getString(R.string.CANCEL));
        assertEquals(0, alerts().size());

        // The page is fetched again because the earlier change reloaded it. Rows from before that
        // reload do not hold the new selection.
        select(day(schedule, tomorrow), 0, 1);
        chooseAction(day(schedule, tomorrow), R.id.option1);
        chooseFromDialog(app.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
        // Each row is "eventid alerttime". Both selected sessions are stored with the 15 minutes
        // chosen in the dialog.
        assertEquals("[21 15, 22 15]", alerts().toString());
        assertEquals(app.getString(R.string.ITEMS_ADDED, 2), ShadowToast.getTextOfLatestToast());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The first alarm is the Knot Tying start at 09:00 UTC tomorrow minus 15 minutes, which is
        // 08:45 UTC tomorrow.
        assertEquals(tomorrow.toDateTime(new org.joda.time.LocalTime(8, 45), DateTimeZone.UTC).getMillis(), alarms.get(0).triggerAtTime);
        TestSupport.waitFor(() -> day(schedule, tomorrow).getAdapter().getItem(0).hasAlarm());

        // With filterMode=has_alert only the two added sessions are listed. Chart Reading is left
        // out.
        ScheduleActivity mine = openLink("gb://guide/5152/schedule?filterMode=has_alert", ScheduleActivity.class);
        ScheduleFragment myDay = day(mine, tomorrow);
        assertEquals("[Knot Tying, Sail Repair]", titles(myDay.getAdapter()).toString());
        // Only Knot Tying is selected. option2 removes it, leaving one alert row, one alarm and
        // the removal toast.
        select(myDay, 0);
        chooseAction(myDay, R.id.option2);
        assertEquals("[22 15]", alerts().toString());
        assertEquals(1, alarms().size());
        assertEquals(app.getString(R.string.ITEM_REMOVED), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> titles(day(mine, tomorrow).getAdapter()).toString().equals("[Sail Repair]"));
    }

    @Test
    public void reminderFiresAsNotificationAndAlarmsReturnAfterReboot() throws Exception {
        // The receiver keeps the first NotificationManager it sees in a static; each test is a new process to the app.
        java.lang.reflect.Field manager = EventAlertAlarm.class.getDeclaredField("mNotificationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        File folder = TestGuides.create(5153, "ga.sched.regatta", "Regatta Week", "Marblehead");
        SQLiteDatabase db = TestGuides.open(folder);
        // Dawn Swim was yesterday, so its 10-minute reminder falls in the past. It is still
        // counted among the two scheduled alarms, but it does not come back after the boot
        // broadcast.
        event(db, 31, "Dawn Swim", TODAY.minusDays(1), "07:00", "08:00", 0);
        event(db, 32, "Regatta Start", TODAY.plusDays(1), "10:00", "12:00", 0);
        db.close();
        TestGuides.download(5153, "ga.sched.regatta", "Regatta Week");

        ScheduleActivity schedule = openLink("gb://guide/5153/schedule", ScheduleActivity.class);
        select(day(schedule, TODAY.minusDays(1)), 0);
        chooseAction(day(schedule, TODAY.minusDays(1)), R.id.option1);
        chooseFromDialog(app.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
        ((ViewPager) schedule.findViewById(R.id.view_pager)).setCurrentItem(1);
        TestSupport.waitFor(() -> day(schedule, TODAY.plusDays(1)) != null);
        select(day(schedule, TODAY.plusDays(1)), 0);
        chooseAction(day(schedule, TODAY.plusDays(1)), R.id.option1);
        chooseFromDialog(app.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
        assertEquals(2, alarms().size());

        // alarms() is sorted by trigger time, so index 1 is the later Regatta Start alarm rather
        // than the past Dawn Swim one.
        ShadowAlarmManager.ScheduledAlarm regatta = alarms().get(1);
        // Sending the alarm's PendingIntent delivers it as the system would when the trigger time
        // is reached.
        regatta.operation.send();
        TestSupport.waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.REMINDER_TITLE), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Regatta Start", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is replayed as an EventActivity. The test then looks
        // for the session's name among all texts of that screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, tap).setup().get();
        assertTrue(texts(event.findViewById(R.id.list)).contains("Regatta Start"));

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every alarm is cancelled first, so any alarm that exists after the boot broadcast must
        // have been set again by the app.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, alarms().size());
        // setPackage limits the broadcast to this app's receivers. Only the future Regatta Start
        // alarm comes back, with the same trigger time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        TestSupport.waitFor(() -> alarms().size() == 1);
        assertEquals(regatta.triggerAtTime, alarms().get(0).triggerAtTime);
    }

    /** The page of one day, once its sessions are loaded. */
    private static ScheduleFragment day(ScheduleActivity activity, LocalDate date) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScheduleContainerFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof ScheduleFragment && date.equals(page.getArguments().getSerializable("date"))) {
                        ScheduleFragment day = (ScheduleFragment) page;
                        try {
                            // Each change reloads every page (Refresh), which hides the rows until they arrive;
                            // rows that arrive after a selection replace the checked ones.
                            TestSupport.waitFor(() -> day.getAdapter().getCount() > 0
                                && day.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE);
                        } catch (Exception e) {
                            // waitFor throws a checked exception, which is rethrown as an
                            // AssertionError so this helper needs no throws clause.
                            throw new AssertionError(e);
                        }
                        return day;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The session titles are collected from the adapter in display order.
     */
    private static List<String> titles(ScheduleAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getEventTitle());
        }
        return titles;
    }

    /** Long-presses the first row, then taps the others. */
    private static void select(ScheduleFragment day, int... positions) {
        ListView list = ((StickyListHeadersListView) day.getView().findViewById(R.id.list)).getWrappedList();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < positions.length; i++) {
            View row = adapter.getView(positions[i], null, list);
            if (i == 0) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, positions[i], adapter.getItemId(positions[i]));
            } else {
                list.performItemClick(row, positions[i], adapter.getItemId(positions[i]));
            }
        }
    }

    private static void chooseAction(ScheduleFragment day, int id) throws Exception {
        // The action mode exists only after a selection was made with select, so chooseAction must
        // come after it.
        assertNotNull(day.getActionMode());
        // The menu item is triggered by id; option1 adds and option2 removes. The trailing
        // waitFor(() -> true) is called once before the dialog or the list is checked.
        day.getActionMode().getMenu().performIdentifierAction(id, 0);
        TestSupport.waitFor(() -> true);
    }

    private List<String> alerts() {
        List<String> alerts = new ArrayList<String>();
        // This opens the app's "data" database read-only on a separate connection. The rows it
        // sees are therefore those already written by the app.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select eventid, alerttime from myalerts order by eventid", null);
        while (cursor.moveToNext()) {
            alerts.add(cursor.getString(0) + " " + cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return alerts;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The scheduled alarms are copied into a new list and sorted by trigger time ascending, so
        // callers can rely on index order.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
        alarms.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
        return alarms;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Collects the text of every TextView in the tree, each followed by '|'. A ListView is handled
     * before the ViewGroup branch: its rows are built from its adapter rather than read as child
     * views, so every row is included.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static void track(SQLiteDatabase db, long id, String name, String hex) {
        // Tracks are written with guideId 0. The hex colour is stored as text, for example
        // "#ff0000".
        db.execSQL("insert into guidebook_schedule (id, guideId, name, hexValue) values (?, 0, ?, ?)", new Object[] {id, name, hex});
    }

    private static void event(SQLiteDatabase db, long id, String name, LocalDate day, String start, String end, long track) {
        // The date and times are joined as "<day> HH:mm:00", for example "<day> 10:00:00". The
        // tracks column is "|1|" for track 1 and empty for track 0, and the description is "About
        // " plus the name.
        db.execSQL("insert into guidebook_event (id, guideId, name, startTime, endTime, allDay, rank, tracks, description, links,"
            + " allowAdd, allowRating, deleted) values (?, 0, ?, ?, ?, 0, 1, ?, 'About ' || ?, '[]', 1, 0, 0)",
            new Object[] {id, name, day + " " + start + ":00", day + " " + end + ":00", track == 0 ? "" : "|" + track + "|", name});
        // Track 0 means no track. Any other track also gets a row in the event-to-track join
        // table, which the track filter relies on.
        if (track != 0) {
            db.execSQL("insert into guidebook_event_scheduletrack (event_id, schedule_id) values (?, ?)", new Object[] {id, track});
        }
    }
}
