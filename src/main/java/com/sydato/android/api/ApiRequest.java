/*
 * Fetches a URL with headers from ApiUtils and hands the response stream to a subclass parser,
 * turning failures into unchecked exceptions. execute builds the connection, applies the headers,
 * then calls parseResponse. A malformed URL becomes Error and an I/O failure becomes
 * ConnectionError.
 */
package com.sydato.android.api;

import android.content.Context;

import com.sydato.android.app.api.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public abstract class ApiRequest<T> {

    private final String url;


    public ApiRequest(String url) {
        this.url = url;
    }


    public T execute(Context context) {
        try {

            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            ApiUtils.setHeaders(connection, context);

            return parseResponse(connection.getInputStream());

        }catch (MalformedURLException me) {
            // Inside this class, Error means the nested RuntimeException below, not
            // java.lang.Error.
            throw new Error(me);
        }catch (IOException e) {
            throw new ConnectionError(e);
        }
    }

    protected abstract T parseResponse(InputStream is);


    public static class Error extends RuntimeException {
        public Error(Throwable throwable) {
            super(throwable);
        }
    }


    /**
     * Extends Error, so catching Error covers both a bad URL and a failed connection.
     */
    public static class ConnectionError extends Error {
        public ConnectionError(Throwable throwable) {
            super(throwable);
        }
    }

}
