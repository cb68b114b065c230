package com.sydato.android.app.account.signin;

/**
 * What a provider hands over after the user has signed in with it. The server receives it as the
 * text of the "credentials" part.
 */
public interface Credentials {
    /**
     * @return the credentials as URL query text, e.g. "email=a%40b.com&password=secret"
     */
    String toQuery();
}
