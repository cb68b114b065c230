/*
 * Fetches an image over a URLConnection in the task's background step and decodes it with
 * BitmapFactory using the caller's options. onPostExecute then posts BitmapDownloaded with the
 * bitmap or BitmapDownloadFailed with the URL. Equality is by URL alone, which lets isQueued probe
 * the queue with a throwaway instance.
 */
package com.sydato.android.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydato.android.event.image.BitmapDownloadFailed;
import com.sydato.android.event.image.BitmapDownloaded;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads and decodes one image, then posts BitmapDownloaded, or BitmapDownloadFailed.
 * One download per URL at a time.
 */
public class DownloadBitmap extends Task<Bitmap> {

    /**
     * In milliseconds, applied to both connect and read, so each phase waits at most 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final BitmapFactory.Options options;

    public DownloadBitmap(String url, BitmapFactory.Options options) {
        this.url = url;
        this.options = options;
    }

    public static boolean isQueued(String url) {
        // The probe's null options do not matter, because equals and hashCode look only at url.
        return Task.isQueued(new DownloadBitmap(url, null));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DownloadBitmap && ((DownloadBitmap) obj).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    protected Bitmap execute() throws Cancelled {
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, the same result an I/O error
            // gives.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed whether or not decoding succeeded, and a failing close is
            // ignored so it cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { }
            }
        }
    }

    @Override
    protected void onPostExecute() {
        if (hasResult()) {
            BitmapDownloaded.post(url, getResult());
        } else {
            BitmapDownloadFailed.post(url);
        }
    }
}
