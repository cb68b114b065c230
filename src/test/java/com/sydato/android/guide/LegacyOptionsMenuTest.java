/*
 * Robolectric tests that drive a TwitterActivity screen for a test guide. Each test first posts
 * tweets to the test server's Twitter replacement over plain HTTP, then builds the activity and
 * waits for its feed list to fill. menuRowsDoTheirJobs walks the sliding menu as one sequence:
 * MENU, the sign-in dialog, the share screen, back twice, then Guide home. Each step relies on the
 * state the one before it left. setUp clears the database and the saved Twitter token first.
 */
package com.sydato.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.twitter.TwitterDialog;
import com.sydato.android.app.twitter.TwitterSession;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

/** The sliding options menu of a legacy ModularFragmentActivity screen (guide.TwitterActivity). */
@RunWith(RobolectricTestRunner.class)
public class LegacyOptionsMenuTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The reset runs before every test, so no guide or sign-in carries over;
        // menuRowsDoTheirJobs relies on starting signed out, as loggedIn is still false after its
        // cancelled dialog.
        GuidebookDatabase.resetDb();
        new TwitterSession(app).resetAccessToken();
    }

    /**
     * The screen shows the hashtag's tweets; MENU opens the menu with its rows; the Twitter row offers
     * sign-in and its dialog refuses empty fields; Share guide pushes the share screen whose e-mail carries the guide link, and back pops
     * it, then closes the menu; Guide home opens the guide.
     */
    @Test
    public void menuRowsDoTheirJobs() throws Exception {
        File folder = TestGuides.create(5901, "lo.legacy.menu", "Legacy Fair", "Salem");
        SQLiteDatabase db = TestGuides.open(folder);
        db.execSQL("insert into guidebook_options values ('shortName', 'legacyfair')");
        db.close();
        TestGuides.download(5901, "lo.legacy.menu", "Legacy Fair");

        Intent start = new Intent(app, TwitterActivity.class).putExtra("prodIdent", "lo.legacy.menu").putExtra("hashtag", "legacyfair30");
        // Posted before the activity is built, so its first load can find it; the hashtag extra
        // matches #legacyfair30 in the text.
        tweet("legacy_fan30", "Doors open at nine #legacyfair30");
        TwitterActivity screen = Robolectric.buildActivity(TwitterActivity.class, start).setup().get();
        ListView feed = (ListView) screen.findViewById(android.R.id.list);
        // More than two rows means a tweet has arrived: as footerLoadsOlderTweets shows, there is
        // one row before the tweets and a footer after them, so one tweet gives 3.
        TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2);
        assertEquals("Doors open at nine #legacyfair30", ((Status) feed.getAdapter().getItem(1)).getText());
        assertFalse(screen.isMenuVisible());

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TestSupport.waitFor(() -> true);
        assertTrue(screen.isMenuVisible());
        View menu = screen.findViewById(R.id.menuHolder);
        assertEquals(app.getString(R.string.GUIDE_HOME), title(menu.findViewById(R.id.guideHome)));
        assertEquals(app.getString(R.string.CHANGE_GUIDE), title(menu.findViewById(R.id.guideSelector)));
        assertEquals(View.GONE, menu.findViewById(R.id.mysSync).getVisibility());
        assertEquals(app.getString(R.string.SHARE_GUIDE), title(menu.findViewById(R.id.shareGuide)));
        ViewGroup twitter = (ViewGroup) menu.findViewById(R.id.contextualMenu);
        assertEquals(app.getString(R.string.GUIDE_OPTIONS_TWITTER_TITLE), ((TextView) twitter.findViewById(R.id.contextualMenuTitle)).getText().toString());
        // Children 2 and 3 are the sign-in and post rows of the Twitter section; the indexes
        // follow that section's layout.
        assertEquals(app.getString(R.string.TWITTER_LOGIN), title(twitter.getChildAt(2)));
        assertEquals(app.getString(R.string.TWITTER_POST), title(twitter.getChildAt(3)));

        // Choosing the row closes the menu before the sign-in dialog shows.
        twitter.getChildAt(2).performClick();
        assertFalse(screen.isMenuVisible());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof TwitterDialog);
        // Pressed with both fields empty, the dialog only shows a toast and stays open.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter a username and a password", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.cancel).performClick();
        assertFalse(login.isShowing());
        assertFalse(screen.loggedIn());

        // This button reopens the menu; the Twitter row still offers sign-in because the dialog
        // was cancelled.
        screen.findViewById(R.id.menuSearchButton).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(screen.isMenuVisible());
        assertEquals(app.getString(R.string.TWITTER_LOGIN), title(twitter.getChildAt(2)));
        menu.findViewById(R.id.shareGuide).performClick();
        // Share guide swaps the menu's content for the share screen, so its e-mail button exists
        // only after that.
        TestSupport.waitFor(() -> menu.findViewById(R.id.shareEmailButton) != null);
        menu.findViewById(R.id.shareEmailButton).performClick();
        // The app starts a chooser, and the e-mail is the ACTION_SEND intent it carries under
        // EXTRA_INTENT; the text doubles as the assertion message, so a failure prints the body.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("http://short.example/legacyfair"));

        // The first back pops the share screen and brings the menu rows back; the second closes
        // the menu and leaves the activity running.
        screen.onBackPressed();
        TestSupport.waitFor(() -> menu.findViewById(R.id.guideHome) != null);
        assertTrue(screen.isMenuVisible());
        screen.onBackPressed();
        assertFalse(screen.isMenuVisible());
        assertFalse(screen.isFinishing());

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TestSupport.waitFor(() -> true);
        menu.findViewById(R.id.guideHome).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(5901, home.getIntExtra("guideId", 0));
    }

    /** Tapping the footer under a hashtag's 60 newest tweets adds the older ones below them. */
    @Test
    public void footerLoadsOlderTweets() throws Exception {
        TestGuides.createAndDownload(5903, "lo.legacy.busy", "Busy Fair", "Salem");
        // 61 tweets is one more than a first load shows, so exactly one is left for the footer to
        // fetch.
        for (int stall = 1; stall <= 61; stall++) {
            tweet("busy_fan30", "Stall " + stall + " is open #busyfair30");
        }
        Intent start = new Intent(app, TwitterActivity.class).putExtra("prodIdent", "lo.legacy.busy").putExtra("hashtag", "busyfair30");
        TwitterActivity screen = Robolectric.buildActivity(TwitterActivity.class, start).setup().get();
        ListView feed = (ListView) screen.findViewById(android.R.id.list);
        // 62 rows are the 60 newest tweets plus the row before them and the footer; newest comes
        // first, so item 1 is Stall 61.
        TestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 62);
        assertEquals("Stall 61 is open #busyfair30", ((Status) feed.getAdapter().getItem(1)).getText());

        shadowOf(feed).performItemClick(feed.getAdapter().getCount() - 1);
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView);
        // The list is checked only once it reports it is no longer refreshing.
        TestSupport.waitFor(() -> !pull.isRefreshing());
        // 63 rows are the 61 tweets plus the two extra rows; the oldest, Stall 1, sits at index
        // 61, just before the footer.
        assertEquals(63, feed.getAdapter().getCount());
        assertEquals("Stall 1 is open #busyfair30", ((Status) feed.getAdapter().getItem(61)).getText());
    }

    /** Posts a tweet on the server replacement's Twitter, signed in by xAuth as screenName. */
    private static void tweet(String screenName, String text) throws Exception {
        String base = TestSupport.server().getBaseUrl() + "/twitter/";
        // The access-token answer is form-encoded, and the regex keeps only the oauth_token value:
        // oauth_token=abc&oauth_token_secret=xyz gives abc. An answer without oauth_token comes
        // back whole.
        String token = post(base + "oauth/access_token?x_auth_username=" + screenName).replaceAll("oauth_token=([^&]+).*", "$1");
        // URLEncoder turns # into %23 and spaces into +, so the hashtag reaches the server as part
        // of the status.
        post(base + "1.1/statuses/update.json?oauth_token=" + token + "&status=" + URLEncoder.encode(text, "UTF-8"));
    }

    private static String post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // Output is enabled and the empty body closed before reading, so the request goes out as a
        // POST with no body.
        c.setDoOutput(true);
        c.getOutputStream().close();
        // getInputStream throws IOException on an error status, so a rejected request fails the
        // test.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole answer; an empty answer throws
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.optionTitle)).getText().toString();
    }
}
