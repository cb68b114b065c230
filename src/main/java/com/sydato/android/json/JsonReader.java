/*
 * Wraps android.util.JsonReader so callers read JSON token by token through their own JsonToken
 * type. Every method forwards straight to the wrapped reader, so the call-order rules, exceptions
 * and states are the platform reader's.
 */
package com.sydato.android.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * A streaming reader of JSON text, read token by token. It reads through the platform's
 * android.util.JsonReader and names its tokens with the nested JsonToken.
 */
public class JsonReader implements Closeable {

    /**
     * Mirrors the platform reader's token names one for one, because peek converts tokens by name.
     */
    public enum JsonToken {
        BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
    }

    private final android.util.JsonReader reader;

    public JsonReader(Reader in) {
        reader = new android.util.JsonReader(in);
    }

    public void beginArray() throws IOException {
        reader.beginArray();
    }

    public void endArray() throws IOException {
        reader.endArray();
    }

    public void beginObject() throws IOException {
        reader.beginObject();
    }

    public void endObject() throws IOException {
        reader.endObject();
    }

    public boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    public JsonToken peek() throws IOException {
        // Converts by constant name, so each JsonToken constant must keep exactly the platform
        // token's name. A platform token with no same-named constant makes valueOf throw
        // IllegalArgumentException.
        return JsonToken.valueOf(reader.peek().name());
    }

    public String nextName() throws IOException {
        return reader.nextName();
    }

    public String nextString() throws IOException {
        return reader.nextString();
    }

    public int nextInt() throws IOException {
        return reader.nextInt();
    }

    public long nextLong() throws IOException {
        return reader.nextLong();
    }

    public void skipValue() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        // Closing the platform reader also closes the Reader passed to the constructor.
        reader.close();
    }
}
