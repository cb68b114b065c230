/*
 * Robolectric tests that build a small guide on disk with two floor maps, download it, and then
 * drive the indoor map, map search, "show on map", Google Maps and sharing screens against it.
 * Each test creates its own guide through guide(), under its own id. open() launches a screen from
 * a gb link and waits until an IndoorMapView is shown. tap() turns fractions of the map image into
 * view coordinates for a touch. rows() flattens an adapter into a list-like string so that whole
 * result lists can be compared in one assert.
 */
package com.sydato.android.app.guide.module.map;

import static com.sydato.android.TestSupport.findInRows;
import static com.sydato.android.TestSupport.firstOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.app.guide.module.map.pin.MultiplePinActivity;
import com.sydato.android.app.guide.module.map.search.MapSearchView;
import com.sydato.android.app.guide.module.map.view.IndoorMapView;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.event.guide.download.GuideSaveFailed;
import com.sydato.android.event.guide.download.GuideSaveStarted;
import com.sydato.android.guide.GmapsActivity;
import com.sydato.android.views.HeaderSpinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The guide's indoor maps, map search, "show on map" and Google Maps, sharing a map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the guide that the test creates.
        GuidebookDatabase.resetDb();
    }

    /** Two maps; a tap beside the regions selects nothing, a tap on a stand shows it and opens its page; switch maps. */
    @Test
    public void viewMapsSwitchAndOpenTappedRegion() throws Exception {
        guide(5321, "mp.maps.harbour", "Harbour Expo");

        // Returns only once the map image view exists, so the spinner and image below are ready.
        MapActivity map = open("gb://guide/5321/maps/1");
        IcsSpinner spinner = (IcsSpinner) map.findViewById(R.id.spinner);
        // Two rows, matching the Ground Floor and Upper Floor maps inserted by guide().
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Ground Floor", selected(spinner));
        IndoorMapView image = mapImage(map);
        View selection = map.findViewById(R.id.selection_view);

        // Region 1 spans 0.1 to 0.3 and region 2 spans 0.6 to 0.8 on both axes, so the point (0.9,
        // 0.1) lies in neither.
        tap(image, 0.9f, 0.1f);
        assertEquals(View.GONE, selection.getVisibility());
        // (0.2, 0.2) falls inside region 1, whose location 4 (Room A) has metadata naming poi 5,
        // Stand Five. That gives the title and subtitle checked next.
        tap(image, 0.2f, 0.2f);
        assertEquals(View.VISIBLE, selection.getVisibility());
        assertEquals("Stand Five", ((TextView) selection.findViewById(R.id.title)).getText().toString());
        assertEquals("Room A", ((TextView) selection.findViewById(R.id.subtitle)).getText().toString());
        selection.performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(PoiActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5", String.valueOf(details.getExtras().get("id")));

        spinner.setSelection(1);
        // Waits for a different IndoorMapView instance than the one captured above, which shows
        // the second map has loaded.
        TestSupport.waitFor(() -> mapImage(map) != null && mapImage(map) != image);
        assertEquals("Upper Floor", selected(spinner));
        // A link without a map id opens on Upper Floor, the map last selected.
        MapActivity reopened = open("gb://guide/5321/maps");
        assertEquals("Upper Floor", selected((IcsSpinner) reopened.findViewById(R.id.spinner)));
    }

    /** A search that finds nothing, then one that finds a stand; picking it pins its room on the other map. */
    @Test
    public void searchMapAndDropPin() throws Exception {
        guide(5331, "mp.maps.quay", "Quay Expo");

        MapActivity map = open("gb://guide/5331/maps/1");
        map.findViewById(R.id.search).performClick();
        TestSupport.waitFor(() -> true);
        MapSearchView search = (MapSearchView) map.getSupportActionBar().getCustomView();
        assertTrue(search.isOpen());
        search.setText("zebra");
        // No stand name contains "zebra", so the adapter is empty.
        assertEquals(0, search.getAdapter().getCount());
        search.setText("apple");
        // The category header comes first, then the one matching stand.
        assertEquals("[Exhibitors, Apple Stand]", rows(search));

        // Position 1 is Apple Stand, just after the header at position 0.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        TestSupport.waitFor(() -> !search.isOpen());
        Intent pinned = shadowOf(map).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), pinned.getComponent().getClassName());
        // Apple Stand (poi 6) is at location 8, which only region 3 on map 2 covers. So the pin
        // targets map 2.
        assertEquals(2, pinned.getIntExtra("id", 0));
        TestSupport.waitFor(() -> map.findViewById(R.id.selection_view).getVisibility() == View.VISIBLE);
        assertEquals("Upper Floor", selected((IcsSpinner) map.findViewById(R.id.spinner)));
        assertEquals("Apple Stand", ((TextView) map.findViewById(R.id.selection_view).findViewById(R.id.title)).getText().toString());
    }

    /** "show on map" of a stand in two places offers both; Google Maps shows its outdoor place; the drawer's Google Maps entry shows the venue; the map closes while an update of the guide downloads. */
    @Test
    public void showOnMapAndGoogleMapsModule() throws Exception {
        guide(5341, "mp.maps.pier", "Pier Expo");

        // Poi 5 has two poi_location rows, indoor Room A and the outdoor Dock Gate, so its map row
        // shows the multiple-locations text.
        FragmentActivity poi = Robolectric.buildActivity(PoiActivity.class, UriLauncher.getIntent("gb://guide/5341/poi/5", app())).setup().get();
        TestSupport.waitFor(() -> true);
        View location = findInRows(poi.findViewById(R.id.list), R.id.map);
        assertEquals(app().getString(R.string.MULTIPLE_LOCATIONS), ((TextView) location).getText().toString());
        location.performClick();
        Intent chooser = shadowOf(poi).getNextStartedActivity();
        assertEquals(MultiplePinActivity.class.getName(), chooser.getComponent().getClassName());
        MultiplePinActivity pins = Robolectric.buildActivity(MultiplePinActivity.class, chooser).setup().get();
        ListView list = (ListView) pins.findViewById(R.id.list);
        // Each entry is the first TextView of one row, in adapter order.
        assertEquals("[Google Maps, Stand Five, Ground Floor, Room A]", rows(list));
        shadowOf(list).performItemClick(1);
        Intent gmaps = shadowOf(pins).getNextStartedActivity();
        assertEquals(GmapsActivity.class.getName(), gmaps.getComponent().getClassName());
        // getLatitudeE6 is in millionths of a degree. 42.61 is Dock Gate's latitude, and the 0.001
        // tolerance keeps it apart from the venue's 42.6.
        assertEquals(42.61, center(gmaps).getLatitudeE6() / 1E6, 0.001);

        ContainerActivity guide = TestGuides.openGuide(5341);
        // Menu item 2 links to the guide's googleMaps page.
        TestGuides.tapMenu(guide, "Directions");
        Intent module = shadowOf(guide).getNextStartedActivity();
        assertEquals(GmapsActivity.class.getName(), module.getComponent().getClassName());
        // 42.6 is the latitude of the venue Harbour Hall.
        assertEquals(42.6, center(module).getLatitudeE6() / 1E6, 0.001);

        // While an update of the guide downloads, there are no places to read: the map closes.
        new GuideSaveStarted("mp.maps.pier", 5341, "Pier Expo").post();
        assertTrue(Robolectric.buildActivity(GmapsActivity.class, gmaps).create().get().isFinishing());
        // Posts the failure for the same guide id and pi as the start event above.
        new GuideSaveFailed("mp.maps.pier", 5341).post();
    }

    /** Share the map shown, with its name, the guide's name and its link. */
    @Test
    public void shareCurrentMap() throws Exception {
        guide(5351, "mp.maps.cove", "Cove Expo");

        MapActivity map = open("gb://guide/5351/maps/2");
        // Calls the share item directly instead of opening the options menu.
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.share));
        // The started intent wraps the send intent in EXTRA_INTENT.
        Intent shared = (Intent) shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The subject is the assert message, so a failure prints it.
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT), shared.getStringExtra(Intent.EXTRA_SUBJECT).contains("Upper Floor"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).contains("Cove Expo"));
        // The link carries the guide id 5341's neighbour 5351 and map 2, the map opened above.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("/guide/5351/map/2/"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Two floor maps: a stand and stairs on the ground floor, a room upstairs; the stand is also at an outdoor gate. */
    private static void guide(int id, String pi, String name) throws Exception {
        File folder = TestGuides.create(id, pi, name, "Gloucester");
        // Both images are 400 by 300, the intrinsic size that tap() scales its fractions by.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "ground.png"));
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "upper.png"));
        SQLiteDatabase db = TestGuides.open(folder);
        // The venue's coordinates are what the Google Maps module centres on.
        db.execSQL("insert into guidebook_venue (id, name, latitude, longitude) values (1, 'Harbour Hall', 42.6, -70.6)");
        db.execSQL("insert into guidebook_menuitem (id, name, purpose) values (1, 'Maps', 'Maps')");
        TestGuides.menuItem(db, 2, "Directions", "", 2, null, "gb://guide/" + id + "/googleMaps");
        db.execSQL("insert into guidebook_map (id, name, image) values (1, 'Ground Floor', 'ground.png'), (2, 'Upper Floor', 'upper.png')");
        // Only Dock Gate is of type gmaps and has real coordinates. The three gb-interactive
        // locations sit at 0, 0 and are placed through map regions instead.
        db.execSQL("insert into guidebook_location (id, name, locType, latitude, longitude) values (3, 'Dock Gate', 'gmaps', 42.61, -70.61),"
            + " (4, 'Room A', 'gb-interactive', 0, 0), (7, 'Stairs', 'gb-interactive', 0, 0), (8, 'Room B', 'gb-interactive', 0, 0)");
        // Left, top, width and height are fractions of the image. Map 1 holds Room A and Stairs,
        // and map 2 holds Room B.
        db.execSQL("insert into guidebook_mapregion (id, map_id, location_id, left, top, width, height) values"
            + " (1, 1, 4, 0.1, 0.1, 0.2, 0.2), (2, 1, 7, 0.6, 0.6, 0.2, 0.2), (3, 2, 8, 0.4, 0.4, 0.2, 0.2)");
        // Metadata ties a location to what it shows. Room A shows poi 5, Stairs shows map 2, and
        // Room B shows poi 6.
        db.execSQL("insert into guidebook_location_metadata (id, location_id, obj_type, obj_id, name) values"
            + " (1, 4, 'poi', 5, 'Stand Five'), (2, 7, 'map', 2, 'Upper Floor'), (3, 8, 'poi', 6, 'Apple Stand')");
        db.execSQL("insert into guidebook_poicategory (id, name) values (1, 'Exhibitors')");
        // Both placeholders are bound to the guide id, one for each poi.
        db.execSQL("insert into guidebook_poi (id, guideId, name, label, categories, rank, description, links, allowAdd, allowRating, deleted)"
            + " values (5, ?, 'Stand Five', 'B5', '1', 1, 'Rope', '[]', 1, 0, 0), (6, ?, 'Apple Stand', 'A1', '1', 1, 'Apples', '[]', 1, 0, 0)",
            new Object[] {id, id});
        db.execSQL("insert into guidebook_poi_category values (5, 1), (6, 1)");
        // Poi 5 gets two locations (indoor and outdoor), and poi 6 gets one.
        db.execSQL("insert into guidebook_poi_location (id, poi_id, location_id) values (1, 5, 4), (2, 5, 3), (3, 6, 8)");
        // Closed before download() is called for this guide.
        db.close();
        TestGuides.download(id, pi, name);
    }

    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MapActivity open(String gbUri) throws Exception {
        // The condition is met once the activity shows an IndoorMapView.
        return TestGuides.openLink(gbUri, MapActivity.class, map -> mapImage(map) != null);
    }

    private static String selected(IcsSpinner spinner) {
        // Spinner items are HeaderSpinner.Item values, and the name is what the tests compare.
        return ((HeaderSpinner.Item) spinner.getSelectedItem()).getName();
    }

    private static IndoorMapView mapImage(FragmentActivity activity) {
        // The result is null while no map image is shown, which open() and the spinner test rely
        // on.
        return (IndoorMapView) firstOf(activity.findViewById(R.id.fragment_container), IndoorMapView.class);
    }

    /** A finger tap on the map image at a point given as fractions of the image. */
    private static void tap(IndoorMapView image, float x, float y) throws Exception {
        // For example, (0.2, 0.2) on the 400 by 300 image gives (80, 60) in image pixels. The
        // image matrix then maps this to view coordinates.
        float[] point = {x * image.getDrawable().getIntrinsicWidth(), y * image.getDrawable().getIntrinsicHeight()};
        Matrix matrix = new Matrix(image.getImageMatrix());
        matrix.mapPoints(point);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart make a tap rather than a drag.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // Advances the main looper by one second so that handlers the touch posted with a delay
        // can run.
        shadowOf(image.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> true);
    }

    /** Where Google Maps centres for this intent. */
    private static GeoPoint center(Intent intent) {
        GmapsActivity gmaps = Robolectric.buildActivity(GmapsActivity.class, intent).setup().get();
        // Takes the first MapView under the content view, and the assert fails if there is none.
        MapView view = (MapView) firstOf(gmaps.findViewById(android.R.id.content), MapView.class);
        assertNotNull(view);
        return view.getMapCenter();
    }

    private static String rows(android.widget.AdapterView<?> list) {
        return rows(list.getAdapter(), list);
    }

    private static String rows(MapSearchView search) {
        // Null parent, since the search view is not an AdapterView.
        return rows(search.getAdapter(), null);
    }

    private static String rows(android.widget.Adapter adapter, ViewGroup parent) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only the first TextView of each row is read, so rows with several texts add just one
            // entry.
            TextView text = (TextView) firstOf(adapter.getView(i, null, parent), TextView.class);
            rows.append(i == 0 ? "" : ", ").append(text.getText());
        }
        // The brackets and comma separators give the same form as List.toString, which the
        // expected strings use.
        return "[" + rows + "]";
    }
}
