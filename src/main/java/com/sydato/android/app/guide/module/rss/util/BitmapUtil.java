/*
 * Static helpers for device pictures. Orientation is read from EXIF data, either through a file
 * path or, for content uris, through a stream. scaleDown is shared by both file writers, which
 * save through writeJpeg. Read failures mostly fall back, to rotation 0 or to the input file, but
 * rotateImageFileToFile throws instead.
 */
package com.sydato.android.app.guide.module.rss.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for pictures taken or picked on the device: EXIF rotation, scaling down to a
 * bound and centre cropping.
 */
public class BitmapUtil {

    /**
     * The JPEG quality, from 0 to 100, used for every file written here.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Rotation in degrees (0, 90, 180 or 270) that the EXIF data of the file at the uri asks for.
     * A file without EXIF data, or one that cannot be read, gives 0.
     */
    public static int getOrientation(Uri uri) {
        try {
            // The uri's path is used as a file path, so this form suits file uris.
            return getOrientation(new ExifInterface(uri.getPath()));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * As getOrientation(Uri), and also for a content uri, whose EXIF data is read from its stream.
     */
    public static int getOrientation(Context context, Uri uri) {
        // Anything that is not a content uri goes to the path-based version.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getOrientation(uri);
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return getOrientation(new ExifInterface(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static int getOrientation(ExifInterface exif) {
        // A missing tag counts as normal, and mirrored or transposed values also give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes the image file scaled down to fit maxWidth x maxHeight (never up) as a JPEG into
     * outFile, or into a new file in the cache directory when outFile is null. Returns the file
     * written, or the input file when it cannot be decoded.
     */
    public static File scaleDownImageFile(Context context, File file, int maxWidth, int maxHeight, File outFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // An undecodable input is handed back unchanged, which is the same return as a write
            // failure.
            return file;
        }
        Bitmap scaled = scaleDown(bitmap, maxWidth, maxHeight);
        try {
            // When outFile is null, a new file with the "scaled" prefix is made in the cache
            // directory.
            File target = outFile != null ? outFile : File.createTempFile("scaled", ".jpg", context.getCacheDir());
            writeJpeg(scaled, target);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }

    /**
     * Scales the bitmap to cover width x height and crops the centre to exactly that size.
     */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int width, int height) {
        // The larger ratio makes the image cover the target. For example, 400x300 into 200x200
        // gives ratios 0.5 and 0.667, so 0.667 is used and the image scales to 267x200, then is
        // cropped from left 33, top 0.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Clamping to the target size keeps rounding from leaving the scaled bitmap smaller than
        // the crop.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        int left = (scaledWidth - width) / 2;
        int top = (scaledHeight - height) / 2;
        return Bitmap.createBitmap(scaled, left, top, width, height);
    }

    /**
     * Reads the image at the uri, turns it upright as its EXIF data asks, scales it down so that
     * its longer edge is at most maxSize, and writes it as a JPEG into outFile.
     */
    public static File rotateImageFileToFile(Context context, Uri uri, int maxSize, File outFile) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            // Unlike scaleDownImageFile, an undecodable image is an error here.
            throw new IOException("Cannot decode image " + uri);
        }
        // Scaling happens before rotation; a quarter turn only swaps width and height, so the
        // longer edge still keeps to maxSize.
        Bitmap scaled = scaleDown(bitmap, maxSize, maxSize);
        // Opens the uri a second time to read its EXIF data.
        int rotation = getOrientation(context, uri);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        }
        writeJpeg(scaled, outFile);
        return outFile;
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio makes the image fit the bound, and at 1 or more the original bitmap is
        // returned unscaled. For example, 4000x3000 into 1024x1024 gives 0.256 and becomes
        // 1024x768.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Each side stays at least 1 pixel, even for a very thin image.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // The stream is closed in the finally block even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
    }
}
