/*
 * Builds query text one pair at a time. Each key and value is form-encoded as UTF-8, and pairs are
 * separated by '&'.
 */
package com.sydato.android.app.account.signin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Joins key/value pairs into URL query text for Credentials.toQuery().
 */
class QueryBuilder {
    private final StringBuilder query = new StringBuilder();

    QueryBuilder add(String key, String value) {
        // The ampersand goes only between pairs, so one pair gives "k=v" with no separator.
        if (query.length() > 0) {
            query.append('&');
        }
        // A null value is sent as an empty one: add("k", null) gives "k=".
        query.append(encode(key)).append('=').append(encode(value == null ? "" : value));
        return this;
    }

    @Override
    public String toString() {
        return query.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
    }
}
