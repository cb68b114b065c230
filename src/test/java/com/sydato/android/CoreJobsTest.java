/*
 * Robolectric tests that drive the app's main user journeys through real activities against the
 * test server from TestSupport.server(), using guides built by TestGuides. Each test seeds guides
 * on the server side, builds activities with Robolectric, and follows the intents they start
 * through nextStarted. Work that finishes in the background is awaited with TestSupport.waitFor,
 * and the main looper is idled after clicks that post to it. Shared statics are reset before and
 * after every test, so tests do not depend on their order. Helpers at the end find grid cells by
 * name, open links through ExternalIntentReceiver and add catalogue keys to a guide's JSON.
 */
package com.sydato.android;

import static com.sydato.android.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.sydato.android.app.ExternalIntentReceiver;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.guide.module.schedule.ScheduleActivity;
import com.sydato.android.app.guide.module.web.WebActivity;
import com.sydato.android.app.guidepersistence.download.DownloadGuideActivity;
import com.sydato.android.app.main.MainActivity;
import com.sydato.android.app.main.browse.BrowseItem;
import com.sydato.android.app.main.browse.category.CategoryActivity;
import com.sydato.android.app.main.browse.initial.InitialActivity;
import com.sydato.android.app.main.browse.search.SearchActivity;
import com.sydato.android.app.main.browse.search.SearchBar;
import com.sydato.android.appwidget.GuidebookAppWidgetConfigure;
import com.sydato.android.appwidget.GuidebookAppWidgetProvider;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.event.guide.download.GuideSaveProgress;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.guide.ScannerActivity;
import com.sydato.stubs.camera.CodeScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Catalogue, search, download, redeem, links, updates, storage, widget, scanner. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /** Each test starts as in a fresh process, and leaves no running animation to the next. */
    @Before
    @After
    public void resetAppStatics() throws Exception {
        // Running the reset on both sides also leaves clean statics behind a test that failed
        // partway.
        TestSupport.resetAppStatics();
    }

    /**
     * Seeds two categories and three catalogued guides, then walks the browse grid, the filter
     * spinner, a download, opening a guide, refusal of a guide that needs a newer app, and a
     * category's pages.
     */
    @Test
    public void browseCategoriesFiltersAndDownloadState() throws Exception {
        TestSupport.server();
        String image = TestSupport.server().getBaseUrl() + "/guides/core.browse.code/bundle/files/logo.png";
        // Only the first category has filters ("Tech,Art"), which is why the spinner later lists
        // All, Tech and Art, and why that category's screen has two pages.
        write(new File(TestSupport.dataDir(), "categories.json"),
                "[{\"id\":3201,\"name\":\"Core Conferences\",\"filters\":\"Tech,Art\",\"description\":\"Meetings\",\"image\":\"" + image + "\"},"
                + "{\"id\":3202,\"name\":\"Core Fairs\",\"image\":\"" + image + "\"}]");
        // Code Summit gets the Tech filter, and the other two guides get Art; Future Forum also
        // gets minAppVersion-Android 999 through moreJson, the key that makes the app refuse it
        // further down.
        catalogue(TestGuides.create(3211, "core.browse.code", "Code Summit", "Boston"), 3201, "Tech", "");
        catalogue(TestGuides.create(3212, "core.browse.paint", "Paint Days", "Salem"), 3201, "Art", "");
        catalogue(TestGuides.create(3213, "core.browse.future", "Future Forum", "Lowell"), 3201, "Art", ",\"minAppVersion-Android\":999");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The download menu item leads to the browse screen; nextStarted skips any other intents
        // queued before it.
        shadowOf(main).clickMenuItem(R.id.download);
        Intent browse = nextStarted(InitialActivity.class);
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class, browse).setup().get();
        final GridView grid = (GridView) initial.findViewById(R.id.grid);
        // The grid fills only after the catalogue arrives in the background, so the test waits for
        // a first item before looking up names.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertTrue(position(grid, "Core Conferences") >= 0);
        assertTrue(position(grid, "Core Fairs") >= 0);
        assertTrue(position(grid, "Code Summit") >= 0);
        assertTrue(position(grid, "Paint Days") >= 0);

        // The filter spinner refilters the catalogue, and its first entry gives the whole list back.
        IcsSpinner filters = (IcsSpinner) initial.findViewById(R.id.filters);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals("[All, Tech, Art]", Arrays.asList(filters.getAdapter().getItem(0), filters.getAdapter().getItem(1),
                filters.getAdapter().getItem(2)).toString());
        // Index 2 is "Art", so Code Summit (Tech) must drop out while Paint Days stays; the result
        // is awaited because refiltering is not immediate.
        filters.setSelection(2);
        TestSupport.waitFor(() -> position(grid, "Code Summit") < 0 && position(grid, "Paint Days") >= 0);
        filters.setSelection(0);
        TestSupport.waitFor(() -> position(grid, "Code Summit") >= 0 && position(grid, "Core Fairs") >= 0);

        // Tapping a guide downloads it; its cell then shows the check.
        int paint = position(grid, "Paint Days");
        // A freshly built cell is clicked, and the position is passed as both position and id.
        grid.performItemClick(grid.getAdapter().getView(paint, null, grid), paint, paint);
        // The guide is in GuideSet straight after the click, before its download finishes, which
        // is why the next cell built shows the progress view.
        assertTrue(GuideSet.get().contains(3212));
        // Passing null as the convert view builds a new cell, so it shows the adapter's current
        // state and not a reused view's.
        View downloading = grid.getAdapter().getView(paint, null, grid);
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.progress).getVisibility());
        // Once getDownloadedWithId returns the guide, the cell swaps progress (now INVISIBLE, not
        // GONE) for the check.
        TestSupport.waitFor(() -> GuideSet.get().getDownloadedWithId(3212) != null);
        View done = grid.getAdapter().getView(paint, null, grid);
        assertEquals(View.VISIBLE, done.findViewById(R.id.check).getVisibility());
        assertEquals(View.INVISIBLE, done.findViewById(R.id.progress).getVisibility());

        // A downloaded guide offers to open; one that needs a newer app is refused.
        grid.performItemClick(done, paint, paint);
        // On this dialog the negative button is the one that opens the guide; idling the main
        // looper lets the start that the click posts run before the intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3212, nextStarted(ContainerActivity.class).getIntExtra("guideId", -1));
        int future = position(grid, "Future Forum");
        // Future Forum needs a newer app, so clicking it shows a toast and never adds it to
        // GuideSet.
        grid.performItemClick(grid.getAdapter().getView(future, null, grid), future, future);
        assertEquals("Please update the app to open this guide.", ShadowToast.getTextOfLatestToast());
        assertFalse(GuideSet.get().contains(3213));

        // A category opens its own screen with one page per filter.
        InitialActivity fresh = Robolectric.buildActivity(InitialActivity.class, browse).setup().get();
        final GridView all = (GridView) fresh.findViewById(R.id.grid);
        TestSupport.waitFor(() -> position(all, "Core Conferences") >= 0);
        int conferences = position(all, "Core Conferences");
        all.performItemClick(all.getAdapter().getView(conferences, null, all), conferences, conferences);
        Intent category = nextStarted(CategoryActivity.class);
        CategoryActivity categoryActivity = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        ViewPager pager = (ViewPager) categoryActivity.findViewById(R.id.view_pager);
        // Two pages, one for each of the Tech and Art filters of category 3201.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, categoryActivity.findViewById(R.id.header).getVisibility());
        TestSupport.waitFor(() -> {
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
            // the position, so this finds page 0, the Tech page.
            Fragment tech = categoryActivity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
            GridView page = (GridView) tech.getView().findViewById(R.id.grid);
            // Paint Days carries only the Art filter, so the Tech page must not list it.
            return position(page, "Code Summit") >= 0 && position(page, "Paint Days") < 0;
        });
    }

    /**
     * Both guides share the city Portland, so a search on the city must match both while a search
     * on one name matches only that guide.
     */
    @Test
    public void searchFindsCatalogueGuidesByText() throws Exception {
        TestSupport.server();
        TestGuides.create(3301, "core.search.lantern", "Lantern Congress", "Portland");
        TestGuides.create(3302, "core.search.meadow", "Meadow Expo", "Portland");

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        initial.findViewById(R.id.search).performClick();
        Intent next = nextStarted(SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        SearchBar bar = (SearchBar) search.getSupportActionBar().getCustomView().findViewById(R.id.search);

        // An empty search is ignored.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // The lower-case query still finds "Lantern Congress", so matching ignores case.
        bar.setText("lantern");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> results(search) != null && results(search).getCount() > 0);
        assertTrue(position(grid(search), "Lantern Congress") >= 0);
        assertTrue(position(grid(search), "Meadow Expo") < 0);

        bar.setText("portland");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // At least two results are awaited because both seeded guides share the city.
        TestSupport.waitFor(() -> results(search) != null && results(search).getCount() >= 2);
        assertTrue(position(grid(search), "Meadow Expo") >= 0);

        bar.setText("zzqx");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // grid(search) is checked first, so results(search) is not null by the time getCount is
        // called; no match must leave zero items with the empty view shown.
        TestSupport.waitFor(() -> grid(search) != null && results(search).getCount() == 0
                && search.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Follows a guide link through download to opening, checks that progress events were sent,
     * unpacks a bundle zip that has no folder entries, and checks that a link to an unknown guide
     * fails.
     */
    @Test
    public void downloadFromALinkWithProgressIntoMyGuides() throws Exception {
        TestSupport.server();
        TestGuides.create(3401, "core.download.dune", "Dune Festival", "Provincetown");
        // The listener records only this guide's save progress; it is unregistered in finally so
        // that a failed wait does not leave it on the bus.
        ProgressListener listener = new ProgressListener("core.download.dune");
        final List<Integer> progress = listener.progress;
        EventBus.getDefault().register(listener);
        try {
            // A link to a guide that is not on the device downloads it first, then opens it.
            Robolectric.buildActivity(ExternalIntentReceiver.class, view("gb://guide/3401")).setup();
            Intent download = nextStarted(DownloadGuideActivity.class);
            ActivityController<DownloadGuideActivity> screen = Robolectric.buildActivity(DownloadGuideActivity.class, download).setup();
            // Both conditions are needed: the download screen closes itself once the guide is
            // saved.
            TestSupport.waitFor(() -> screen.get().isFinishing() && GuideSet.get().getDownloadedWithId(3401) != null);
            // The guide screen is started after the download screen finishes, so the test waits
            // until some activity has been queued.
            TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent opened = nextStarted(ContainerActivity.class);
            assertEquals(3401, opened.getIntExtra("guideId", -1));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // onEvent adds to the list on the thread that posts the event, so reading it takes the
        // same lock; the last recorded downloaded count must be above zero.
        synchronized (progress) {
            assertFalse(progress.isEmpty());
            assertTrue(progress.get(progress.size() - 1) > 0);
        }
        assertTrue(GuideSet.get().getDownloadedWithId(3401).getBundle().getFile("guide.db").exists());
        // A bundle zip that names its folders only in its files' paths (no folder entries, as many
        // zip tools write) unpacks into the guide's folder too.
        ByteArrayOutputStream bundleZip = new ByteArrayOutputStream();
        // The zip holds one entry, "docs/map.pdf", and no "docs/" entry, so unpacking has to
        // create the parent folder from the file's path.
        ZipOutputStream zip = new ZipOutputStream(bundleZip);
        zip.putNextEntry(new ZipEntry("docs/map.pdf"));
        zip.write("map".getBytes("UTF-8"));
        zip.close();
        // The bundle is unpacked under the same product identifier as the guide downloaded above.
        assertTrue(GuideBundleFactory.createFromZipFile(new ByteArrayInputStream(bundleZip.toByteArray()),
                "core.download.dune", context()).getFile("docs/map.pdf").exists());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.guide_list);
        // The downloaded guide must be the first cell of My Guides on the main screen.
        assertEquals("Dune Festival", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.guideTitle)).getText().toString());

        // A link to a guide the server does not have: the download fails and says so.
        Robolectric.buildActivity(ExternalIntentReceiver.class, view("gb://guide/3499")).setup();
        // 3499 is on neither the device nor the server, so the download screen ends with the
        // cancelled toast and adds nothing to GuideSet.
        ActivityController<DownloadGuideActivity> missing = Robolectric.buildActivity(DownloadGuideActivity.class,
                nextStarted(DownloadGuideActivity.class)).setup();
        TestSupport.waitFor(() -> missing.get().isFinishing());
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download cancelled.", ShadowToast.getTextOfLatestToast());
        assertFalse(GuideSet.get().contains(3499));
    }

    /**
     * Only CORE-ORCHARD is registered, mapped to the Orchard guide; Quarry Meet has no code, so it
     * must never reach the device.
     */
    @Test
    public void redeemACodeDownloadsItsGuideAndRefusesAnUnknownOne() throws Exception {
        TestSupport.server().registerRedeemCode("CORE-ORCHARD", "core.redeem.orchard");
        TestGuides.create(3501, "core.redeem.orchard", "Orchard Days", "Concord");
        TestGuides.create(3502, "core.redeem.quarry", "Quarry Meet", "Quincy");

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        initial.findViewById(R.id.redeem).performClick();
        ActivityController<DownloadGuideActivity> redeem = Robolectric.buildActivity(DownloadGuideActivity.class,
                nextStarted(DownloadGuideActivity.class)).setup();
        EditText code = (EditText) redeem.get().findViewById(R.id.code);
        View button = redeem.get().findViewById(R.id.redeem);

        code.setText("CORE-NOPE");
        button.performClick();
        // The wait also needs the button enabled again, which shows that the failed request has
        // ended before the dialog is checked.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && button.isEnabled());
        assertEquals("The code \"CORE-NOPE\" is not valid.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected code keeps the redeem screen open so another code can be typed.
        assertFalse(redeem.get().isFinishing());

        code.setText("CORE-ORCHARD");
        button.performClick();
        // A valid code downloads its guide, closes the redeem screen and then opens the guide.
        TestSupport.waitFor(() -> redeem.get().isFinishing() && GuideSet.get().getDownloadedWithId(3501) != null);
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(3501, nextStarted(ContainerActivity.class).getIntExtra("guideId", -1));
        assertFalse(GuideSet.get().contains(3502));
    }

    /**
     * Checks which screen each kind of link starts, using a guide that is already downloaded so
     * that guide links open it directly.
     */
    @Test
    public void appLinksOpenTheRightScreen() throws Exception {
        TestSupport.server();
        TestGuides.create(3601, "core.links.beacon", "Beacon Forum", "Newport");
        TestGuides.download(3601, "core.links.beacon", "Beacon Forum");

        assertEquals(3601, open("gb://guide/3601", ContainerActivity.class).getIntExtra("guideId", -1));
        // The app's own scheme from R.string.app_scheme works like gb, and a trailing /schedule
        // goes to ScheduleActivity for the same guide id.
        assertEquals(3601, open(context().getString(R.string.app_scheme) + "://guide/3601/schedule",
                ScheduleActivity.class).getIntExtra("guideId", -1));
        // An http link on the server's host with the path /guide/<id> opens the guide as well.
        assertEquals(3601, open(TestSupport.server().getBaseUrl() + "/guide/3601", ContainerActivity.class).getIntExtra("guideId", -1));
        // A bare scheme opens the main screen, the scanner host opens the scanner, and a redeem
        // link opens the download screen.
        open("gb://", MainActivity.class);
        open("gb://scanner", ScannerActivity.class);
        open("gb://redeem?code=CORE-LINK", DownloadGuideActivity.class);
        // A link to a guide not on the device goes to the download screen first.
        assertEquals(3602, open("gb://guide/3602", DownloadGuideActivity.class).getIntExtra("guideId", -1));
        // A web page opens in the app's web screen; a link nothing can open starts nothing.
        String page = TestSupport.server().getBaseUrl() + "/terms/";
        assertEquals(page, open(page, WebActivity.class).getStringExtra("dataSource"));
        Robolectric.buildActivity(ExternalIntentReceiver.class, view("gb://nowhere")).setup();
        // getNextStartedActivity returns null when the queue is empty, so this proves an unknown
        // host started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * CodeScanner.get().scan feeds text to the scanner as if a camera had read it.
     */
    @Test
    public void scannerOpensTheLinkOfAScannedCode() throws Exception {
        TestSupport.server();
        TestGuides.create(3701, "core.scan.lighthouse", "Lighthouse Talks", "Gloucester");
        TestGuides.download(3701, "core.scan.lighthouse", "Lighthouse Talks");

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        initial.findViewById(R.id.scan).performClick();
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class,
                nextStarted(ScannerActivity.class)).setup();

        // A code that holds no link leaves the scanner scanning.
        CodeScanner.get().scan("just some words");
        shadowOf(Looper.getMainLooper()).idle();
        // Plain text is no link, so the scanner keeps running and does not finish.
        assertFalse(scanner.get().isFinishing());

        CodeScanner.get().scan("gb://guide/3701");
        shadowOf(Looper.getMainLooper()).idle();
        // A guide link closes the scanner and opens the downloaded guide.
        assertTrue(scanner.get().isFinishing());
        assertEquals(3701, nextStarted(ContainerActivity.class).getIntExtra("guideId", -1));
        scanner.pause().stop().destroy();
    }

    /**
     * Changes the server copy of a downloaded guide, then checks the update prompt, Cancel and
     * Continue, the restart, a check that finds nothing, and a mandatory update.
     */
    @Test
    public void openingAGuideFindsAndAppliesANewerVersion() throws Exception {
        TestSupport.server();
        // The returned folder is the guide's server-side copy; editing its database and guide.json
        // is what makes the server offer a newer version.
        File folder = TestGuides.create(3801, "core.update.tide", "Tide Summit", "Bar Harbor");
        TestGuides.download(3801, "core.update.tide", "Tide Summit");

        // The server now has version 2, with a new name.
        SQLiteDatabase db = TestGuides.open(folder);
        db.execSQL("update guidebook_options set value = '2' where key = 'guideVersion'");
        db.execSQL("update guidebook_options set value = 'Tide Summit Two' where key = 'name'");
        db.close();
        String json = new String(Files.readAllBytes(new File(folder, "guide.json").toPath()), "UTF-8");
        // Replacing "}}" puts updateMessage just before the closing brace, which relies on
        // guide.json ending with a nested object.
        write(new File(folder, "guide.json"), json.replace("\"guideVersion\":1", "\"guideVersion\":2")
                .replace("}}", "},\"updateMessage\":\"New sessions were added.\"}"));

        // Opening the guide from My Guides finds the update and asks first; Cancel keeps version 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView list = (GridView) main.findViewById(R.id.guide_list);
        // Position 0 is the only downloaded guide, the one just prepared.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<ContainerActivity> guide = Robolectric.buildActivity(ContainerActivity.class,
                nextStarted(ContainerActivity.class)).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog text is a fixed line, a blank line, then the server's updateMessage.
        assertEquals("An update is available.\n\nNew sessions were added.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels, so the stored summary still has version 1.
        assertEquals(1, GuideSet.get().getDownloadedWithId(3801).getSummary().guideVersion);

        // Back on the screen it asks again; Continue applies the update.
        ShadowAlertDialog.reset();
        guide.pause().resume();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update runs in the background, so the new name is awaited before the version is
        // read.
        TestSupport.waitFor(() -> "Tide Summit Two".equals(GuideSet.get().getDownloadedWithId(3801).getName()));
        assertEquals(2, GuideSet.get().getDownloadedWithId(3801).getSummary().guideVersion);
        TestSupport.waitFor(() -> "Guide updated.".equals(ShadowToast.getTextOfLatestToast()));

        // The guide screen restarts with the new version; asking it again finds nothing newer.
        assertTrue(guide.get().isFinishing());
        ContainerActivity restarted = Robolectric.buildActivity(ContainerActivity.class, nextStarted(ContainerActivity.class)).setup().get();
        // The old "Guide updated." toast is cleared so that the wait matches only the new check's
        // toast.
        ShadowToast.reset();
        shadowOf(restarted).clickMenuItem(R.id.update);
        TestSupport.waitFor(() -> "No updates available.".equals(ShadowToast.getTextOfLatestToast()));

        // A mandatory update shows its message alone, and back does not skip it.
        write(new File(folder, "guide.json"), json.replace("\"guideVersion\":1", "\"guideVersion\":3")
                .replace("}}", "},\"updateMessage\":\"This version is required.\",\"mandatory\":true}"));
        ShadowAlertDialog.reset();
        shadowOf(restarted).clickMenuItem(R.id.update);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version is required.", shadowOf(mandatory).getMessage().toString());
        // A mandatory update's dialog ignores back and stays on screen.
        mandatory.onBackPressed();
        assertTrue(mandatory.isShowing());
    }

    /**
     * Moves two downloaded guides from internal storage to the SD card and back, and checks that
     * the move is refused when no card is present.
     */
    @Test
    public void guideStorageMovesBetweenInternalAndSdCard() throws Exception {
        TestSupport.server();
        TestGuides.create(3901, "core.storage.granite", "Granite Days", "Barre");
        TestGuides.create(3902, "core.storage.maple", "Maple Market", "Stowe");
        TestGuides.download(3901, "core.storage.granite", "Granite Days");
        TestGuides.download(3902, "core.storage.maple", "Maple Market");
        // These are the two folders the guides are expected to live in: "guides" under internal
        // files or under external files.
        File internal = new File(context().getFilesDir(), "guides");
        File external = new File(context().getExternalFilesDir(null), "guides");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent settings = nextStarted(GuidebookOptionsActivity.class);

        // No SD card: refused, nothing moves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GuidebookOptionsActivity options = Robolectric.buildActivity(GuidebookOptionsActivity.class, settings).setup().get();
        CheckBox box = (CheckBox) options.findViewById(R.id.saveToFile);
        assertFalse(box.isChecked());
        box.setChecked(true);
        options.findViewById(R.id.saveOptions).performClick();
        assertEquals("No SD card available.", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
        assertTrue(new File(internal, "core.storage.granite/guide.db").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The box is still checked from before, so saving again with the card mounted moves every
        // guide, not just one.
        options.findViewById(R.id.saveOptions).performClick();
        TestSupport.waitFor(() -> options.isFinishing());
        assertTrue(new File(external, "core.storage.granite/guide.db").exists());
        assertTrue(new File(external, "core.storage.maple/guide.db").exists());
        assertFalse(new File(internal, "core.storage.granite").exists());
        // GuideSet's bundle for the moved guide must now find its database in the new place.
        assertTrue(GuideSet.get().getDownloadedWithId(3902).getBundle().getFile("guide.db").exists());

        // A new settings screen built from the same intent must show the saved choice as checked.
        GuidebookOptionsActivity back = Robolectric.buildActivity(GuidebookOptionsActivity.class, settings).setup().get();
        CheckBox backBox = (CheckBox) back.findViewById(R.id.saveToFile);
        assertTrue(backBox.isChecked());
        backBox.setChecked(false);
        back.findViewById(R.id.saveOptions).performClick();
        TestSupport.waitFor(() -> back.isFinishing());
        assertTrue(new File(internal, "core.storage.maple/guide.db").exists());
        // Unchecking moves the guides back and removes their folders on the card.
        assertFalse(new File(external, "core.storage.maple").exists());
    }

    /**
     * Configures a home screen widget for one of two downloaded guides and checks its view and
     * what tapping it opens.
     */
    @Test
    public void widgetShowsTheChosenGuide() throws Exception {
        TestSupport.server();
        TestGuides.create(4001, "core.widget.pier", "Pier Gathering", "Rockport");
        TestGuides.create(4002, "core.widget.dock", "Dock Show", "Camden");
        TestGuides.download(4001, "core.widget.pier", "Pier Gathering");
        TestGuides.download(4002, "core.widget.dock", "Dock Show");

        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // The shadow AppWidgetManager creates a widget with the app's provider and layout; its id
        // goes into the configure intent the same way the system passes it.
        int widget = shadowOf(manager).createWidget(GuidebookAppWidgetProvider.class, R.layout.guidebook_appwidget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context(), GuidebookAppWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        GuidebookAppWidgetConfigure screen = Robolectric.buildActivity(GuidebookAppWidgetConfigure.class, configure).setup().get();
        RadioGroup guides = (RadioGroup) screen.findViewById(R.id.guides_radio_group);
        // The picker holds one radio button for each downloaded guide.
        assertEquals(2, guides.getChildCount());

        // Saving without a choice asks for one.
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("Please select a guide.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The button is found by its text; if no text matches, dock stays null and the next line
        // fails.
        RadioButton dock = null;
        for (int i = 0; i < guides.getChildCount(); i++) {
            if ("Dock Show".equals(((RadioButton) guides.getChildAt(i)).getText().toString())) {
                dock = (RadioButton) guides.getChildAt(i);
            }
        }
        assertNotNull(dock.getCompoundDrawables()[0]);
        dock.setChecked(true);
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(screen.isFinishing());
        // RESULT_OK is the result the system takes as the widget being kept.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Idling lets the widget update run before its view is read.
        shadowOf(Looper.getMainLooper()).idle();

        View shown = shadowOf(manager).getViewFor(widget);
        assertEquals("Dock Show", ((TextView) shown.findViewById(R.id.appWidgetTitle)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.appWidgetImage)).getDrawable());
        shown.findViewById(R.id.appWidget).performClick();
        // Tapping the widget starts an intent whose data is a guide link; feeding that link back
        // through open must reach the guide screen for 4002.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(tap);
        assertEquals(4002, open(tap.getData().toString(), ContainerActivity.class).getIntExtra("guideId", -1));
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Counts the save progress events of one guide. */
    public static class ProgressListener {
        final String productIdentifier;
        final List<Integer> progress = new ArrayList<Integer>();

        ProgressListener(String productIdentifier) {
            this.productIdentifier = productIdentifier;
        }

        /**
         * Events for other product identifiers are ignored, so other downloads do not count.
         */
        public void onEvent(GuideSaveProgress event) {
            if (productIdentifier.equals(event.productIdentifier)) {
                synchronized (progress) {
                    progress.add(event.downloaded);
                }
            }
        }
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Opens the link the way the system does (ExternalIntentReceiver) and returns the screen it started. */
    private static Intent open(String uri, Class<?> screen) {
        // The receiver is expected to dispatch the link and finish itself at once.
        ActivityController<ExternalIntentReceiver> receiver = Robolectric.buildActivity(ExternalIntentReceiver.class, view(uri)).setup();
        assertTrue(receiver.get().isFinishing());
        // getNextStartedActivity removes the intent from the queue, so each call to open consumes
        // exactly one started screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(uri, next);
        // The URI is the failure message, so a wrong screen names the link that caused it.
        assertEquals(uri, screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static GridView grid(SearchActivity search) {
        View content = search.findViewById(R.id.fragment_container);
        // Returns null until a search has added its results fragment.
        return content == null ? null : (GridView) content.findViewById(R.id.grid);
    }

    private static ListAdapter results(SearchActivity search) {
        GridView grid = grid(search);
        return grid == null ? null : grid.getAdapter();
    }

    /**
     * Linear scan by BrowseItem.name; the first match wins, -1 means absent, and every adapter
     * item must be a BrowseItem or the cast fails.
     */
    private static int position(GridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((BrowseItem) adapter.getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Consumes started intents in order and drops those for other classes, including intents with
     * no component, until one matches; dropped intents are gone for later calls, and an empty
     * queue fails the assertion.
     */
    private static Intent nextStarted(Class<?> activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !activity.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no " + activity.getSimpleName() + " started", next);
        return next;
    }

    /** Puts a test guide into catalogue categories and gives it a filter (guide.json keys the server reads). */
    private static void catalogue(File folder, int category, String filter, String moreJson) throws Exception {
        File entry = new File(folder, "guide.json");
        // Trimming and cutting the last character assumes the file ends with the brace that closes
        // its top object.
        String json = new String(Files.readAllBytes(entry.toPath()), "UTF-8").trim();
        // Example: {"id":1} with category 3201, filter Tech and an empty moreJson becomes
        // {"id":1,"categories":[3201],"filters":["Tech"]}; a non-empty moreJson must start with a
        // comma.
        write(entry, json.substring(0, json.length() - 1) + ",\"categories\":[" + category + "],\"filters\":[\"" + filter + "\"]" + moreJson + "}");
    }
}
