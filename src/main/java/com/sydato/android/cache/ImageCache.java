/*
 * Keeps downloaded bitmaps in a 10 MB disk cache, stored as PNG and keyed by URL. initialize opens
 * the single shared instance and registers it with Bus, after which onEventBackgroundThread writes
 * each BitmapDownloaded event to disk. getCached reads a bitmap back by the same URL.
 */
package com.sydato.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sydato.android.bus.Bus;
import com.sydato.android.event.image.BitmapDownloaded;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCache extends DiskCache<Bitmap, Bitmap> {
    private static final int CACHE_DISK_SIZE = 10 * 1024 * 1024; // 10 MB

    /**
     * Stays null if opening fails. getCached then gives null.
     */
    private static ImageCache cache;

    public static void initialize(final Context context) {
        // Later calls do nothing once opening has succeeded. After a failure, the next call tries
        // again.
        if (cache == null) {
            try {
                cache = new ImageCache(context, CACHE_DISK_SIZE);
                Bus.register(cache);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getCached(final String url) {
        Bitmap bitmap;

        try {
            // A miss, a read failure or an unopened cache all give null.
            bitmap = cache != null ? cache.get(url) : null;
        } catch (IOException e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    public void onEventBackgroundThread(final BitmapDownloaded event) {
        try {
            // An IOException here loses only this bitmap; it is printed and nothing else happens.
            put(event.url, event.bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ImageCache(Context context, int cacheSize) throws IOException {
        super(context, cacheSize);
    }

    @Override
    protected Bitmap read(final InputStream in) {
        // decodeStream gives null when the bytes are not a decodable image.
        return BitmapFactory.decodeStream(in);
    }

    @Override
    protected void write(final Bitmap bitmap, final OutputStream out) {
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("DiskCache", "Write failed: " + e.getMessage());
        }
    }
}
