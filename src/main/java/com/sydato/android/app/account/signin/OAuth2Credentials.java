/*
 * Holds one grant as a key/value pair chosen by a factory method, plus an optional redirect URI.
 * The private constructor forces callers through accessToken or authorizationCode, so the key is
 * always one of two names.
 */
package com.sydato.android.app.account.signin;

/**
 * An OAuth 2 grant: an access token (Facebook), or an authorization code with the redirect URI it
 * was issued for (LinkedIn), which the server trades for a token.
 */
public class OAuth2Credentials implements Credentials {
    /**
     * Always "access_token" or "code", set by the factory that built the object.
     */
    private final String key;
    private final String value;
    private final String redirectUri;

    public static OAuth2Credentials accessToken(String accessToken) {
        // No redirect URI, so the query is a single pair.
        return new OAuth2Credentials("access_token", accessToken, null);
    }

    public static OAuth2Credentials authorizationCode(String code, String redirectUri) {
        return new OAuth2Credentials("code", code, redirectUri);
    }

    private OAuth2Credentials(String key, String value, String redirectUri) {
        this.key = key;
        this.value = value;
        this.redirectUri = redirectUri;
    }

    @Override
    public String toQuery() {
        QueryBuilder query = new QueryBuilder().add(key, value);
        // Only code grants carry one: code "abc" with redirect "r" gives
        // "code=abc&redirect_uri=r".
        if (redirectUri != null) {
            query.add("redirect_uri", redirectUri);
        }
        return query.toString();
    }
}
