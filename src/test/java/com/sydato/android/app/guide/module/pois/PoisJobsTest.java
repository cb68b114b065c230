package com.sydato.android.app.guide.module.pois;

import static com.sydato.android.TestSupport.dataRows;
import static com.sydato.android.TestSupport.openFilter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.database.GuidebookDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One category's places with a filter, and adding them to or removing them from the to-do list. */
@RunWith(RobolectricTestRunner.class)
public class PoisJobsTest {

    /**
     * Application context set in setUp, used to resolve the expected toast strings.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GuidebookDatabase.resetDb();
    }

    /** The category lists its places by name; a filter that matches nothing shows the empty note; a row opens its page. */
    @Test
    public void categoryListFilterAndDetails() throws Exception {
        guide(5361, "po.pois.market", "Market Days");

        // alphabetical=true is why the rows come out Apple, Cider, Rope although they were
        // inserted as 12, 11, 13; Chowder Hut is in category 2 and left out.
        PoisActivity pois = open("gb://guide/5361/pois?category=1&alphabetical=true&title=Exhibitors");
        assertEquals("Exhibitors", pois.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) pois.findViewById(R.id.listView);
        assertEquals("[Apple Stand A1, Cider Press C3, Rope Walk B2]", rows(list));

        SearchView search = openFilter(pois);
        search.setQuery("zebra", false);
        assertEquals(View.VISIBLE, pois.findViewById(R.id.empty).getVisibility());
        // Lower-case b2 matches the label B2, so the filter searches labels too and ignores case.
        search.setQuery("b2", false);
        assertEquals("[Rope Walk B2]", rows(list));
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(pois).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), details.getComponent().getClassName());
        // Id 12 is Rope Walk, the only row left after filtering.
        assertEquals(12, details.getIntExtra("id", 0));
    }

    /** Long-press one place, tick another (and one by mistake, ticked off again), add both to the to-do list; then pick one and remove it. */
    @Test
    public void addAndRemoveToDoItems() throws Exception {
        guide(5371, "po.pois.fair", "Fair Days");

        PoisActivity pois = open("gb://guide/5371/pois?category=1&alphabetical=true");
        ListView list = (ListView) pois.findViewById(R.id.listView);
        PoisFragment fragment = (PoisFragment) pois.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The long press on row 0, Apple Stand (id 11), starts the action mode in which later
        // clicks tick rows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(list).performItemClick(1);
        // Clicking row 1, Cider Press, a second time ticks it off again, leaving Apple Stand and
        // Rope Walk ticked.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        assertNotNull(fragment.getActionMode());
        // option1 adds the ticked places. The toast reports two, and the tasks table then holds
        // one row per place, named Visit plus the place and attached as exhibitor by its id.
        fragment.getActionMode().getMenu().performIdentifierAction(R.id.option1, 0);
        assertEquals(app.getString(R.string.ITEMS_ADDED, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("[po.pois.fair Visit Apple Stand exhibitor 11, po.pois.fair Visit Rope Walk exhibitor 12]",
            dataRows("select prodident, name, attach_type, attach_id from tasks order by attach_id"));

        // Reopened so the list is rebuilt from the updated tasks table.
        pois = open("gb://guide/5371/pois?category=1&alphabetical=true");
        list = (ListView) pois.findViewById(R.id.listView);
        fragment = (PoisFragment) pois.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Row 0, Apple Stand, now shows the alert image that marks it as on the to-do list.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.myAlertImage).getVisibility());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // With only a listed place picked, the add item is hidden, and option2 removes that place,
        // leaving Rope Walk.
        assertFalse(fragment.getActionMode().getMenu().findItem(R.id.option1).isVisible());
        fragment.getActionMode().getMenu().performIdentifierAction(R.id.option2, 0);
        assertEquals(app.getString(R.string.ITEM_REMOVED), ShadowToast.getTextOfLatestToast());
        assertEquals("[Visit Rope Walk]", dataRows("select name from tasks"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Three places in "Exhibitors", one in another category. */
    private static void guide(int id, String pi, String name) throws Exception {
        File folder = TestGuides.create(id, pi, name, "Salem");
        SQLiteDatabase db = TestGuides.open(folder);
        // Category 2 exists so that the category filter of the link is exercised by Chowder Hut.
        db.execSQL("insert into guidebook_poicategory (id, name) values (1, 'Exhibitors'), (2, 'Food')");
        // The placeholders fill id, guideId, name, label and categories; the rest is the same for
        // every place.
        String insert = "insert into guidebook_poi (id, guideId, name, label, categories, rank, description, links, allowAdd, allowRating, deleted)"
            + " values (?, ?, ?, ?, ?, 1, '', '[]', 1, 0, 0)";
        // Inserted out of name order so that the alphabetical sort is visible in the list.
        db.execSQL(insert, new Object[] {12, id, "Rope Walk", "B2", "1"});
        db.execSQL(insert, new Object[] {11, id, "Apple Stand", "A1", "1"});
        db.execSQL(insert, new Object[] {13, id, "Cider Press", "C3", "1"});
        db.execSQL(insert, new Object[] {14, id, "Chowder Hut", "F1", "2"});
        // Links each place to its category, matching the categories column above.
        db.execSQL("insert into guidebook_poi_category values (12, 1), (11, 1), (13, 1), (14, 2)");
        db.close();
        TestGuides.download(id, pi, name);
    }

    private PoisActivity open(String gbUri) throws Exception {
        // Waits only until the list has an adapter.
        return TestGuides.openLink(gbUri, PoisActivity.class, pois -> ((ListView) pois.findViewById(R.id.listView)).getAdapter() != null);
    }

    private static String rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so every item is read even if it is
            // not laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.exhibitorTitle)).getText() + " "
                + ((TextView) row.findViewById(R.id.exhibitorBooth)).getText());
        }
        // Formatted as a bracketed comma list, such as [Rope Walk B2].
        return rows.toString();
    }
}
