/*
 * Delivers a downloaded Bitmap together with its source URL; the static post builds the event and
 * passes it to Bus.post, since the constructor is protected.
 */
package com.sydato.android.event.image;

import android.graphics.Bitmap;

import com.sydato.android.bus.Bus;

public class BitmapDownloaded {

    public static void post(String url, Bitmap bitmap) {
        Bus.post(new BitmapDownloaded(url, bitmap));
    }

    public final String url;
    public final Bitmap bitmap;

    protected BitmapDownloaded(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }
}
