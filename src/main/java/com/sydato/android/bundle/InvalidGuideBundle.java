package com.sydato.android.bundle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a guide bundle that is invalid (or, oxymoronically, partial). This is to be used
 * whenever the local file system does not contain the guide bundle.
 */
public class InvalidGuideBundle extends GuideBundle {
    /**
     * BitmapFactory returns null when it cannot decode the bytes, so the bitmap methods here hand
     * back null.
     */
    private static final Bitmap INVALID_BITMAP = BitmapFactory.decodeByteArray(new byte[0], 0, 0);
    /**
     * Always at end of input, with no state of its own, so one instance serves every asset.
     */
    private static final InputStream INVALID_INPUT_STREAM = new InputStream() {
        @Override
        public int read() throws IOException {
            return -1;
        }
    };

    public InvalidGuideBundle(final String productIdentifier, final Context context) {
        super(productIdentifier, context);
    }

    @Override
    public InputStream getInputStream(final String assetName) {
        return INVALID_INPUT_STREAM;
    }

    @Override
    public Bitmap getBitmap(final String bitmapName) {
        return INVALID_BITMAP;
    }

    @Override
    public Bitmap getResolutionScaledBitmap(final String assetName) {
        return INVALID_BITMAP;
    }
}
