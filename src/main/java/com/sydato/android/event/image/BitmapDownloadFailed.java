/*
 * Reports that the bitmap at one URL failed to download; the static post builds the event and
 * passes it to Bus.post.
 */
package com.sydato.android.event.image;

import com.sydato.android.bus.Bus;

public class BitmapDownloadFailed {

    public static void post(String url) {
        Bus.post(new BitmapDownloadFailed(url));
    }

    public final String url;

    protected BitmapDownloadFailed(String url) {
        this.url = url;
    }
}
