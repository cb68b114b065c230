/*
 * Measures an image file without decoding its pixels, divides that size by an integer sample
 * factor, and adds a padding fraction of the result on each axis, so a caller can test the padded
 * size against a 2048 limit before committing to a full decode. The constructor reads only the
 * file header; decode reads the whole file again with the same sample factor.
 */
package com.sydato.android.app.guide.module.map.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapDecoder {

    private final Bounds outBounds;
    private final Bounds padding;
    private final int sampleSize;
    private final String path;

    /**
     * Both padded sides must be strictly below 2048, e.g. a 4000x3000 image at sample 2 with
     * padding 0.05 gives 2000x1500 plus 100x75, so 2100x1575 fails.
     */
    public boolean isValidTextureSize() {
        return (outBounds.w < 2048) && (outBounds.h < 2048);
    }

    public Bitmap decode() throws FileNotFoundException {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inSampleSize = sampleSize;

        InputStream in = new BufferedInputStream(new FileInputStream(path));
        return BitmapFactory.decodeStream(in, null, opts);
    }

    public BitmapDecoder(String path, int sampleSize, float imagePadding) {

        this.path = path;
        this.sampleSize = sampleSize;

        Bounds sampledSize = getSampledSize(path, sampleSize);

        padding = getPadding(imagePadding, sampledSize);
        outBounds = sampledSize.expandBy(padding);
    }

    private static Bounds getSampledSize(String path, int sampleSize) {
        Bounds bounds = getOriginalBounds(path);
        return applySampleSize(bounds, sampleSize);
    }

    private static Bounds applySampleSize(Bounds bounds, int sampleSize) {
        int w = bounds.w;
        int h = bounds.h;

        // Integer division rounds down, so 1001 pixels at sample 2 become 500; a sample size of
        // zero throws ArithmeticException here.
        bounds.set(w / sampleSize, h / sampleSize);

        return bounds;
    }

    private static Bounds getOriginalBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
        // memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Bounds(options.outWidth, options.outHeight);
    }

    private static Bounds getPadding(float imagePadding, Bounds bounds) {

        int w = bounds.w;
        int h = bounds.h;

        // The fraction is applied once per axis to the sampled size, and the cast truncates, e.g.
        // 1500 * 0.05 gives 75.
        return new Bounds((int) (w * imagePadding), (int) (h * imagePadding));
    }

    private static class Bounds {

        public int w;
        public int h;

        private Bounds expandBy(Bounds padding) {
            w += padding.w;
            h += padding.h;
            return this;
        }

        private void set(int w, int h) {
            this.w = w;
            this.h = h;
        }

        private Bounds(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }
}
