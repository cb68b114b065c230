/*
 * Stores values on disk in a DiskLruCache with one value per entry, under the app cache directory
 * in a folder named after the concrete subclass. Subclasses supply read and write to turn values
 * into bytes and back. get and put handle the entry lookup, stream closing, commit or abort, and
 * the journal flush.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.R;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DiskCache<IN, OUT> {
    /**
     * Each entry has a single value (valueCount 1 in the constructor), and it is found at this
     * index.
     */
    private final static int INDEX = 0x0;
    static private int getAppVersion(Context context) {
        // DiskLruCache clears an existing cache when the app version passed to open differs from
        // the one it recorded, so changing gb_version discards cached entries.
        return context.getResources().getInteger(R.integer.gb_version);
    }

    private final DiskLruCache diskLruCache;

    public DiskCache(Context context, int cacheSize) throws IOException {
        diskLruCache = DiskLruCache.open(
                new File(context.getCacheDir(), getClass().getSimpleName()),
                getAppVersion(context),
                1,
                cacheSize);
    }

    public void close() throws IOException {
        diskLruCache.close();
    }

    public OUT get(String key) throws IOException {
        // entries are stored under the hash of the key
        final String diskKey = String.valueOf(key.hashCode());
        // For example, the key "abc" has hash code 96354 and is looked up as "96354". A miss gives
        // a null snapshot, and get then returns null.
        final DiskLruCache.Snapshot snapshot = diskLruCache.get(diskKey);
        final OUT result;

        if (snapshot == null) {
            result = null;
        } else {
            final InputStream stream = snapshot.getInputStream(INDEX);
            try {
                result = read(stream);
            } finally {
                snapshot.close();
            }

            // Writes this read's journal record to disk.
            diskLruCache.flush();
        }

        return result;
    }

    public void put(String key, IN object) throws IOException {
        final String diskKey = String.valueOf(key.hashCode());
        // edit returns null while another edit of the same entry is open, and in that case put
        // stores nothing.
        final DiskLruCache.Editor editor = diskLruCache.edit(diskKey);

        if (editor != null) {
            final OutputStream stream = editor.newOutputStream(INDEX);
            boolean committed = false;
            try {
                try {
                    write(object, stream);
                } finally {
                    stream.close();
                }
                // The commit happens only after write has returned and the stream is closed. If
                // write or close throws, the flag stays false and the outer finally aborts the
                // edit, leaving any earlier value for the key in place.
                editor.commit();
                committed = true;
            } finally {
                if (!committed) {
                    editor.abort();
                }
            }

            diskLruCache.flush();
        }
    }

    protected abstract OUT read(final InputStream in);

    protected abstract void write(final IN object, final OutputStream out);
}
