/*
 * Caches browse lists on disk by URL in a 10 MB cache, using Java serialization. initialize opens
 * the shared instance, and cache and getCached wrap put and get, doing nothing or giving null when
 * no instance exists. write stores an item count followed by each BrowseItem, and read rebuilds
 * the list in the same order.
 */
package com.sydato.android.cache;

import android.content.Context;
import android.util.Log;

import com.sydato.android.app.main.browse.BrowseItem;
import com.sydato.android.app.main.browse.BrowseList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class StoreCache extends DiskCache<BrowseList, BrowseList> {
    private static final int CACHE_DISK_SIZE = 10 * 1024 * 1024; // 10 MB
    private static StoreCache cache;

    public static void initialize(final Context context) {
        // Opens at most one instance. A failed open leaves cache null, and the next call retries.
        if (cache == null) {
            try {
                cache = new StoreCache(context, CACHE_DISK_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are logged and the list is simply not cached, as when initialize failed.
     */
    public static void cache(final String url, final BrowseList store) {
        try {
            if (cache != null) cache.put(url, store);
        } catch (IOException e) {
            Log.e("Guidebook", "Unable to cache store.");
            e.printStackTrace();
        }
    }

    public static BrowseList getCached(final String url) {
        BrowseList list;
        try {
            // Only IOException is caught here. A RuntimeException from read, such as one caused by
            // a corrupt entry, reaches the caller.
            list = cache != null ? cache.get(url) : null;
        } catch (IOException e) {
            list = null;
            e.printStackTrace();
        }

        return list;
    }

    public StoreCache(Context context, int cacheSize) throws IOException {
        super(context, cacheSize);
    }

    @Override
    protected BrowseList read(final InputStream in) {
        // With a stored count of 0 the loop is skipped and an empty list is returned.
        final BrowseList list = new BrowseList();

        try {
            final ObjectInputStream stream = new ObjectInputStream(in);
            // The item count is an int, written by writeInt. read and write must keep the same
            // format.
            final int length = stream.readInt();

            for (int i = 0; i < length; i += 1) {
                list.add((BrowseItem) stream.readObject());
            }
        } catch (IOException e) {
            // read cannot throw checked exceptions, so both failures are wrapped. Neither is
            // caught by DiskCache.get.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        return list;
    }

    @Override
    protected void write(final BrowseList object, final OutputStream out) {
        try {
            // The ObjectOutputStream writes its header first, then the count. A two-item list is
            // stored as the header, the int 2, and then the two serialized items. Each BrowseItem
            // must be Serializable, or writeObject throws.
            final ObjectOutputStream stream = new ObjectOutputStream(out);
            stream.writeInt(object.size());

            for (final BrowseItem item : object) {
                stream.writeObject(item);
            }

            stream.flush();
            // Closing here also closes the cache's output stream, and DiskCache.put closes it
            // again afterwards.
            stream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
