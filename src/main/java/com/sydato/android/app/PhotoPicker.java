/*
 * Lets the user take a new photo with a camera app or pick one from a gallery, and passes the
 * resulting image URI to a Listener. pickPhoto creates a temporary file in the cache and builds a
 * chooser. Its main choice is an image GET_CONTENT request, and its extra choices are every camera
 * activity, each told to write into that file. The chooser is started with request code 10. The
 * host forwards onActivityResult to handleActivityResult, which chooses between the camera file
 * and the returned gallery URI. The outFile field marks a pick in progress and is shared between
 * the start and the result.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.sydato.android.app.guide.module.rss.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {
    public static final int REQUEST_CODE = 10;

    public interface Listener {
        void onPhotoPicked(Uri uri);
        void onFailed();
    }

    private Context context;
    private Listener listener;
    private Uri outFile;

    /**
     * The gallery request is the chooser's main target; the camera intents join it through
     * EXTRA_INITIAL_INTENTS.
     */
    private static Intent getChooserIntent(Context context, Uri outputFileUri) {
        final List<Intent> cameraIntents = getCameraIntents(context, outputFileUri);
        final Intent galleryIntent = getGalleryIntent();

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        return chooserIntent;
    }

    /**
     * Builds one capture intent per installed camera activity, each pinned to its component so
     * that it gets the output URI extra. With no camera app the list is empty and only the gallery
     * is offered.
     */
    private static List<Intent> getCameraIntents(Context context, Uri outputFileUri) {
        final List<Intent> cameraIntents = new ArrayList<>();

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();

        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);

            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            cameraIntents.add(intent);
        }

        return cameraIntents;
    }

    private static Intent getGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        return intent;
    }

    /**
     * Prefers the external cache and falls back to the internal cache when external storage is
     * unavailable. The temp file gets a gb_ prefix and a .tmp suffix, and an IOException becomes
     * an unchecked RuntimeException.
     */
    private static Uri getOutFileUri(Context context) {
        try {
            File imageStorageDirectory = context.getExternalCacheDir();

            if (imageStorageDirectory == null) {
                imageStorageDirectory = context.getCacheDir();
            }

            File media = File.createTempFile("gb_", ".tmp", imageStorageDirectory);

            return Uri.fromFile(media);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null intent or a null data URI counts as a camera capture, since the camera writes into
     * the supplied output file instead of returning a URI.
     */
    private static boolean isCameraResult(Intent data) {
        if(data == null || data.getData() == null) {
            return true;
        }

        return data.getData().equals(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * Returns false without starting anything while an earlier pick is unfinished. The application
     * context is kept so that result handling does not hold the fragment's activity.
     */
    public boolean pickPhoto(Fragment fragment) {
        // a pick is already in progress
        if (outFile != null) {
            return false;
        }

        context = fragment.getActivity().getApplicationContext();
        outFile = getOutFileUri(context);
        final Intent intent = getChooserIntent(context, outFile);

        fragment.startActivityForResult(intent, REQUEST_CODE);

        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return handlePhotoReceived(requestCode, resultCode, data);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean handlePhotoReceived(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE == requestCode) {
            if (listener != null) {
                if(resultCode == Activity.RESULT_OK)  {
                    listener.onPhotoPicked(getImageUri(data));
                } else {
                    listener.onFailed();
                }
                // Clearing outFile here allows the next pickPhoto call.
                outFile = null;
            }
            return true;
        }

        return false;
    }

    /**
     * For camera results the temp file is passed to BitmapUtil.rotateImageFileToFile with 1280 and
     * its own path, and the returned file's path becomes the URI. If that throws, the unrotated
     * temp file URI is returned.
     */
    private Uri getImageUri(Intent data) {
        if(isCameraResult(data)) {
            try {
                outFile = Uri.parse(BitmapUtil.rotateImageFileToFile(context, outFile, 1280, new File(outFile.getPath())).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return outFile;
        } else {
            return data.getData();
        }
    }
}
