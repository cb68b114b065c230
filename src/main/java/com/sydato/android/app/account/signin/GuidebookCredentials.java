/*
 * Immutable pair of email and password. Its query form is built by QueryBuilder, so both values
 * are URL-encoded.
 */
package com.sydato.android.app.account.signin;

/**
 * Email and password of a guidebook account.
 */
public class GuidebookCredentials implements Credentials {
    private final String email;
    private final String password;

    public GuidebookCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toQuery() {
        return new QueryBuilder().add("email", email).add("password", password).toString();
    }
}
