/*
 * Part of the replacement for the app maker's servers: a stand-in that runs on loopback for tests
 * and local runs, not the real service. This class reads one HTTP request (query, url-encoded or
 * multipart form, raw body) and writes its answer.
 */
package com.sydato.stubs.server;

import com.google.gson.JsonElement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Exchange {

    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    final String method;
    final String path;
    final String rawQuery;
    final byte[] body;
    /** Query parameters, then form fields (url-encoded or multipart text parts) on top. */
    final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Multipart parts that carry a filename. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private final HttpExchange exchange;
    private boolean answered;

    Exchange(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        this.body = readAll(exchange.getRequestBody());
        parseQuery(rawQuery, params);
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, UTF8), params);
        } else if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(type);
            if (m.find()) {
                parseMultipart(m.group(1));
            }
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        return params.get(name);
    }

    String bodyText() {
        return new String(body, UTF8);
    }

    boolean isAnswered() {
        return answered;
    }

    void json(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8", json.toString().getBytes(UTF8));
    }

    void text(int status, String contentType, String text) throws IOException {
        send(status, contentType, text.getBytes(UTF8));
    }

    void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** The length is always sent, so a download knows its size. */
    void send(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method);
        exchange.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(data);
        }
        out.close();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Splits on every "--boundary" line. It also takes the app's own multipart writer, which
     * leaves an empty part between text and files and before the closing "--boundary--".
     */
    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            int next = indexOf(body, delimiter, partStart);
            int partEnd = next < 0 ? body.length : next;
            readPart(partStart, partEnd);
            start = next;
        }
    }

    private void readPart(int from, int to) {
        if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
            return;
        }
        // skip the line break after the delimiter
        while (from < to && (body[from] == '\r' || body[from] == '\n')) {
            from++;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), from);
        if (headersEnd < 0 || headersEnd >= to) {
            return;
        }
        String headers = new String(body, from, headersEnd - from, UTF8);
        int dataStart = headersEnd + 4;
        int dataEnd = to;
        if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
            dataEnd -= 2;
        }
        String disposition = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                disposition = line;
            }
        }
        if (disposition == null) {
            return;
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) {
            return;
        }
        byte[] data = new byte[dataEnd - dataStart];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (disposition.contains("filename=")) {
            files.put(name.group(1), data);
        } else {
            params.put(name.group(1), new String(data, UTF8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
