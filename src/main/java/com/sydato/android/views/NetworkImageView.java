/*
 * Shows images fetched from URLs, backed by a bitmap cache that is static and so shared by every
 * instance. loadUrl shows a cached bitmap at once, or else shows a placeholder while a background
 * task downloads and decodes the image. The task then caches the bitmap and shows it if this view
 * still wants it. The map holds the bitmaps, and the list holds their URLs with the most recently
 * used first, so the last one is evicted once the list grows past CACHE_SIZE.
 */
package com.sydato.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.sydato.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

public class NetworkImageView extends ImageView {
    private String url;
    private static HashMap<String, Bitmap> bitmaps;
    private static LinkedList<String> bitmapURLs;
    public static final int CACHE_SIZE = 150; // The maximum number of bitmaps to hold in memory.

    @SuppressWarnings("UnusedDeclaration")
    public NetworkImageView(Context context) {
        super(context);
        // The first instance constructed creates the shared cache and later ones reuse it; loadUrl
        // relies on it existing.
        if (bitmaps == null) {
            // only instantiate the list once
            bitmaps = new HashMap<String, Bitmap>();
            bitmapURLs = new LinkedList<String>();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (bitmaps == null) {
            // only instantiate the list once
            bitmaps = new HashMap<String, Bitmap>();
            bitmapURLs = new LinkedList<String>();
        }
    }

    public void loadUrl(String url) {
        // Recorded first, so a download that finishes later can tell whether this view still wants
        // its image.
        this.url = url;
        if (bitmaps.containsKey(url)) {
            this.setImageBitmap(bitmaps.get(url));
            // Moving the URL to the front marks it as most recently used, which keeps it away from
            // eviction.
            bitmapURLs.remove(url);
            bitmapURLs.addFirst(url);
            checkCacheSize();
        }
        else {
            this.setImageResource(R.drawable.photo_placeholder);
            RetrieveImageAsync iconDownloader = new RetrieveImageAsync();
            iconDownloader.execute(url);
        }
    }

    private void checkCacheSize() {
        // Removes at most one entry per call. That is enough because each caller adds no more than
        // one URL before calling; for example, the 151st URL pushes out the oldest.
        if (bitmapURLs.size() > CACHE_SIZE) {
            String toRemove = bitmapURLs.removeLast();
            Bitmap removed = bitmaps.remove(toRemove);
            // If the oldest URL had no bitmap in the map, the next-oldest URL is dropped as well.
            if (removed == null) {
                Log.e("Guidebook", "CheckCacheSize found a null image!");
                // make sure it's actually removed from the list.
                toRemove = bitmapURLs.removeLast();
                removed = bitmaps.remove(toRemove);
                if (removed == null) {
                    Log.e("Guidebook", "CheckCacheSize found a null image!    AGAIN!");
                }
            }
        }
    }

    public static void clearCache() {
        if (bitmaps != null) {
            bitmaps.clear();
        }
        if (bitmapURLs != null) {
            bitmapURLs.clear();
        }
    }

    private class RetrieveImageAsync extends AsyncTask<String, NetworkImageView, Boolean> {
        String url;
        Bitmap bm;

        protected Bitmap getBitmapFromURL(String strurl) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(strurl);
                InputStream content = (InputStream) url.getContent();
                try {
                    // decodeStream returns null for data it cannot decode, and onPostExecute
                    // treats that like a failed download; the stream is closed in either case.
                    bitmap = BitmapFactory.decodeStream(content);
                } finally {
                    content.close();
                }

            }
            catch (MalformedURLException e) {
                Log.e("Guidebook", "malformed URL");
            }
            catch (IOException e) {
                Log.e("Guidebook", "IOException");
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a worker thread. The outcome travels in bm, which is null when fetching or
         * decoding failed, and onPostExecute ignores the returned flag.
         */
        protected Boolean doInBackground(final String... args) {
            url = args[0];
            bm = getBitmapFromURL(args[0]);
            return true;
        }

        /**
         * Runs on the UI thread, so the shared cache is only changed there. The result is cached
         * only when bm is not null.
         */
        protected void onPostExecute(final Boolean result) {
            if (bm == null) {
                return;
            }
            bitmaps.put(url, bm);
            bitmapURLs.addFirst(url);
            checkCacheSize();
            if (url == NetworkImageView.this.url) {
                NetworkImageView.this.setImageBitmap(bm); // only update the display if the user is still looking for this one.
            }
        }
    }

}
