/*
 * Opens a URLConnection with the app's API headers and remembers the response's declared length.
 * Call open before getSize; each open builds a new URL and a new connection.
 */
package com.sydato.android.app.guidepersistence;

import android.content.Context;

import com.sydato.android.app.api.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Connection {

    private final String url;
    private final Context context;

    /**
     * Starts at -1; after open it holds getContentLength, which is also -1 when the server sends
     * no length.
     */
    private int size = -1;

    public Connection(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public InputStream open() throws IOException {
        URLConnection connection = openConnection();

        // Headers must be set before getContentLength, because reading the length connects, and
        // request properties can no longer change after that.
        ApiUtils.setHeaders(connection, context);

        size = connection.getContentLength();

        return connection.getInputStream();
    }

    public int getSize() {
        if (size < -1) {
            throw new RuntimeException("Connection must be opened before accessing size.");
        } else {
            return size;
        }
    }

    private URLConnection openConnection() throws IOException {
        return getUrl().openConnection();
    }

    private URL getUrl() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException("URL '"+ url +"' is malformed.");
        }

    }
}
