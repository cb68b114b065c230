package com.sydato.android.app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.guide.module.calendar.CalendarFragment;
import com.sydato.android.app.guide.module.details.ui.PoiFragment;
import com.sydato.android.app.guide.module.message.InboxFragment;
import com.sydato.android.app.guide.module.rss.RssFragment;
import com.sydato.android.app.guide.module.web.WebFragment;
import com.sydato.android.app.guide.module.schedule.ScheduleContainerFragment;
import com.sydato.android.app.guide.module.todo.TodoFragment;
import com.sydato.android.app.urilauncher.UriLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: open a guide and move through its drawer menu and folders to its modules. */
@RunWith(RobolectricTestRunner.class)
public class GuideDrawerTest {

    @Test
    public void drawerListsItemsAndFoldersAndOpensModules() throws Exception {
        File folder = TestGuides.create(5141, "ga.drawer.mill", "Mill Days", "Lowell");
        SQLiteDatabase db = TestGuides.open(folder);
        menu(db, 1, "Welcome", "", 1, "General Info", "gb://guide/5141/info");
        menu(db, 2, "Program", "", 2, null, null);
        menu(db, 3, "Sessions", "2", 1, null, "gb://guide/5141/schedule");
        menu(db, 4, "My Agenda", "2", 2, null, "gb://guide/5141/schedule?filterMode=has_alert");
        menu(db, 5, "Checklist", "", 3, null, "gb://guide/5141/task");
        menu(db, 6, "Coming soon", "", 4, null, "gb://guide/5141/nosuchmodule");
        menu(db, 7, "More", "", 5, null, "");
        menu(db, 8, "News", "7", 1, null, "gb://guide/5141/inbox/5");
        menu(db, 9, "Days", "7", 2, null, "gb://guide/5141/calendar");
        menu(db, 10, "About", "7", 3, null, "gb://guide/5141/web?dataSource=logo.png");
        menu(db, 11, "Feed", "7", 4, null, "gb://guide/5141/rss?dataSource=http%3A%2F%2F127.0.0.1%3A8723%2Fnone.xml");
        db.execSQL("insert into guidebook_venue (id, name, latitude, longitude) values (1, 'Boott Mill', 42.6, -71.3)");
        db.close();
        TestGuides.download(5141, "ga.drawer.mill", "Mill Days");

        Intent open = UriLauncher.getIntent("gb://guide/5141", RuntimeEnvironment.getApplication());
        assertEquals(ContainerActivity.class.getName(), open.getComponent().getClassName());
        ContainerActivity guide = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        TestSupport.waitFor(() -> true);
        ListView menu = (ListView) guide.findViewById(R.id.menu);
        assertEquals("[Welcome, Program, Checklist, Coming soon, More]", names(menu).toString());
        assertTrue(shown(guide) instanceof PoiFragment);

        click(menu, "Program");
        assertEquals("[Program, Sessions, My Agenda]", names(menu).toString());
        click(menu, "Sessions");
        assertTrue(shown(guide) instanceof ScheduleContainerFragment);
        assertEquals("Sessions", shown(guide).getArguments().getString("title"));
        click(menu, "Program");
        assertEquals("[Welcome, Program, Checklist, Coming soon, More]", names(menu).toString());

        click(menu, "Checklist");
        Fragment todo = shown(guide);
        assertTrue(todo instanceof TodoFragment);
        click(menu, "Coming soon");
        assertSame(todo, shown(guide));

        click(menu, "More");
        click(menu, "News");
        assertTrue(shown(guide) instanceof InboxFragment);
        click(menu, "Days");
        assertTrue(shown(guide) instanceof CalendarFragment);
        click(menu, "About");
        assertTrue(shown(guide) instanceof WebFragment);
        click(menu, "Feed");
        assertTrue(shown(guide) instanceof RssFragment);
    }

    private static Fragment shown(ContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void click(ListView list, String name) throws Exception {
        int position = names(list).indexOf(name) + 1;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        TestSupport.waitFor(() -> true);
    }

    private static void menu(SQLiteDatabase db, long id, String name, String parent, int rank, String purpose, String url) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        row.put("image", "icon" + id);
        row.put("parent_id", parent);
        row.put("rank", rank);
        row.put("purpose", purpose);
        row.put("url", url);
        db.insert("guidebook_menuitem", null, row);
    }
}
