/*
 * Tests the guide's Twitter screens against the test server's Twitter endpoints. tweet and post
 * act as other users. They go through the OAuth request-token, authorize and access-token steps,
 * then post a status. signIn drives the app's own login screen the same way: it reads the redirect
 * the server would send a browser and feeds it to the login web view. texts reads the tweet text
 * of every feed row. The session lives in static fields, so a later TwitterActivity in the same
 * test opens already signed in.
 */
package com.sydato.android.app.guide.module.twitter;

import static com.sydato.android.TestSupport.read;
import static com.sydato.android.TestSupport.serverGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.twitter.TwitterClient;
import com.sydato.android.app.twitter.TwitterLoginActivity;
import com.sydato.android.database.GuidebookDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A guide's Twitter feed, signing in to and out of Twitter, one tweet (reply, retweet), posting a tweet. */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobsTest {

    /** The Twitter session is held in static fields for the app's lifetime: each test starts signed out. */
    @Before
    @After
    public void signedOutOfTwitter() {
        // Running after each test as well as before leaves no session or stored data for whatever
        // runs next.
        GuidebookDatabase.resetDb();
        TwitterClient.logout();
        TwitterClient.setLoggingIn(false);
    }

    /** The feed shows the first hashtag's tweets; a hashtag nobody used shows none; a user's own timeline. */
    @Test
    public void feedForHashtagsAndUsers() throws Exception {
        TestGuides.createAndDownload(5441, "tw.twitter.bay", "Bay Days", "Mystic");
        // The fan posts two tweets with the first hashtag and one without, so the hashtag feed and
        // the user timeline give different counts.
        String fan = "bay_fan44";
        tweet(fan, "Boats at dawn #baydays44");
        tweet(fan, "Fish market open #baydays44");
        tweet(fan, "Lunch time");

        // Two hashtags and a username in the link give three feeds in the spinner: the first
        // hashtag, the second, then the user.
        TwitterActivity twitter = TestGuides.openLink("gb://guide/5441/twitter?hash=baydays44,nobodyuses44&username=" + fan + "&title=Twitter",
            TwitterActivity.class);
        signIn(twitter, "bay_reader");
        ListView list = (ListView) twitter.findViewById(R.id.list);
        // The first hashtag's feed is shown first; Lunch time has no hashtag, so only two rows
        // appear.
        TestSupport.waitFor(() -> texts(list).size() == 2);
        assertTrue(texts(list).toString(), texts(list).contains("Boats at dawn #baydays44"));

        IcsSpinner spinner = (IcsSpinner) twitter.findViewById(R.id.spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        // An empty feed cannot be awaited by its size, which is already zero before loading ends,
        // so the wait is on the loading view instead.
        TestSupport.waitFor(() -> twitter.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        assertEquals("[]", texts(list).toString());
        spinner.setSelection(2);
        // Item 2 is the fan's own timeline with all three tweets, newest first, so Lunch time,
        // posted last, is row 0.
        TestSupport.waitFor(() -> texts(list).size() == 3);
        assertEquals("Lunch time", texts(list).get(0));
    }

    /** Signed out the feed asks to sign in; turning Twitter down leaves it so; then sign in, and out again. */
    @Test
    public void signInAndOutOfTwitter() throws Exception {
        TestGuides.createAndDownload(5451, "tw.twitter.cove", "Cove Days", "Mystic");
        tweet("cove_fan", "Kayaks ready #covedays45");

        TwitterActivity twitter = TestGuides.openLink("gb://guide/5451/twitter?hash=covedays45", TwitterActivity.class);
        // Signed out, the feed shows the login container instead of tweets.
        View login = twitter.findViewById(R.id.login_container);
        assertEquals(View.VISIBLE, login.getVisibility());
        twitter.findViewById(R.id.login).performClick();
        ActivityController<TwitterLoginActivity> denied = loginScreen();
        // A callback URL carrying denied stands for the user turning Twitter down; the login
        // screen must finish at once.
        webView(denied).getWebViewClient().onPageStarted(webView(denied), "http://guidebook.callback.invalid/twitter?denied=x", null);
        assertTrue(denied.get().isFinishing());
        // The controller's lifecycle is run to the end so the finished screen is torn down before
        // the sign-in state is checked.
        denied.pause().stop().destroy();
        assertFalse(TwitterClient.isSignedIn());
        assertEquals(View.VISIBLE, login.getVisibility());

        // Signing in through the same button now succeeds, and the feed loads its one tweet and
        // hides the login container.
        signIn(twitter, "cove_reader");
        ListView list = (ListView) twitter.findViewById(R.id.list);
        TestSupport.waitFor(() -> texts(list).size() == 1);
        assertEquals(View.GONE, login.getVisibility());
        // Logging out from the menu must both end the session and show the login container again.
        twitter.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.logout));
        assertFalse(TwitterClient.isSignedIn());
        assertEquals(View.VISIBLE, login.getVisibility());
    }

    /** A tweet opens full; reply to its author; retweet it (a second retweet of it fails). */
    @Test
    public void viewReplyAndRetweet() throws Exception {
        TestGuides.createAndDownload(5461, "tw.twitter.quay", "Quay Days", "Mystic");
        tweet("quay_fan", "Regatta at noon #quaydays46");
        tweet("quay_fan", "Regatta moved to two #quaydays46");

        TwitterActivity twitter = TestGuides.openLink("gb://guide/5461/twitter?hash=quaydays46", TwitterActivity.class);
        signIn(twitter, "quay_reader");
        ListView list = (ListView) twitter.findViewById(R.id.list);
        TestSupport.waitFor(() -> texts(list).size() == 2);
        // Looked up by text, so the click does not depend on the feed's order.
        int row = texts(list).indexOf("Regatta at noon #quaydays46");
        shadowOf(list).performItemClick(row);
        Intent open = shadowOf(twitter).getNextStartedActivity();
        assertEquals(ReviewTweetActivity.class.getName(), open.getComponent().getClassName());

        ReviewTweetActivity review = Robolectric.buildActivity(ReviewTweetActivity.class, open).setup().get();
        assertEquals("Regatta at noon #quaydays46", ((TextView) review.findViewById(R.id.tweet_text)).getText().toString());
        // Reply opens the post screen with the author's handle and a space already typed.
        review.findViewById(R.id.reply_button).performClick();
        Intent reply = shadowOf(review).getNextStartedActivity();
        assertEquals(PostTweetActivity.class.getName(), reply.getComponent().getClassName());
        PostTweetActivity answer = Robolectric.buildActivity(PostTweetActivity.class, reply).setup().get();
        assertEquals("@quay_fan ", ((EditText) answer.findViewById(R.id.post_tweet_text)).getText().toString());

        // The review screen is still open after the reply, so retweet is pressed on the same
        // screen.
        review.findViewById(R.id.retweet_button).performClick();
        TestSupport.waitFor(() -> review.isFinishing());
        assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast());
        // The retweet must show on the signed-in reader's own timeline on the server.
        assertTrue(serverGet("/twitter/1.1/statuses/user_timeline.json?screen_name=quay_reader").contains("Regatta at noon"));
        // A second review screen built from the same intent retweets the same tweet again, which
        // is expected to fail with the Posting Failed toast.
        ReviewTweetActivity again = Robolectric.buildActivity(ReviewTweetActivity.class, open).setup().get();
        again.findViewById(R.id.retweet_button).performClick();
        TestSupport.waitFor(() -> again.isFinishing());
        assertEquals("Posting Failed", ShadowToast.getTextOfLatestToast());
    }

    /** A tweet whose hashtag is also the name it mentions opens with the hashtag and the mention each linked where it stands. */
    @Test
    public void hashtagAndSameNamedMentionLinked() throws Exception {
        TestGuides.createAndDownload(5462, "tw.twitter.wharf", "Wharf Days", "Mystic");
        tweet("wharf_fan", "#wharfdays46 starts now, thanks @wharfdays46");

        TwitterActivity twitter = TestGuides.openLink("gb://guide/5462/twitter?hash=wharfdays46", TwitterActivity.class);
        signIn(twitter, "wharf_reader");
        ListView list = (ListView) twitter.findViewById(R.id.list);
        TestSupport.waitFor(() -> texts(list).size() == 1);
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(twitter).getNextStartedActivity();
        ReviewTweetActivity review = Robolectric.buildActivity(ReviewTweetActivity.class, open).setup().get();
        Spanned text = (Spanned) ((TextView) review.findViewById(R.id.tweet_text)).getText();
        assertEquals("#wharfdays46 starts now, thanks @wharfdays46", text.toString());
        List<String> links = new ArrayList<String>();
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            // Each link is recorded as its start offset, the linked text and its URL.
            links.add(text.getSpanStart(link) + " " + text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + link.getURL());
        }
        // The hashtag sign is at offset 0 and the at sign at 32, so the links start one past each
        // sign, at 1 and 33, and cover the name only. The hashtag links to the hash feed and the
        // mention to the user feed, though both names are the same.
        assertEquals("[1 wharfdays46 gb://guide/5462/twitter/?hash=wharfdays46&title=Twitter, "
            + "33 wharfdays46 gb://guide/5462/twitter/?username=wharfdays46&title=Twitter]", links.toString());
    }

    /** "post" starts a tweet with the hashtag shown; the counter counts down; it is posted and shows in the feed. */
    @Test
    public void postTweet() throws Exception {
        TestGuides.createAndDownload(5471, "tw.twitter.pier", "Pier Days", "Mystic");
        tweet("pier_fan", "Band on the pier #pierdays47");

        TwitterActivity twitter = TestGuides.openLink("gb://guide/5471/twitter?hash=pierdays47", TwitterActivity.class);
        signIn(twitter, "pier_writer");
        twitter.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.post_tweet));
        Intent next = shadowOf(twitter).getNextStartedActivity();
        PostTweetActivity post = Robolectric.buildActivity(PostTweetActivity.class, next).setup().get();
        EditText text = (EditText) post.findViewById(R.id.post_tweet_text);
        // The post screen is prefilled with a space and the hashtag, so inserting at 0 gives Great
        // band #pierdays47.
        assertEquals(" #pierdays47", text.getText().toString());
        text.getText().insert(0, "Great band");
        // That text is 22 characters long, and 118 plus 22 is 140.
        assertEquals("118", ((TextView) post.findViewById(R.id.tweet_length)).getText().toString());
        post.findViewById(R.id.tweet_button).performClick();
        TestSupport.waitFor(() -> post.isFinishing());
        assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast());

        // The same text is posted again from a second screen built from the same intent, and the
        // duplicate is expected to fail.
        PostTweetActivity twice = Robolectric.buildActivity(PostTweetActivity.class, next).setup().get();
        ((EditText) twice.findViewById(R.id.post_tweet_text)).getText().insert(0, "Great band");
        twice.findViewById(R.id.tweet_button).performClick();
        TestSupport.waitFor(() -> twice.isFinishing());
        assertEquals("Posting Failed", ShadowToast.getTextOfLatestToast());

        // Opened without signIn, because the session from earlier in this test still holds.
        TwitterActivity again = TestGuides.openLink("gb://guide/5471/twitter?hash=pierdays47", TwitterActivity.class);
        ListView list = (ListView) again.findViewById(R.id.list);
        TestSupport.waitFor(() -> texts(list).size() == 2);
        assertTrue(texts(list).contains("Great band #pierdays47"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * Signs in from the feed's login button: the login screen's web page is Twitter's, which the
     * user answers as screenName; the page then goes to the app's callback, as a browser would.
     */
    private static void signIn(TwitterActivity twitter, String screenName) throws Exception {
        twitter.findViewById(R.id.login).performClick();
        ActivityController<TwitterLoginActivity> login = loginScreen();
        // The last URL the login web view loaded is the server's authorize page.
        String page = shadowOf(webView(login)).getLastLoadedUrl();
        // Adding screen_name answers that page as the given user.
        HttpURLConnection c = (HttpURLConnection) new URL(page + "&screen_name=" + screenName).openConnection();
        // Redirects are not followed, so the Location header with the app's callback URL can be
        // read.
        c.setInstanceFollowRedirects(false);
        String callback = c.getHeaderField("Location");
        // The callback is handed to onPageStarted, as the web view would do when following the
        // redirect.
        webView(login).getWebViewClient().onPageStarted(webView(login), callback, null);
        // The screen finishes only once sign-in completes, so this is awaited before the session
        // is checked.
        TestSupport.waitFor(() -> login.get().isFinishing());
        login.pause().stop().destroy();
        assertTrue(TwitterClient.isSignedIn());
    }

    /** The login screen the login button started, once its page (Twitter's) is loading. */
    private static ActivityController<TwitterLoginActivity> loginScreen() throws Exception {
        // The login screen's intent is read from the application's shadow rather than from the
        // feed activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TwitterLoginActivity> login = Robolectric.buildActivity(TwitterLoginActivity.class, next).setup();
        // Waits until the web view has loaded a URL, which signIn then reads.
        TestSupport.waitFor(() -> shadowOf(webView(login)).getLastLoadedUrl() != null);
        return login;
    }

    private static WebView webView(ActivityController<TwitterLoginActivity> login) {
        // The web view is taken as the first child of the activity's content view.
        return (WebView) ((android.view.ViewGroup) login.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        // A missing adapter counts as no rows, so waitFor conditions can run before the feed has
        // loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tweet_text)).getText().toString());
        }
        return texts;
    }

    // ---- other Twitter users, straight to the server ----------------------------------------

    /** A tweet by another user, who signs in to the server's Twitter by OAuth first. */
    private static void tweet(String screenName, String text) throws Exception {
        String base = TestSupport.server().getBaseUrl() + "/twitter/";
        // The request-token reply is cut down to the value of oauth_token. The pattern has no
        // leading .*, so this relies on the reply beginning with that field.
        String request = post(base + "oauth/request_token").replaceAll("oauth_token=([^&]+).*", "$1");
        // Redirects are off so the verifier can be read from the Location header.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "oauth/authorize?oauth_token=" + request + "&screen_name=" + screenName).openConnection();
        c.setInstanceFollowRedirects(false);
        // Here the leading .* also drops everything before oauth_verifier, keeping only its value.
        String verifier = c.getHeaderField("Location").replaceAll(".*oauth_verifier=([^&]+).*", "$1");
        String access = post(base + "oauth/access_token?oauth_token=" + request + "&oauth_verifier=" + verifier)
            .replaceAll("oauth_token=([^&]+).*", "$1");
        // The status is URL-encoded; unencoded, the # of a hashtag would start a URL fragment and
        // cut the text off.
        post(base + "1.1/statuses/update.json?oauth_token=" + access + "&status=" + URLEncoder.encode(text, "UTF-8"));
    }

    private static String post(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // The output stream is opened and closed at once to send a POST with an empty body; all
        // parameters travel in the query string.
        c.setDoOutput(true);
        c.getOutputStream().close();
        // Any reply other than 200 fails the test right here, at the step that went wrong.
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }
}
