/*
 * Persists a Twitter access token pair and a username in a private SharedPreferences file, and
 * rebuilds the twitter4j AccessToken from it on demand. Storing writes all three keys in one
 * commit, and resetting removes them in one commit.
 */
package com.sydato.android.app.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Keeps the Twitter access token and screen name of the legacy Twitter login in shared
 * preferences.
 */
public class TwitterSession {
    private static final String PREFS = "TWITTER_SESSION";
    private static final String TOKEN = "ACCESS_TOKEN";
    private static final String TOKEN_SECRET = "ACCESS_TOKEN_SECRET";
    private static final String USERNAME = "USERNAME";

    private final SharedPreferences prefs;

    public TwitterSession(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void storeAccessToken(AccessToken accessToken, String username) {
        // commit writes synchronously on the calling thread; its success result is not checked.
        prefs.edit()
                .putString(TOKEN, accessToken.getToken())
                .putString(TOKEN_SECRET, accessToken.getTokenSecret())
                .putString(USERNAME, username)
                .commit();
    }

    public void resetAccessToken() {
        prefs.edit().remove(TOKEN).remove(TOKEN_SECRET).remove(USERNAME).commit();
    }

    public String getUsername() {
        // Returns an empty string, not null, when no username is stored.
        return prefs.getString(USERNAME, "");
    }

    /**
     * @return the stored token, or null when there is none
     */
    public AccessToken getAccessToken() {
        String token = prefs.getString(TOKEN, null);
        String tokenSecret = prefs.getString(TOKEN_SECRET, null);
        // Both halves are required; a token without its secret counts as no token.
        if (token == null || tokenSecret == null) {
            return null;
        }
        return new AccessToken(token, tokenSecret);
    }
}
