/*
 * Robolectric tests that build a guide's SQLite file through TestGuides, write its drawer rows,
 * register it with download and then open it in a ContainerActivity. The drawer is driven by
 * tapping entries by name. After each tap the tests check two things: which rows the drawer lists,
 * and which fragment sits in R.id.container. The first test walks the top level, two folders and
 * an entry whose module the app does not know. The second test covers links that start a separate
 * activity and checks that the container and title stay as they were.
 */
package com.sydato.android.app.guide;

import static com.sydato.android.TestGuides.menuItem;
import static com.sydato.android.TestGuides.menuNames;
import static com.sydato.android.TestGuides.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.guide.module.calendar.CalendarFragment;
import com.sydato.android.app.guide.module.details.ui.PoiFragment;
import com.sydato.android.app.guide.module.message.InboxFragment;
import com.sydato.android.app.guide.module.message.MessageActivity;
import com.sydato.android.app.guide.module.rss.RssFragment;
import com.sydato.android.app.guide.module.web.WebFragment;
import com.sydato.android.app.guide.module.schedule.ScheduleContainerFragment;
import com.sydato.android.app.guide.module.todo.TodoFragment;
import com.sydato.android.guide.GmapsActivity;
import com.sydato.android.pdf.OpenPdfActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open a guide and move through its drawer menu and folders to its modules, in place or on their own screens. */
@RunWith(RobolectricTestRunner.class)
public class GuideDrawerTest {

    /**
     * Each row is written with menuItem in the order (id, name, parent id, position, an extra
     * text, link). A parent of "" puts the row at top level. A parent such as "2" makes it a child
     * of row 2.
     */
    @Test
    public void drawerListsItemsAndFoldersAndOpensModules() throws Exception {
        // The guide id given here is reused in every link and in download and openGuide, so all of
        // them must agree.
        File folder = TestGuides.create(5141, "ga.drawer.mill", "Mill Days", "Lowell");
        SQLiteDatabase db = TestGuides.open(folder);
        // When the guide opens, the container is expected to hold a PoiFragment, and this is the
        // only top-level row with an info link.
        menuItem(db, 1, "Welcome", "", 1, "General Info", "gb://guide/5141/info");
        // A null link together with children whose parent is "2" makes this row open as a folder
        // rather than a module.
        menuItem(db, 2, "Program", "", 2, null, null);
        menuItem(db, 3, "Sessions", "2", 1, null, "gb://guide/5141/schedule");
        // This row uses the same schedule module as Sessions, but its query restricts it to
        // sessions that have an alert.
        menuItem(db, 4, "My Agenda", "2", 2, null, "gb://guide/5141/schedule?filterMode=has_alert");
        menuItem(db, 5, "Checklist", "", 3, null, "gb://guide/5141/task");
        // The module name here matches nothing, so tapping it must leave the current fragment in
        // place and start nothing.
        menuItem(db, 6, "Coming soon", "", 4, null, "gb://guide/5141/nosuchmodule");
        // An empty link, like a null one, still opens as a folder, because rows 8 to 11 name this
        // row as their parent.
        menuItem(db, 7, "More", "", 5, null, "");
        menuItem(db, 8, "News", "7", 1, null, "gb://guide/5141/inbox/5");
        menuItem(db, 9, "Days", "7", 2, null, "gb://guide/5141/calendar");
        menuItem(db, 10, "About", "7", 3, null, "gb://guide/5141/web?dataSource=logo.png");
        menuItem(db, 11, "Feed", "7", 4, null, "gb://guide/5141/rss?dataSource=http%3A%2F%2F127.0.0.1%3A8723%2Fnone.xml");
        db.execSQL("insert into guidebook_venue (id, name, latitude, longitude) values (1, 'Boott Mill', 42.6, -71.3)");
        // The handle is closed before download registers the guide, so all rows are written before
        // the app reads the file.
        db.close();
        TestGuides.download(5141, "ga.drawer.mill", "Mill Days");

        ContainerActivity guide = TestGuides.openGuide(5141);
        // Only rows with an empty parent are listed, in position order 1 to 5. Child rows stay
        // hidden until their folder is tapped.
        assertEquals("[Welcome, Program, Checklist, Coming soon, More]", menuNames(guide).toString());
        assertTrue(shown(guide) instanceof PoiFragment);

        // Tapping a folder swaps the list for that folder's own row followed by its children in
        // position order.
        tapMenu(guide, "Program");
        assertEquals("[Program, Sessions, My Agenda]", menuNames(guide).toString());
        tapMenu(guide, "Sessions");
        assertTrue(shown(guide) instanceof ScheduleContainerFragment);
        // The schedule fragment receives the tapped row's name as its "title" argument.
        assertEquals("Sessions", shown(guide).getArguments().getString("title"));
        // Tapping the folder's own row again goes back up to the top-level list.
        tapMenu(guide, "Program");
        assertEquals("[Welcome, Program, Checklist, Coming soon, More]", menuNames(guide).toString());

        tapMenu(guide, "Checklist");
        Fragment todo = shown(guide);
        assertTrue(todo instanceof TodoFragment);
        tapMenu(guide, "Coming soon");
        // assertSame checks that it is the same instance, not just the same class, so the unknown
        // module must not replace or recreate the fragment.
        assertSame(todo, shown(guide));
        // getNextStartedActivity returns null here, which shows the unknown link started no
        // activity either.
        assertNull(shadowOf(guide).getNextStartedActivity());

        // More is opened once. Its four children are then tapped one after another, and each tap
        // replaces the container's fragment.
        tapMenu(guide, "More");
        tapMenu(guide, "News");
        assertTrue(shown(guide) instanceof InboxFragment);
        tapMenu(guide, "Days");
        assertTrue(shown(guide) instanceof CalendarFragment);
        tapMenu(guide, "About");
        assertTrue(shown(guide) instanceof WebFragment);
        tapMenu(guide, "Feed");
        assertTrue(shown(guide) instanceof RssFragment);
    }

    /** Entries with no in-place screen (Google Maps, a bundle PDF, a message) open their own; the guide keeps its title and content. */
    @Test
    public void entriesWithoutAnInPlaceScreenOpenTheirOwn() throws Exception {
        // A separate guide id keeps this test's files and menu apart from the first test.
        File folder = TestGuides.create(5142, "ga.drawer.loom", "Loom Days", "Lowell");
        SQLiteDatabase db = TestGuides.open(folder);
        menuItem(db, 1, "Checklist", "", 1, null, "gb://guide/5142/task");
        menuItem(db, 2, "Directions", "", 2, null, "gb://guide/5142/googleMaps");
        menuItem(db, 3, "Floor plan", "", 3, null, "gb://guide/5142/pdf?dataSource=plan.pdf");
        menuItem(db, 4, "Notice", "", 4, null, "gb://guide/5142/message?id=1");
        db.execSQL("insert into guidebook_venue (id, name, latitude, longitude) values (1, 'Boott Mill', 42.6, -71.3)");
        db.close();
        TestGuides.download(5142, "ga.drawer.loom", "Loom Days");

        ContainerActivity guide = TestGuides.openGuide(5142);
        tapMenu(guide, "Checklist");
        Fragment todo = shown(guide);
        assertTrue(todo instanceof TodoFragment);
        // The two arrays are parallel: entries[i] is expected to start an activity of class
        // screens[i].
        Class<?>[] screens = {GmapsActivity.class, OpenPdfActivity.class, MessageActivity.class};
        String[] entries = {"Directions", "Floor plan", "Notice"};
        for (int i = 0; i < entries.length; i++) {
            tapMenu(guide, entries[i]);
            // Robolectric's getNextStartedActivity takes the intent off its queue, so each pass
            // sees only the activity started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            assertSame(todo, shown(guide));
            // The action bar title still reads the last in-place module's name, not the name of
            // the entry just tapped.
            assertEquals("Checklist", guide.getSupportActionBar().getTitle());
        }
        assertTrue(shown(TestGuides.openGuide(5142)) instanceof TodoFragment);
    }

    /**
     * This returns whatever fragment currently sits in R.id.container, or null if that container
     * is empty.
     */
    private static Fragment shown(ContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
