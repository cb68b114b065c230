/*
 * Holds the helpers the tests share. A StubServer is started lazily once per JVM on a fresh
 * temporary folder, and every helper that talks HTTP or needs that folder goes through server()
 * first. waitFor is the one way tests wait: it alternates main-looper idling with short sleeps so
 * app threads can reach the server. resetAppStatics clears the singletons a test leaves behind.
 * The view helpers find and tap things in screens built by Robolectric, dataRows reads the app's
 * own database, and the server helpers act as other users, sending form or multipart requests
 * straight to the server.
 */
package com.sydato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nineoldandroids.animation.ValueAnimator;
import com.sydato.android.app.account.CurrentUserAccountsState;
import com.sydato.android.app.account.CurrentUserAttendingEvents;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.main.MainActivity;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.views.SliderToggle;
import com.sydato.stubs.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests: the server replacement, started once per test JVM, and waiting on the main looper. */
public final class TestSupport {
    /**
     * Both fields are set together inside the synchronized server() and never changed after.
     */
    private static StubServer server;
    private static File dataDir;

    private TestSupport() {
    }

    /** Starts the server replacement on the port the app's settings name, serving guides from a fresh folder. */
    public static synchronized StubServer server() throws Exception {
        // Only the first call starts the server; later calls, from any test class in the JVM,
        // share the same server and folder, so guide folders pile up there across tests.
        if (server == null) {
            dataDir = Files.createTempDirectory("guides").toFile();
            server = new StubServer().start(dataDir, StubServer.DEFAULT_PORT);
        }
        return server;
    }

    public static File dataDir() throws Exception {
        // Called for its effect: the folder exists only once the server has been started.
        server();
        return dataDir;
    }

    /** Runs the main looper until the condition holds, letting background threads work in between. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds with 50 ms sleeps, about ten seconds in all; the condition is checked
        // after each idle, so work already posted to the looper counts.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background threads, such as the app's HTTP calls, time to finish and
            // post back.
            Thread.sleep(50);
        }
        // fail throws AssertionError, which ends the test.
        fail("condition not met in time");
    }

    /**
     * Statics that Robolectric keeps across tests (and test classes) in this JVM, put back as a
     * fresh process has them: the database handle, the signed-in user's states (each test starts
     * signed out on its own database), and the animations of nineoldandroids. Those are listed
     * per thread and driven by messages on the main looper, which Robolectric empties between
     * tests: an animation still running when a test ends (the tutorial's Done fade) would stay
     * listed with no frame to come, and no later animation would then be driven to its end.
     */
    public static void resetAppStatics() throws Exception {
        GuidebookDatabase.resetDb();
        for (Class<?> c : new Class<?>[] {SessionState.class, CurrentUserState.class, CurrentUserAccountsState.class,
                CurrentUserAttendingEvents.class, ConnectionState.class}) {
            // The private static ourInstance of each class is nulled through reflection; a class
            // without that field makes getDeclaredField throw NoSuchFieldException.
            Field f = c.getDeclaredField("ourInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // CurrentUserCardsState keeps its instances in a static map, STATES, so that map is
        // emptied rather than nulled.
        Field states = CurrentUserCardsState.class.getDeclaredField("STATES");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).clear();
        ValueAnimator.clearAllAnimations();
    }

    // ---- screens and views ---------------------------------------------------------------------

    /** The first view of this type in the tree below (and including) the view, or null. */
    public static View firstOf(View view, Class<?> type) {
        // Depth first, parent before children and children in index order, so the first match in
        // that order wins; a view that is not a group only matches itself.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view with this id in the rows a list's adapter makes, or null. */
    public static View findInRows(View list, int id) {
        // Rows come fresh from the adapter with no recycled view, so they are not the views on
        // screen; the argument must be a ListView or the cast fails.
        ListView listView = (ListView) list;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View found = listView.getAdapter().getView(i, null, listView).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the activity started last, checked to be of that class and set up. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the activity's queue, so a second call sees
        // the start after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Picks the main menu's item and gives the screen it started, checked to be of that class and set up. */
    public static <T extends Activity> T openFromMenu(MainActivity main, int menuItem, Class<T> screen) {
        main.onMenuItemSelected(menuItem);
        // The start is read from the application's queue, where an earlier start not yet taken
        // would come first and fail the class check.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Signs in from the main screen's menu through the sign-in screen, with the password every server user here has. */
    public static MainActivity signIn(String email) throws Exception {
        // A new MainActivity is built each time; the screen returned is this one, not the sign-in
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMenuItemSelected(R.id.login);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret123");
        signIn.findViewById(R.id.signin).performClick();
        // waitFor fails after its timeout if signing in never closes the screen.
        TestSupport.waitFor(() -> signIn.isFinishing());
        return main;
    }

    /** The action bar's filter, opened as a tap on its icon does. */
    public static SearchView openFilter(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // no_action is the view tapped to open the filter; the SearchView appears later, so it is
        // searched for in the whole window.
        decor.findViewById(R.id.no_action).performClick();
        TestSupport.waitFor(() -> firstOf(decor, SearchView.class) != null);
        return (SearchView) firstOf(decor, SearchView.class);
    }

    /** Picks the entry from the action popup menu that is showing. */
    public static void pickFromPopup(String action) {
        // Only the latest popup is looked at; a menu entry matches when its first TextView reads
        // the action exactly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) firstOf(popup.getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            TextView text = (TextView) firstOf(item, TextView.class);
            if (action.equals(text.getText().toString())) {
                shadowOf(menu).performItemClick(i);
                // Idling runs the click's handler, which is posted to the looper.
                shadowOf(menu.getContext().getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    /** Picks an entry of the list dialog (a context or reminder menu) that was just opened. */
    public static void chooseFromDialog(String entry) throws Exception {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by the adapter item's toString, as a list dialog shows them.
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                TestSupport.waitFor(() -> true);
                return;
            }
        }
        // On a miss the message lists every entry, e.g. "no Share in Edit, Delete, ".
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.append(list.getAdapter().getItem(i)).append(", ");
        }
        throw new AssertionError("no " + entry + " in " + entries);
    }

    /** On the card confirmation screen: drags the card up to the top of the screen, lets go, and checks the screen closes. */
    public static void slideToShare(Activity confirm) {
        shadowOf(confirm.getMainLooper()).idle();
        SliderToggle toggle = (SliderToggle) firstOf(confirm.getWindow().getDecorView(), SliderToggle.class);
        Rect hit = new Rect();
        // The hit rect is in the toggle's coordinates, so top is the finger's distance to the
        // slider's top edge, e.g. a slider spanning 100 to 180 gives y 140 and top 40.
        toggle.getSlider().getHitRect(hit);
        float x = hit.centerX();
        float y = hit.centerY();
        float top = y - hit.top;
        long t = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves to (140 + 40) / 2 = 90, then in a batched sample to 40: that is 100
        // pixels up, the slider's top offset, so a slider that follows it ends at the toggle's
        // top.
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, (y + top) / 2, 0);
        move.addBatch(t + 40, x, top, 1, 1, 0);
        toggle.dispatchTouchEvent(move);
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, top, 0));
        // Two seconds of looper time let the work posted on release run out before the screen is
        // checked.
        shadowOf(confirm.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(confirm.isFinishing());
    }

    // ---- stored data -------------------------------------------------------------------------

    /** The rows a query gives on the app's own database ("data"), each its columns joined by spaces. */
    public static String dataRows(String sql) {
        List<String> rows = new ArrayList<String>();
        // Opens a read-only connection of its own and closes it before returning, leaving the
        // app's open handle alone.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("data").getPath(), null,
            SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Columns are read as strings, and a null column reads as "null"; rows (1, a) and
                // (2, b) give "[1 a, 2 b]", and no rows give "[]".
                row.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        db.close();
        return rows.toString();
    }

    /** Writes the text to the file in UTF-8. */
    public static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    // ---- other people, on their own devices: straight to the server -------------------------

    /** A GET on the server replacement; gives the body, or the error body for a 4xx/5xx answer. */
    public static String serverGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
        // Codes of 400 and above carry their body on the error stream; reading the input stream
        // there would throw.
        return read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
    }

    /** A form POST (name, value, ...) on the server replacement, checked to answer 200; gives its "data" object, or the whole answer. */
    public static JsonObject serverPost(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds name and value pairs, and an odd count throws ArrayIndexOutOfBoundsException;
        // only values are URL-encoded, e.g. ("q", "a b") gives q=a+b.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        JsonObject answer = new JsonParser().parse(read(c.getInputStream())).getAsJsonObject();
        // A data member that is not an object, such as an array, leaves the whole answer returned.
        return answer.has("data") && answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : answer;
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String read(InputStream in) throws Exception {
        // \A matches only at the start of input, so the single token is the whole stream; an empty
        // stream makes next() throw NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    /** A user with an email account on the server; returns {user id, session token}. */
    public static String[] serverUser(String email, String first, String last) throws Exception {
        JsonObject data = serverPost("/ua/v1/user/", "provider", "guidebook", "bundle", "test",
                "credentials", "email=" + email + "&password=secret123", "firstName", first, "lastName", last);
        // Index 0 is user.user_id and index 1 the gbst token, which the other helpers pass as
        // ?gbst=.
        return new String[] {data.getAsJsonObject("user").get("user_id").getAsString(), data.get("gbst").getAsString()};
    }

    /** A multipart POST (text fields name, value, ..., then one file) on the server replacement, checked to answer 200; gives the answer. */
    public static String serverUpload(String path, String fileField, String fileName, byte[] file, String... form) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < form.length; i += 2) {
            // Text parts come first, each opened by the boundary line; name and value go in as
            // given, unescaped.
            body.write(("--upload-part\r\nContent-Disposition: form-data; name=\"" + form[i] + "\"\r\n\r\n" + form[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--upload-part\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes("UTF-8"));
        body.write(file);
        // The closing boundary adds -- at its end; the Content-Type below names the same boundary
        // without its leading dashes.
        body.write("\r\n--upload-part--\r\n".getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=upload-part");
        OutputStream out = c.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }

    /** The server user uploads a 200-pixel picture as avatar (a multipart profile update). */
    public static void serverAvatar(String[] user) throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, so the upload is a plain black 200 by 200
        // JPEG.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        serverUpload("/ua/v1/profile/?gbst=" + user[1], "avatar", "avatar.jpg", jpg.toByteArray());
    }

    /** Whether a row's avatar shows a downloaded picture, fitted to the view, instead of the smaller default avatar; lets frames be drawn first. */
    public static boolean showsAvatarPicture(View row) {
        // Advancing the looper clock 100 ms lets posted image work and layout run before the view
        // is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
        // A picture counts as fitted when the drawable's intrinsic width equals the view's width,
        // e.g. 96 and 96; no drawable gives false.
        return avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == avatar.getWidth();
    }

    /** A card the server user makes; gives its id. */
    public static String card(String[] user, String id, String title) throws Exception {
        serverPost("/ua/v1/card/?gbst=" + user[1], "card_id", id, "title", title, "company", "Co",
                "details", "{\"email\":\"" + id + "@example.com\"}");
        return id;
    }

    /** The server user asks another user for a connection, with one of their cards. */
    public static void connect(String[] user, String otherId, String cardId) throws Exception {
        // user[1] is the asker's token; otherId is the user id of the other side.
        serverPost("/ua/v1/connection/?gbst=" + user[1], "user_id", otherId, "card_id", cardId);
    }
}
