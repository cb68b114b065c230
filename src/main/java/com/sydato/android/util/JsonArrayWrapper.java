/*
 * Streams the elements of one JSON array as Gson-built objects of a fixed class, reading straight
 * from a shared JsonReader. iterator() and end() both open the array through begin(), which runs
 * beginArray() only once, so they work in either order. A second iterator does not restart the
 * array, and each next() consumes one element.
 */
package com.sydato.android.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads a JSON array from a stream one element at a time. The reader must be positioned at the
 * array; end() closes the array so the reader can go on after it.
 */
public class JsonArrayWrapper<T> implements Iterable<T> {

    private final JsonReader reader;
    private final Gson gson;
    private final Class<T> type;
    private boolean begun;

    public JsonArrayWrapper(JsonReader reader, Gson gson, Class<T> type) {
        this.reader = reader;
        this.gson = gson;
        this.type = type;
    }

    @Override
    public Iterator<T> iterator() {
        begin();
        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                try {
                    return reader.hasNext();
                } catch (IOException e) {
                    // Iterator methods cannot throw IOException, so read errors come out as
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return gson.fromJson(reader, type);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Call after every element has been read; the reader's endArray() fails while elements remain.
     */
    public void end() {
        begin();
        try {
            reader.endArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void begin() {
        if (!begun) {
            begun = true;
            try {
                reader.beginArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
