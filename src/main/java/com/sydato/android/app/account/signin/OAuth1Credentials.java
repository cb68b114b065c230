/*
 * Holds a token and its secret, and renders both as two URL-encoded query pairs.
 */
package com.sydato.android.app.account.signin;

/**
 * An OAuth 1.0a access token and its secret, as Twitter and LinkedIn hand them over.
 */
public class OAuth1Credentials implements Credentials {
    private final String token;
    private final String tokenSecret;

    public OAuth1Credentials(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public String toQuery() {
        // Gives "oauth_token=…&oauth_token_secret=…"; a null field becomes an empty value.
        return new QueryBuilder().add("oauth_token", token).add("oauth_token_secret", tokenSecret).toString();
    }
}
