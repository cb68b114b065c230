/*
 * Keeps one static twitter4j client plus sign-in state for an OAuth request-token and access-token
 * flow that starts from TwitterLoginActivity. The calls must come in order: getOAuthRequestToken
 * marks a login in progress and builds a fresh client; getOAuthAccessToken exchanges the request
 * token and verifier on that same client; setAccessToken records the result and attaches it.
 * logout posts a TwitterLoggedOut event, clears the token and rebuilds the client without
 * credentials. All state is static, and the singleton exists only to create the first client when
 * the class loads.
 */
package com.sydato.android.app.twitter;

import android.content.Context;
import android.content.Intent;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterClient {

    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    /**
     * Built when the class loads, so the constructor sets mTwitter before any static method can
     * run.
     */
    private static final TwitterClient INSTANCE = new TwitterClient();
    private static Twitter mTwitter;
    private static boolean isLoggingIn;
    private static AccessToken mAccessToken;

    private TwitterClient() {
        Configuration configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .build();
        mTwitter = new TwitterFactory(configuration).getInstance();
    }

    public static TwitterClient getInstance() { return INSTANCE; }

    /**
     * True only after setAccessToken received a non-null token and before logout; it does not
     * depend on isLoggingIn.
     */
    public static boolean isSignedIn() { return mAccessToken != null; }

    public static Twitter getTwitter() { return mTwitter; }

    /**
     * Replaces the shared client, dropping any token attached to it, while mAccessToken is left as
     * it is.
     */
    public static Twitter getNewTwitter() {
        Configuration configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .build();
        mTwitter = new TwitterFactory(configuration).getInstance();
        return mTwitter;
    }

    public static RequestToken getOAuthRequestToken() throws TwitterException {
        // Returns null when already signed in or when a flow has already started. The flag stays
        // set until setLoggingIn(false), so callers must clear it after finishing or abandoning a
        // login, or every later call returns null.
        if (isSignedIn() || isLoggingIn) { return null; }

        isLoggingIn = true;
        Configuration configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .build();
        mTwitter = new TwitterFactory(configuration).getInstance();
        // getOAuthAccessToken later runs on this same mTwitter, so getNewTwitter or logout must
        // not replace it between the two steps.
        return mTwitter.getOAuthRequestToken();
    }

    public static AccessToken getOAuthAccessToken(RequestToken rt, String auth) throws TwitterException {
        // Works only between the request-token step and sign-in. The token is not stored here; the
        // caller must pass it to setAccessToken.
        if (isSignedIn() || !isLoggingIn) { return null; }
        return mTwitter.getOAuthAccessToken(rt, auth);
    }

    public static void login(Context context) {
        Intent myIntent = new Intent(context, TwitterLoginActivity.class);
        context.startActivity(myIntent);
    }

    public static void logout() {
        new TwitterLoggedOut().post();
        // isLoggingIn is left untouched by logout.
        mAccessToken = null;
        Configuration configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .build();
        mTwitter = new TwitterFactory(configuration).getInstance();
    }

    public static void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
        // Attaches the token to the current client only; a later getNewTwitter,
        // getOAuthRequestToken or logout replaces that client and the token goes with it.
        mTwitter.setOAuthAccessToken(accessToken);
    }

    public static void setLoggingIn(boolean b) { isLoggingIn = b; }

}
