package com.sydato.android.app.guide;

import static com.sydato.android.TestGuides.openLink;
import static com.sydato.android.TestSupport.chooseFromDialog;
import static com.sydato.android.TestSupport.dataRows;
import static com.sydato.android.TestSupport.findInRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.app.guide.module.todo.TodoActivity;
import com.sydato.android.database.GuidebookDatabase;

import java.io.File;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Session and place details, the to-do list, ratings and sharing. */
@RunWith(RobolectricTestRunner.class)
public class GuideDetailsTest {
    /**
     * Computed once in UTC when the class loads, so the session inserted by guide always starts
     * and ends on the next UTC day.
     */
    private static final LocalDate TOMORROW = LocalDate.now(DateTimeZone.UTC).plusDays(1);

    /**
     * Application context, used for string and plural resources so the expected labels match the
     * UI's locale.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process to the app: forget the app database handle of an earlier test.
        GuidebookDatabase.resetDb();
    }

    @Test
    public void eventDetailsShowDescriptionLocationTracksAndLinks() throws Exception {
        guide(5161, "ga.details.wharf", "Wharf Fest");

        EventActivity event = openLink("gb://guide/5161/event/41?title=Session", EventActivity.class);
        // texts flattens every adapter row into one '|'-separated string, so each contains check
        // is a substring test against the whole list.
        String shown = texts(event.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Rigging Clinic|"));
        assertTrue(shown, shown.contains("Net Loft|"));
        assertTrue(shown, shown.contains("Workshops|"));
        // The order is the order of the event's links JSON: category title, then each link's title
        // and label, as in the guide insert.
        assertTrue(shown, shown.contains("Speakers|Captain Ahab|Booth 7|Sail Loft|Hall B|"));
        // The description is a WebView, so its HTML is read from the shadow's last
        // loadDataWithBaseURL call, not from a TextView.
        ShadowWebView description = shadowOf((android.webkit.WebView) findInRows(event.findViewById(R.id.list), R.id.webview));
        assertTrue(description.getLastLoadDataWithBaseURL().data.contains("Learn <b>rigging</b>"));

        click(row(event, R.id.linkContainer), "Sail Loft");
        Intent link = shadowOf(event).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(52, link.getIntExtra("id", 0));

        // The action row's label tells whether the session is on the user's schedule: EVENT_ADD
        // when it is off, EVENT_REMOVE when it is on.
        TextView action = (TextView) event.findViewById(R.id.action).findViewById(R.id.text);
        assertEquals(app.getString(R.string.EVENT_ADD), action.getText().toString());
        event.findViewById(R.id.action).performClick();
        // Cancelling the reminder dialog must leave the label as it was, and adds no alert row.
        chooseFromDialog(app.getString(R.string.CANCEL));
        assertEquals(app.getString(R.string.EVENT_ADD), action.getText().toString());
        event.findViewById(R.id.action).performClick();
        // The option is matched by its shown text; 30 both picks the plural form and fills the
        // minutes placeholder.
        chooseFromDialog(app.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));
        // The test waits for the label to flip before it queries myalerts, so the check sees the
        // stored alert.
        TestSupport.waitFor(() -> app.getString(R.string.EVENT_REMOVE).equals(action.getText().toString()));
        assertEquals("[41 30]", dataRows("select eventid, alerttime from myalerts"));
        // A second tap removes the session without any dialog, and the alert row goes with it.
        event.findViewById(R.id.action).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.EVENT_ADD).equals(action.getText().toString()));
        assertEquals("[]", dataRows("select eventid, alerttime from myalerts"));
    }

    @Test
    public void placeAndGeneralInfoDetailsAddToTodoList() throws Exception {
        guide(5162, "ga.details.pier", "Pier Market");

        // The info link opens PoiActivity for the guide itself; the guide name and the inserted
        // venue name should both show.
        FragmentActivity info = openLink("gb://guide/5162/info", PoiActivity.class);
        String shown = texts(info.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Pier Market|"));
        assertTrue(shown, shown.contains("Fish Pier|"));

        FragmentActivity poi = openLink("gb://guide/5162/poi/51", PoiActivity.class);
        shown = texts(poi.findViewById(R.id.list));
        assertTrue(shown, shown.contains("Captain Ahab|Booth 7|"));
        TextView action = (TextView) poi.findViewById(R.id.action).findViewById(R.id.text);
        assertEquals(app.getString(R.string.INFO_TODO), action.getText().toString());
        poi.findViewById(R.id.action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The to-do dialog opens with a suggested title built from the place name.
        assertEquals("Visit Captain Ahab", ((EditText) dialog.findViewById(R.id.title)).getText().toString());
        // The negative button must not create a task.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("[]", dataRows("select name from tasks"));
        poi.findViewById(R.id.action).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("Meet Captain Ahab");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.INFO_REMOVE).equals(action.getText().toString()));
        // The task records the guide's product ident, the edited title, and the attached place's
        // type, id 51 and name.
        assertEquals("[ga.details.pier Meet Captain Ahab exhibitor 51 Captain Ahab]",
            dataRows("select prodident, name, attach_type, attach_id, attach_text from tasks"));

        FragmentActivity todo = openLink("gb://guide/5162/task", TodoActivity.class);
        ListView list = (ListView) todo.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meet Captain Ahab", ((TextView) row.findViewById(R.id.todoTitle)).getText().toString());
        row.performClick();
        Intent details = shadowOf(todo).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), details.getComponent().getClassName());
        // The extra is compared through String.valueOf, so the test passes whatever numeric type
        // the id is stored as.
        assertEquals("51", String.valueOf(details.getExtras().get("id")));
    }

    @Test
    public void todoListAddsTicksAndClearsTasks() throws Exception {
        guide(5163, "ga.details.dock", "Dock Market");

        FragmentActivity todo = openLink("gb://guide/5163/task?title=My%20list", TodoActivity.class);
        // The empty view shows before any task exists.
        assertEquals(View.VISIBLE, todo.findViewById(android.R.id.empty).getVisibility());
        addTask(todo, "Buy rope", DialogInterface.BUTTON_POSITIVE);
        // "Oops" is dismissed with the negative button, so only two of the three tasks are stored.
        addTask(todo, "Oops", DialogInterface.BUTTON_NEGATIVE);
        addTask(todo, "Book a boat", DialogInterface.BUTTON_POSITIVE);
        ListView list = (ListView) todo.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        View rope = list.getAdapter().getView(0, null, list);
        assertEquals("Buy rope", ((TextView) rope.findViewById(R.id.todoTitle)).getText().toString());
        // The overlay on the row's radio button is what takes the tap; it sets status to 1 for
        // "Buy rope" only.
        rope.findViewById(R.id.radioButtonOverlay).performClick();
        assertEquals("[Buy rope 1, Book a boat 0]", dataRows("select name, status from tasks order by _id"));
        // The menu id is spelled as the resource defines it; this action deletes only tasks whose
        // status is 1.
        todo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.clear_compelted_todo));
        assertEquals("[Book a boat 0]", dataRows("select name, status from tasks order by _id"));
        // The list is looked up again after clearing; its adapter must show the single remaining
        // task.
        assertEquals(1, ((ListView) todo.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void rateEventPlaceAndGuideThroughTheServer() throws Exception {
        guide(5164, "ga.details.quay", "Quay Market");

        FragmentActivity event = openLink("gb://guide/5164/event/41", EventActivity.class);
        // rate returns the popup text from before the vote, so each assertion checks the effect of
        // the previous vote.
        assertEquals(rating(0f, 0), rate(event, 4));
        // After a second vote the count is still 1 and the average is the new value: a user's
        // later vote replaces the earlier one.
        assertEquals(rating(4f, 1), rate(event, 2));
        assertEquals(rating(2f, 1), ratingText(event));

        FragmentActivity poi = openLink("gb://guide/5164/poi/51", PoiActivity.class);
        assertEquals(rating(0f, 0), rate(poi, 5));
        // A new PoiActivity still shows the vote, so the rating outlives the screen that sent it.
        FragmentActivity reopened = openLink("gb://guide/5164/poi/51", PoiActivity.class);
        assertEquals(rating(5f, 1), ratingText(reopened));

        FragmentActivity info = openLink("gb://guide/5164/info", PoiActivity.class);
        assertEquals(rating(0f, 0), rate(info, 3));

        // Place 52 was inserted with allowRating 0, so no row holds a rate view and findInRows
        // gives null.
        FragmentActivity quiet = openLink("gb://guide/5164/poi/52", PoiActivity.class);
        assertEquals(null, findInRows(quiet.findViewById(R.id.list), R.id.rate));
    }

    @Test
    public void shareGuideItemAlbumAndMapCarryTheirLinks() throws Exception {
        guide(5165, "ga.details.cove", "Cove Fair");

        FragmentActivity event = openLink("gb://guide/5165/event/41", EventActivity.class);
        event.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.share));
        // The started activity is a chooser; the real ACTION_SEND intent is the one it carries in
        // EXTRA_INTENT.
        Intent shared = (Intent) shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).contains("Rigging Clinic"));
        // Shared links point at the local server on port 8723 and end in the item's path with a
        // trailing slash.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8723/guide/5165/event/41/"));

        // Sharing the guide from an event screen gives the guide's link and name, not the
        // session's.
        event.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.share_guide));
        shared = (Intent) shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8723/guide/5165/"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Cove Fair"));

        FragmentActivity album = openLink("gb://guide/5165/album?album=3", com.sydato.android.app.guide.module.photo.AlbumActivity.class);
        album.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.share));
        shared = (Intent) shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8723/guide/5165/album/3"));

        FragmentActivity map = openLink("gb://guide/5165/map/91", com.sydato.android.app.guide.module.map.MapActivity.class);
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.share));
        shared = (Intent) shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject comes from the name of map 91 in guidebook_map.
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).contains("Harbour Map"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8723/guide/5165/map/91/"));

        FragmentActivity info = openLink("gb://guide/5165/info", PoiActivity.class);
        // The info menu is inflated into a RoboMenu so the test can look up which items exist at
        // all.
        org.robolectric.fakes.RoboMenu infoMenu = new org.robolectric.fakes.RoboMenu(info);
        info.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, infoMenu);
        assertEquals(null, infoMenu.findItem(R.id.share));
        assertTrue(infoMenu.findItem(R.id.share_guide) != null);
    }

    /** A guide with one session, two places and a venue, downloaded from the server replacement. */
    private static void guide(int id, String pi, String name) throws Exception {
        // TestGuides.create gives the guide's folder, and the rows below go into the database
        // opened from it.
        File folder = TestGuides.create(id, pi, name, "Gloucester");
        SQLiteDatabase db = TestGuides.open(folder);
        db.execSQL("insert into guidebook_venue (id, name, latitude, longitude) values (1, 'Fish Pier', 42.6, -70.6)");
        // Schedule 1 is the "Workshops" track; the event's tracks field '|1|' and the
        // scheduletrack row both tie event 41 to it.
        db.execSQL("insert into guidebook_schedule (id, guideId, name, hexValue) values (1, ?, 'Workshops', '#3366ff')", new Object[] {id});
        // Start and end are built from TOMORROW; the links JSON points at places 51 and 52 of this
        // guide, which the tests open and click.
        db.execSQL("insert into guidebook_event (id, guideId, name, startTime, endTime, allDay, rank, tracks, description, links, allowAdd,"
            + " allowRating, deleted) values (41, ?, 'Rigging Clinic', ?, ?, 0, 1, '|1|', '<p>Learn <b>rigging</b></p>', ?, 1, 1, 0)",
            new Object[] {id, TOMORROW + " 10:00:00", TOMORROW + " 11:30:00",
                "[{\"categoryTitle\": \"Speakers\", \"links\": [{\"image\": \"\", \"title\": \"Captain Ahab\", \"label\": \"Booth 7\","
                + " \"gb_url\": \"gb://guide/" + id + "/poi/51\"}, {\"image\": \"\", \"title\": \"Sail Loft\", \"label\": \"Hall B\","
                + " \"gb_url\": \"gb://guide/" + id + "/poi/52\"}]}]"});
        db.execSQL("insert into guidebook_event_scheduletrack (event_id, schedule_id) values (41, 1)");
        // Location 61 is joined to the event in the next insert, which is why "Net Loft" shows in
        // the event details.
        db.execSQL("insert into guidebook_location (id, name, locType, latitude, longitude) values (61, 'Net Loft', 'gmaps', 42.6, -70.6)");
        db.execSQL("insert into guidebook_event_location (event_id, location_id) values (41, 61)");
        db.execSQL("insert into guidebook_poi (id, guideId, name, label, categories, rank, description, links, allowAdd, allowRating, deleted)"
            + " values (51, ?, 'Captain Ahab', 'Booth 7', '', 1, 'Sea stories', '[]', 1, 1, 0)", new Object[] {id});
        // Place 52 has allowRating 0, unlike place 51; the rating test depends on this difference.
        db.execSQL("insert into guidebook_poi (id, guideId, name, label, categories, rank, description, links, allowAdd, allowRating, deleted)"
            + " values (52, ?, 'Sail Loft', 'Hall B', '', 2, 'Sails', '[]', 1, 0, 0)", new Object[] {id});
        db.execSQL("insert into guidebook_map (id, name, image) values (91, 'Harbour Map', 'logo.png')");
        db.execSQL("insert into guidebook_menuitem (id, name, image, parent_id, rank, purpose, url) values (1, 'Maps', '', '', 1, 'Maps', ?)",
            new Object[] {"gb://guide/" + id + "/maps"});
        // The database is closed before TestGuides.download, so no handle from this helper stays
        // open during the download.
        db.close();
        TestGuides.download(id, pi, name);
    }

    private void addTask(FragmentActivity todo, String name, int button) throws Exception {
        // A new task is started from the options menu, the same path a user takes.
        todo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.add_new_todo));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(name);
        dialog.getButton(button).performClick();
        // Waiting until the dialog closes makes the next getLatestDialog call return a fresh
        // dialog.
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    /** Taps the star row, then one star of the rating popup; gives the popup's text before the tap. */
    private String rate(FragmentActivity activity, int stars) throws Exception {
        // The text is read first so the wait below can tell when the vote has been applied.
        String before = ratingText(activity);
        View row = row(activity, R.id.rate);
        row.findViewById(R.id.rate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The array maps stars 1 to 5 onto indexes 0 to 4; any other count throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        popup.getContentView().findViewById(ids[stars - 1]).performClick();
        // The wait ends only when the popup text differs from before, e.g. "0 ratings" turning
        // into one vote of 4.
        TestSupport.waitFor(() -> !before.equals(ratingText(activity)));
        return before;
    }

    private String ratingText(FragmentActivity activity) {
        View row = row(activity, R.id.rate);
        // The popup is opened just to read it and is dismissed again, so the next
        // getLatestPopupWindow call sees a new popup.
        row.findViewById(R.id.rate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String text = ((TextView) popup.getContentView().findViewById(R.id.currentRating)).getText().toString();
        popup.dismiss();
        return text;
    }

    private String rating(float average, int count) {
        // count both selects the plural form and fills the format with average, e.g. rating(4f, 1)
        // for one vote of four.
        return app.getResources().getQuantityString(R.plurals.EVENT_CURRENT_RATING, count, average, count);
    }

    /** The details row that holds the view with this id. */
    private static View row(FragmentActivity activity, int id) {
        // Each row is built fresh through getView with no recycled view, so rows that are not on
        // screen are searched too.
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        // With no matching row the helper fails the test instead of returning null.
        throw new AssertionError("no row with " + id);
    }

    /**
     * Depth-first search that clicks every TextView whose text equals title, not just the first
     * match.
     */
    private static void click(View parent, String title) {
        if (parent instanceof TextView && title.equals(((TextView) parent).getText().toString())) {
            View clickable = parent;
            // The matching TextView may have no listener of its own, so the helper climbs to the
            // nearest ancestor that has one and clicks that.
            while (!clickable.hasOnClickListeners()) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
        } else if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                click(((ViewGroup) parent).getChildAt(i), title);
            }
        }
    }

    /** The visible texts of a list's rows (or a view), each followed by '|'. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('|');
        }
        // ListView children come from the adapter, so every row is included even if it is not laid
        // out.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
