/*
 * Sends one GET or POST with Bundle params and headers over HttpURLConnection and returns the
 * response body as a UTF-8 string. A Controller passed in is given the live connection for the
 * length of the request, so cancel() on another thread can set its flag and disconnect it. The
 * connection is taken back from the Controller in the finally block.
 */
package com.sydato.android.util;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP string requests that can be cancelled from another thread.
 */
public class HttpUtils {

    public enum METHOD {
        GET, POST
    }

    /**
     * Lets another thread cancel a running request.
     */
    public static class Controller {

        private volatile boolean cancelled;
        /**
         * Set only while executeStringRequest runs; volatile so that cancel() on another thread
         * sees the current connection.
         */
        private volatile HttpURLConnection connection;

        public Controller() {
        }

        public void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        public static boolean isCancelled(Controller controller) {
            return controller != null && controller.cancelled;
        }
    }

    private HttpUtils() {
    }

    /**
     * GET sends the params in the query string, POST as a form body. Returns the body, or null
     * when the server answers with an error status or the request was cancelled.
     */
    public static String executeStringRequest(String url, METHOD method, Bundle params, Bundle headers, Controller controller) throws IOException {
        String query = encode(params);
        if (method == METHOD.GET && query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (controller != null) {
            controller.connection = connection;
        }
        try {
            // Covers a cancel() that came before the connection was handed to the controller,
            // which cancel() could not disconnect.
            if (Controller.isCancelled(controller)) {
                return null;
            }
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (String key : headers.keySet()) {
                    Object value = headers.get(key);
                    if (value != null) {
                        connection.setRequestProperty(key, value.toString());
                    }
                }
            }
            if (method == METHOD.POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the UTF-8 byte count of the encoded form, not the string length;
                // an empty param set sends an empty body.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            // Any status outside 200 to 299 gives null without reading the body.
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // Decoded as UTF-8 whatever charset the response names.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            if (controller != null) {
                controller.connection = null;
            }
            connection.disconnect();
        }
    }

    /**
     * Builds key=value pairs joined by &, with both sides percent-encoded and null values skipped,
     * so a param q of a b gives q=a%20b. The pairs follow the Bundle's key order.
     */
    private static String encode(Bundle params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(key)).append('=').append(Uri.encode(value.toString()));
            }
        }
        return sb.toString();
    }
}
