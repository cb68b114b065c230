package com.sydato.android.app.guide;

import static com.sydato.android.TestGuides.openLink;
import static com.sydato.android.TestSupport.dataRows;
import static com.sydato.android.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.guide.module.calendar.CalendarActivity;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.app.guide.module.message.InboxActivity;
import com.sydato.android.app.guide.module.message.MessageActivity;
import com.sydato.android.app.guide.module.rss.RssActivity;
import com.sydato.android.app.guide.module.schedule.ScheduleActivity;
import com.sydato.android.app.guide.module.todo.TodoActivity;
import com.sydato.android.app.guide.module.web.WebActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.MysSyncActivity;
import com.sydato.android.guide.SearchableActivity;
import com.sydato.android.pdf.OpenPdfActivity;
import com.sydato.android.xml.types.GBObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Search, My Planner sync, web page, messages, calendar, RSS feed and PDF (from the guide's drawer) modules. */
@RunWith(RobolectricTestRunner.class)
public class GuideModulesTest {
    /**
     * This is computed once in UTC. The guide helper puts Rope Lab on the day before it (today)
     * and Knot Lab on it, which gives the calendar exactly two days.
     */
    private static final LocalDate TOMORROW = LocalDate.now(DateTimeZone.UTC).plusDays(1);

    private Context app;

    @Before
    public void setUp() {
        // This is the application context, used to read strings and plurals and to reach system
        // services such as AlarmManager.
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process to the app: forget the app database handle of an earlier test.
        GuidebookDatabase.resetDb();
    }

    /**
     * Search is opened from the options menu of the task screen. The intent that screen starts is
     * then used to build SearchableActivity, so the search activity gets the same extras the app
     * would pass.
     */
    @Test
    public void searchInsideGuideFindsEventsAndPlaces() throws Exception {
        guide(5171, "ga.mod.search", "Search Fair", false);
        Activity todo = openLink("gb://guide/5171/task", TodoActivity.class);
        todo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.search));
        Intent intent = shadowOf(todo).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), intent.getComponent().getClassName());
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        EditText bar = (EditText) search.findViewById(R.id.searchBar);
        TextView empty = (TextView) search.getListView().getEmptyView();

        // Each change of the search bar text starts a new search. The adapter is replaced or
        // refilled later, so the count is polled rather than read at once.
        bar.setText("rope");
        TestSupport.waitFor(() -> search.getListView().getAdapter() != null && search.getListView().getAdapter().getCount() == 2);
        // Results are printed as "type name". The expected order puts the event before the place.
        assertEquals("[event Rope Lab, poi Rope Maker]", results(search).toString());
        bar.setText("zzz");
        // A query with no match leaves the list empty and the empty view shows the no-results
        // text. An empty query instead brings back the start prompt.
        TestSupport.waitFor(() -> search.getListView().getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.GUIDE_DOWNLOAD_NO_RESULTS), empty.getText().toString());
        bar.setText("");
        TestSupport.waitFor(() -> app.getString(R.string.SEARCH_START).equals(empty.getText().toString()));

        // The capitalised query finds the same two items as the lower-case one, and they come in
        // the same order.
        bar.setText("Rope");
        TestSupport.waitFor(() -> search.getListView().getAdapter().getCount() == 2);
        ListView list = search.getListView();
        // Position 1 is Rope Maker, given the order asserted above. Clicking it opens PoiActivity
        // with that place's id passed as the string "82".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("82", details.getStringExtra("id"));
    }

    @Test
    public void myPlannerSyncsFromTheServer() throws Exception {
        // The last argument is true, so the guide gets the mysSyncing option that turns planner
        // sync on.
        guide(5172, "ga.mod.planner", "Planner Fair", true);
        // The test server is seeded with one address's planner: two events and one place. Only
        // that address can sync successfully.
        post("/service/v2/guides/ga.mod.planner/mys/?email=ishmael%40example.com",
            "[{\"type\": \"event\", \"objects\": [{\"id\": 71}, {\"id\": 72}]}, {\"type\": \"poi\", \"objects\": [{\"id\": 81}]}]");
        Activity todo = openLink("gb://guide/5172/task", TodoActivity.class);

        // An address with nothing stored on the server ends in the failure toast, and myalerts_mys
        // stays empty.
        sync(todo, "nobody@example.com", app.getString(R.string.EVENT_REMINDER_NONE));
        assertEquals(app.getString(R.string.MYS_SYNC_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", dataRows("select eventid from myalerts_mys"));

        // The reminder is picked by its displayed label. For 15 this is the EVENT_REMINDER_MINUTES
        // plural, so the label depends on how that plural is formatted.
        MysSyncActivity sync = sync(todo, "ishmael@example.com", app.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
        assertEquals(app.getString(R.string.MYS_SYNC_SUCCESSFUL), ShadowToast.getTextOfLatestToast());
        assertEquals(MysSyncActivity.SUCCEEDED, shadowOf(sync).getResultCode());
        // Only event ids come from the server. The titles come from the guide's own event rows,
        // and alerttime holds the chosen 15 minutes.
        assertEquals("[71 Rope Lab 15, 72 Knot Lab 15]", dataRows("select eventid, eventtitle, alerttime from myalerts_mys order by eventid"));
        // The place arrives as "poi" but is stored as a task whose attach_type is "exhibitor" and
        // whose attach_text is the place's name from the guide.
        assertEquals("[exhibitor 81 Anchor Works]", dataRows("select attach_type, attach_id, attach_text from tasks_mys"));
        // Two alarms are expected, one for each synced event. The place adds none.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // A fresh task screen lists exactly one row, which is the task added for place 81.
        Activity list = openLink("gb://guide/5172/task", TodoActivity.class);
        ListView tasks = (ListView) list.findViewById(android.R.id.list);
        assertEquals(1, tasks.getAdapter().getCount());
    }

    @Test
    public void webPageModuleShowsBundleAndServerPages() throws Exception {
        guide(5173, "ga.mod.web", "Web Fair", false);
        // A bare file name as dataSource is resolved into the guide's downloaded bundle. The page
        // is then read back from the file URL the WebView last loaded.
        WebActivity about = openLink("gb://guide/5173/web?dataSource=about.html&title=About", WebActivity.class);
        WebView web = (WebView) about.findViewById(R.id.webviewDisplay);
        File page = new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file://"));
        assertEquals("<html><body>About the fair</body></html>", new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8"));

        // A full http address is loaded unchanged. This one points at the copy of about.html that
        // the test server serves from the bundle.
        String served = TestSupport.server().getBaseUrl() + "/guides/ga.mod.web/bundle/files/about.html";
        WebActivity online = openLink("gb://guide/5173/web?dataSource=" + Uri.encode(served), WebActivity.class);
        WebView onlineWeb = (WebView) online.findViewById(R.id.webviewDisplay);
        assertEquals(served, shadowOf(onlineWeb).getLastLoadedUrl());

        ShadowWebView shadow = shadowOf(onlineWeb);
        // A mailto link is handled by the client (the call returns true) and starts an activity
        // whose data is that same mailto URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(onlineWeb, "mailto:info@example.com"));
        assertEquals(Uri.parse("mailto:info@example.com"), shadowOf(online).getNextStartedActivity().getData());
        // The http+new scheme is handled by opening a new WebActivity. Its dataSource is the same
        // address with the scheme turned into plain http.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(onlineWeb, "http+new://127.0.0.1:8723/terms"));
        Intent next = shadowOf(online).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8723/terms", next.getStringExtra("dataSource"));
    }

    @Test
    public void inboxListsMessagesFromTheServerAndOpensOne() throws Exception {
        guide(5174, "ga.mod.inbox", "Inbox Fair", false);
        // Both messages are posted to inbox 5 on the server before the inbox screen exists. The
        // screen must therefore fetch them when it loads.
        post("/service/v2/guides/ga.mod.inbox/inbox/5/", "{\"title\": \"Welcome\", \"body\": \"Hello <b>sailors</b>\"}");
        post("/service/v2/guides/ga.mod.inbox/inbox/5/", "{\"title\": \"Room change\", \"body\": \"Knot Lab moves to Hall B\"}");

        Activity inbox = openLink("gb://guide/5174/inbox/5?title=News", InboxActivity.class);
        ListView list = (ListView) inbox.findViewById(android.R.id.list);
        // The server's order is not asserted. The titles are collected from the row views, and the
        // tap target is found by looking up "Welcome" in that list.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("Welcome") && titles.contains("Room change"));
        int welcome = titles.indexOf("Welcome");
        shadowOf(list).performItemClick(welcome);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // MessageActivity is built from the intent the inbox started, so it only sees the extras
        // the inbox put into that intent.
        Activity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals("Welcome", ((TextView) message.findViewById(R.id.title)).getText().toString());
        // The message body contains markup, but the text view shows only its plain text: "Hello
        // <b>sailors</b>" appears as "Hello sailors".
        assertEquals("Hello sailors", ((TextView) message.findViewById(R.id.text)).getText().toString());

        // Nothing was posted to inbox 6, so this screen must end up showing its empty view.
        Activity other = openLink("gb://guide/5174/inbox/6", InboxActivity.class);
        TestSupport.waitFor(() -> true);
        ListView none = (ListView) other.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, other.findViewById(android.R.id.empty).getVisibility());
        // Either no adapter or an adapter with zero rows counts as an empty inbox.
        assertTrue(none.getAdapter() == null || none.getAdapter().getCount() == 0);
    }

    @Test
    public void calendarListsDaysAndOpensTheScheduleOnOne() throws Exception {
        guide(5175, "ga.mod.calendar", "Calendar Fair", false);
        Activity calendar = openLink("gb://guide/5175/calendar", CalendarActivity.class);
        ListView days = (ListView) calendar.findViewById(android.R.id.list);
        // There are two rows because the guide's events fall on two days: today (Rope Lab) and
        // tomorrow (Knot Lab).
        assertEquals(2, days.getAdapter().getCount());
        // Tapping the second day opens ScheduleActivity with its pager already on page 1, the
        // matching day.
        shadowOf(days).performItemClick(1);
        Intent next = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), next.getComponent().getClassName());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, next).setup().get();
        TestSupport.waitFor(() -> true);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) schedule.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        // The guide defines no track 9 and its events have empty tracks, so the calendar has no
        // days and shows its empty view.
        Activity keynotes = openLink("gb://guide/5175/calendar?track=9", CalendarActivity.class);
        assertEquals(0, ((ListView) keynotes.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, keynotes.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void rssFeedListsItemsFromTheServer() throws Exception {
        guide(5176, "ga.mod.rss", "Feed Fair", false);
        // The feed is news.xml from the guide bundle, served by the test server. It has two items,
        // and only the first has a description and a date.
        String feed = TestSupport.server().getBaseUrl() + "/guides/ga.mod.rss/bundle/files/news.xml";
        Activity rss = openLink("gb://guide/5176/rss?dataSource=" + Uri.encode(feed), RssActivity.class);
        ListView list = (ListView) rss.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Boats arrive", ((TextView) first.findViewById(R.id.title)).getText().toString());
        shadowOf(list).performItemClick(0);
        // Tapping an item starts an activity whose dataSource is that item's link.
        assertEquals("http://news.example.com/boats", shadowOf(rss).getNextStartedActivity().getStringExtra("dataSource"));

        // Appending ".old" names a file that was never written. Loading it fails, and the empty
        // view then shows the RSS_FAILED text.
        Activity missing = openLink("gb://guide/5176/rss?dataSource=" + Uri.encode(feed + ".old"), RssActivity.class);
        TextView empty = (TextView) missing.findViewById(android.R.id.empty);
        TestSupport.waitFor(() -> app.getString(R.string.RSS_FAILED).equals(empty.getText().toString()));
    }

    @Test
    public void pdfLinkOpensTheDocument() throws Exception {
        guide(5177, "ga.mod.pdf", "Pdf Fair", false);
        ContainerActivity guide = TestGuides.openGuide(5177);
        // Harbour map is the drawer row the guide helper adds, and its link holds the relative
        // path docs/map.pdf.
        TestGuides.tapMenu(guide, "Harbour map");
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(OpenPdfActivity.class.getName(), intent.getComponent().getClassName());
        // For a bundle path, OpenPdfActivity starts an ACTION_VIEW intent for application/pdf on
        // the downloaded local file and then finishes itself.
        OpenPdfActivity pdf = Robolectric.buildActivity(OpenPdfActivity.class, intent).setup().get();
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().getPath().endsWith("/docs/map.pdf"));
        assertTrue(new File(view.getData().getPath()).isFile());
        assertTrue(pdf.isFinishing());

        // A full server address is passed on as the view intent's data unchanged, without
        // resolving it to a local file.
        String online = TestSupport.server().getBaseUrl() + "/guides/ga.mod.pdf/bundle/files/docs/map.pdf";
        pdf = Robolectric.buildActivity(OpenPdfActivity.class, UriLauncher.getIntent("gb://guide/5177/pdf?dataSource=" + Uri.encode(online), app)).setup().get();
        assertEquals(Uri.parse(online), shadowOf(pdf).getNextStartedActivity().getData());

        // With checkActivities(true), Robolectric throws when a started intent matches no
        // activity. Since no PDF viewer is known, the start fails and OpenPdfActivity shows
        // PDF_NO_VIEWER.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pdf = Robolectric.buildActivity(OpenPdfActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.PDF_NO_VIEWER), ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.isFinishing());
    }

    /** A guide with two sessions and two places, a web page, a feed and a PDF in its bundle. */
    private static void guide(int id, String pi, String name, boolean planner) throws Exception {
        File folder = TestGuides.create(id, pi, name, "Newport");
        SQLiteDatabase db = TestGuides.open(folder);
        // This option row is written only for the planner test. The other guides leave planner
        // sync off.
        if (planner) {
            db.execSQL("insert into guidebook_options values ('mysSyncing', 'true')");
        }
        db.execSQL("insert into guidebook_venue (id, name, latitude, longitude) values (1, 'Long Wharf', 41.5, -71.3)");
        // The drawer link names a path relative to the bundle folder. The docs/map.pdf file
        // written further down is what it resolves to.
        TestGuides.menuItem(db, 1, "Harbour map", "", 1, null, "gb://guide/" + id + "/pdf?dataSource=docs/map.pdf");
        // The start and end times are built as "yyyy-MM-dd HH:mm:ss" text. For example, today's
        // date followed by " 10:00:00" puts Rope Lab at 10:00 today in UTC.
        db.execSQL("insert into guidebook_event (id, guideId, name, startTime, endTime, allDay, rank, tracks, description, links, allowAdd,"
            + " allowRating, deleted) values (71, ?, 'Rope Lab', ?, ?, 0, 1, '', 'Ropes', '[]', 1, 0, 0)",
            new Object[] {id, TOMORROW.minusDays(1) + " 10:00:00", TOMORROW.minusDays(1) + " 11:00:00"});
        db.execSQL("insert into guidebook_event (id, guideId, name, startTime, endTime, allDay, rank, tracks, description, links, allowAdd,"
            + " allowRating, deleted) values (72, ?, 'Knot Lab', ?, ?, 0, 1, '', 'Knots', '[]', 1, 0, 0)",
            new Object[] {id, TOMORROW + " 10:00:00", TOMORROW + " 11:00:00"});
        // Place 81 (Anchor Works) has rank 1 and place 82 (Rope Maker) has rank 2. Only Rope Maker
        // contains "rope" in its name.
        db.execSQL("insert into guidebook_poi (id, guideId, name, label, categories, rank, description, links, allowAdd, allowRating, deleted)"
            + " values (81, ?, 'Anchor Works', 'Booth 1', '', 1, 'Anchors', '[]', 1, 0, 0)", new Object[] {id});
        db.execSQL("insert into guidebook_poi (id, guideId, name, label, categories, rank, description, links, allowAdd, allowRating, deleted)"
            + " values (82, ?, 'Rope Maker', 'Booth 2', '', 2, 'Ropes', '[]', 1, 0, 0)", new Object[] {id});
        db.close();
        // These files sit in the guide folder next to the database. The web and RSS tests reach
        // them through the bundle or the server.
        write(new File(folder, "about.html"), "<html><body>About the fair</body></html>");
        // The second item has no description and no date, so the feed list must cope with items
        // that have only a title and a link.
        write(new File(folder, "news.xml"), "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
            + "<item><title>Boats arrive</title><link>http://news.example.com/boats</link><description>The &lt;b&gt;fleet&lt;/b&gt; is in</description>"
            + "<pubDate>Tue, 15 Dec 2026 08:00:00 GMT</pubDate></item>"
            + "<item><title>Tide tables</title><link>http://news.example.com/tides</link></item></channel></rss>");
        new File(folder, "docs").mkdirs();
        // Only a PDF header and trailer are written. The tests check that the file exists, never
        // that it can be shown.
        write(new File(folder, "docs/map.pdf"), "%PDF-1.4\n%%EOF\n");
        TestGuides.download(id, pi, name);
    }

    /** From a guide screen's "Sync my planner" item: type the e-mail, tap Sync and pick a reminder. */
    private MysSyncActivity sync(Activity from, String email, String reminder) throws Exception {
        // Sync is reached through the options item R.id.sync. The intent that item starts is then
        // used to build MysSyncActivity.
        from.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.sync));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MysSyncActivity.class.getName(), intent.getComponent().getClassName());
        MysSyncActivity sync = Robolectric.buildActivity(MysSyncActivity.class, intent).setup().get();
        ((EditText) sync.findViewById(R.id.email)).setText(email);
        // Tapping Sync opens a dialog listing the reminder choices. The loop finds the row whose
        // text equals the wanted label. If no row matches, position stays -1, and if several
        // match, the last one wins.
        sync.findViewById(R.id.sync).performClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (reminder.equals(menu.getAdapter().getItem(i).toString())) {
                position = i;
            }
        }
        shadowOf(menu).performItemClick(position);
        // The sync activity finishes on failure as well as on success, so this wait returns in
        // both cases. The caller tells them apart by the toast.
        TestSupport.waitFor(() -> sync.isFinishing());
        return sync;
    }

    /**
     * Each search result is read from the adapter as a GBObject and printed as its type followed
     * by its name, in list order.
     */
    private static List<String> results(SearchableActivity search) {
        List<String> results = new ArrayList<String>();
        for (int i = 0; i < search.getListView().getAdapter().getCount(); i++) {
            GBObject found = (GBObject) search.getListView().getAdapter().getItem(i);
            results.add(found.getType() + " " + found.getName());
        }
        return results;
    }

    /**
     * Seeds the test server with a JSON body at the given path and requires an HTTP 200. The
     * response stream is then closed, which completes the exchange before the screen under test
     * asks for the same data.
     */
    private static void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.server().getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
