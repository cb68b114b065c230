/*
 * Builds guide folders for the StubServer and drives the app's guide screens in tests. create
 * writes into TestSupport's data folder a guide.db made with the app's DaoMaster plus extra option
 * tables, two PNGs and a guide.json. open lets a test add rows, such as menuItem's, before
 * download pulls the folder through the app's DownloadGuide and waits for GuideSet to list it.
 * openLink, openGuide, menuNames and tapMenu then work on the screens the app shows for that
 * guide, so a folder must be fully written before it is downloaded.
 */
package com.sydato.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.DownloadGuide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Guides for the tests: a folder on the server replacement, its guide.db made by the app's own guide DaoMaster. */
public final class TestGuides {
    private TestGuides() {
    }

    /** Writes a guide folder (guide.db, logo.png, expo-main.png, guide.json) into the server's data folder. */
    public static File create(int id, String productIdentifier, String name, String city) throws Exception {
        // The folder name is the product identifier, so each guide in one JVM needs its own; the
        // server's data folder lives as long as the JVM.
        File folder = new File(TestSupport.dataDir(), productIdentifier);
        folder.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "guide.db"), null);
        DaoMaster.createAllTables(db, true);
        // None of these statements skips an existing table, so calling create twice for the same
        // product identifier fails.
        db.execSQL("create table guidebook_options (key text, value text)");
        db.execSQL("create table guidebook_poi_category (poi_id integer, poicategory_id integer)");
        db.execSQL("create table guidebook_sponsor (id integer, image text, url text, weight integer)");
        // Key and value pairs, each bound to the two columns of guidebook_options; venue is stored
        // as JSON text built from the city.
        String[][] options = {{"id", String.valueOf(id)}, {"productIdentifier", productIdentifier}, {"name", name},
            {"timeZone", "UTC"}, {"startDate", "2026-05-01T09:00:00"}, {"endDate", "2026-05-03T17:00:00"},
            {"venue", "{\"city\":\"" + city + "\",\"state\":\"MA\"}"}, {"bundleVersion", "1"}, {"guideVersion", "1"},
            {"allowRating", "true"}, {"sharing", "true"}};
        for (String[] option : options) {
            db.execSQL("insert into guidebook_options values (?, ?)", option);
        }
        db.close();
        // The same small PNG serves as both logo and main image.
        write(new File(folder, "logo.png"), Png.SOLID);
        write(new File(folder, "expo-main.png"), Png.SOLID);
        write(new File(folder, "guide.json"), ("{\"id\":" + id + ",\"name\":\"" + name + "\",\"guideVersion\":1,\"bundleVersion\":1,"
            + "\"startDate\":\"2026-5-1T09:00:00\",\"endDate\":\"2026-5-3T17:00:00\",\"venue\":{\"city\":\"" + city
            + "\",\"state\":\"MA\"}}").getBytes("UTF-8"));
        return folder;
    }

    /** Opens a guide folder's guide.db, for a test to add its rows; the caller closes it. */
    public static SQLiteDatabase open(File folder) {
        return SQLiteDatabase.openDatabase(new File(folder, "guide.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Downloads a guide from the server replacement through the app's DownloadGuide and waits until GuideSet holds it. */
    public static Guide download(final int id, String productIdentifier, String name) throws Exception {
        // queue hands the download to the app; the test then polls GuideSet on the main looper
        // until the guide appears, so id must match the id that create wrote.
        new DownloadGuide(productIdentifier, id, name, RuntimeEnvironment.getApplication()).queue();
        TestSupport.waitFor(() -> GuideSet.get().getDownloadedWithId(id) != null);
        return GuideSet.get().getDownloadedWithId(id);
    }

    /** Writes a plain guide folder (no rows of its own) into the server's data folder and downloads it. */
    public static Guide createAndDownload(int id, String productIdentifier, String name, String city) throws Exception {
        create(id, productIdentifier, name, city);
        return download(id, productIdentifier, name);
    }

    /** Opens a gb:// link as the app's UriLauncher resolves it, checks the screen it names, sets it up and lets the looper run. */
    public static <T extends Activity> T openLink(String gbUri, Class<T> screen) throws Exception {
        return openLink(gbUri, screen, activity -> true);
    }

    /** Opens a gb:// link as the app's UriLauncher resolves it, checks the screen it names, sets it up and waits until it is ready. */
    public static <T extends Activity> T openLink(String gbUri, Class<T> screen, Predicate<T> ready) throws Exception {
        Intent intent = UriLauncher.getIntent(gbUri, RuntimeEnvironment.getApplication());
        // The intent UriLauncher builds must name the expected screen before that screen is built
        // from it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // With the two-argument overload the predicate is always true, so this only drains the
        // looper once.
        TestSupport.waitFor(() -> ready.test(activity));
        return activity;
    }

    /** Adds an entry to a guide's drawer menu (guidebook_menuitem). */
    public static void menuItem(SQLiteDatabase db, long id, String name, String parent, int rank, String purpose, String url) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        // The icon name is derived from the id, e.g. id 3 gives icon3.
        row.put("image", "icon" + id);
        // parent is stored as given, so a null leaves parent_id null.
        row.put("parent_id", parent);
        row.put("rank", rank);
        row.put("purpose", purpose);
        row.put("url", url);
        db.insert("guidebook_menuitem", null, row);
    }

    /** Opens a downloaded guide through its gb://guide/<id> link. */
    public static ContainerActivity openGuide(int id) throws Exception {
        return openLink("gb://guide/" + id, ContainerActivity.class);
    }

    /** The names of the drawer's entries, below its account row. */
    public static List<String> menuNames(ContainerActivity guide) {
        ListView list = (ListView) guide.findViewById(R.id.menu);
        List<String> names = new ArrayList<String>();
        // Position 0 is the account row, so names start at position 1; each row is made anew by
        // the adapter, not taken from the screen.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** Taps the drawer entry with this name and lets the looper run; the guide's next started activity is then what the tap started. */
    public static void tapMenu(ContainerActivity guide, String name) throws Exception {
        // Clearing first means the next started activity afterwards belongs to this tap.
        org.robolectric.Shadows.shadowOf(guide).clearNextStartedActivities();
        ListView list = (ListView) guide.findViewById(R.id.menu);
        // The +1 turns an index in menuNames back into a list position, e.g. the first name is
        // position 1.
        int position = menuNames(guide).indexOf(name) + 1;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        // An always-true condition just idles the main looper once, so the click's work runs.
        TestSupport.waitFor(() -> true);
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** A 1x1 solid PNG. */
    private static final class Png {
        static final byte[] SOLID = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC", 0);
    }
}
