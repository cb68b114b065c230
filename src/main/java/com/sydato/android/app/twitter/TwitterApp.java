/*
 * Wraps one process-wide twitter4j client together with a TwitterSession that stores the access
 * token and screen name for an Activity. The constructor and getTwitter build the shared static
 * client only when none exists yet, so whichever runs first fixes its configuration. Posting and
 * retweeting each run on a new background thread and go ahead only while the session holds a
 * token. authorize shows a TwitterDialog; on success the dialog calls processLogin, which swaps in
 * the authenticated client and saves its token and screen name to the session.
 */
package com.sydato.android.app.twitter;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterApp {
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
    public static final String ACCESS_SECRET = "YOUR_ACCESS_SECRET";
    public static final String CALLBACK_URL = "twitterapp://connect";
    public static int TWITTER_LOGIN_REQUEST = 0;

    private TwitterSession mSession;
    private String mConsumerKey;
    private String mSecretKey;
    private AccessToken mAccessToken;
    private Activity context;
    /**
     * Static, so every TwitterApp and getTwitter share it; whichever call creates it first sets
     * its keys for the whole process.
     */
    private static Twitter mTwitter;

    public TwitterApp(Activity context, String consumerKey, String secretKey) {
        this.context = context;

        Configuration configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(secretKey)
                .setOAuthAccessToken(ACCESS_TOKEN)
                .setOAuthAccessTokenSecret(ACCESS_SECRET)
                .build();

        this.mSession = new TwitterSession(context);

        // Only the first construction in the process builds the client and loads the stored
        // session token into it. Later instances reuse that client, and their own consumer keys
        // are kept only for the login dialog.
        if (mTwitter == null) {
            mTwitter = new TwitterFactory(configuration).getInstance();
            mTwitter.setOAuthAccessToken(this.mSession.getAccessToken());
        }
        this.mConsumerKey = consumerKey;
        this.mSecretKey = secretKey;
        // Cached copy of the session token: hasAccessToken rereads the session while this is null,
        // and resetAccessToken clears both.
        this.mAccessToken = mSession.getAccessToken();
    }

    public static Twitter getTwitter(Activity context) {
        if(mTwitter==null){
            Configuration configuration = new ConfigurationBuilder()
                    .setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_SECRET)
                    .setOAuthAccessToken(ACCESS_TOKEN)
                    .setOAuthAccessTokenSecret(ACCESS_SECRET)
                    .build();
            mTwitter = new TwitterFactory(configuration).getInstance();;
        }
        return mTwitter;

    }
    public boolean hasAccessToken() {
        // Rereads the session while the cache is empty, so a token saved later, for example by
        // processLogin, is seen on the next check.
        if(mAccessToken == null && mSession!=null)
            mAccessToken = mSession.getAccessToken();
        return (mAccessToken == null) ? false : true;
    }

    public void resetAccessToken() {
        mSession.resetAccessToken();
        mAccessToken = null;
    }

    public String getUsername() {
        return mSession.getUsername();
    }

    public void updateStatus(final String status) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The token is read from the session on every call, so a reset or a new login
                    // takes effect at once. With no token the update is silently dropped, and
                    // errors are only logged, so the caller never learns the outcome.
                    AccessToken at = mSession.getAccessToken();

                    if (at != null) {
                        mTwitter.updateStatus(status);
                    }

                } catch (TwitterException e) {
                    Log.e("Guidebook", e.toString());
                }
            }
        }.start();
    }

    public void retweetStatus(final long id) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AccessToken at = mSession.getAccessToken();

                    // Same rule as updateStatus: no stored token means nothing is sent.
                    if (at != null) {
                        mTwitter.retweetStatus(id);
                    }

                } catch (TwitterException e) {
                    Log.e("Guidebook", e.toString());
                }
            }
        }.start();
    }


    public void authorize() {
        // With null, no cancel listener is attached to the dialog.
        authorize(null);
    }

    public void authorize(DialogInterface.OnCancelListener cancel) {
        showLoginDialog(cancel);
    }

    /**
     * Called on the dialog's login thread after the credentials have been exchanged for a token.
     * The assignment targets the static field, so every TwitterApp switches to this client.
     */
    public void processLogin(Twitter twitter) {
        this.mTwitter = twitter;
        try {
            // If either lookup throws, the session keeps its old values, but the shared client has
            // already been replaced.
            mSession.storeAccessToken(twitter.getOAuthAccessToken(),
                    twitter.getScreenName());
        } catch (TwitterException te) {
            Log.e("Guidebook", "Error getting twitter accessToken or screen name");
        }
    }

    private void showLoginDialog(DialogInterface.OnCancelListener cancel) {
        final TwitterDialog dialog = new TwitterDialog(this.context,
                mConsumerKey, mSecretKey, this);

        if(cancel != null)
            dialog.setOnCancelListener(cancel);

        // Back cannot close the dialog, so only its Cancel button or a successful login closes it,
        // and both go through cancel(), which fires the optional listener.
        dialog.setCancelable(false);
        dialog.show();
    }

}
