/*
 * Starts an external image crop activity for a photo file and reports the cropped or failed result
 * to a Listener. cropAvatar and cropCover fill a Bundle with size, aspect and file name options.
 * cropPhoto then stores the source and target files on the instance and launches the crop through
 * the fragment with request code 11. The host must pass its onActivityResult arguments to
 * handleActivityResult on the same instance, because result handling reads the files stored by the
 * last cropPhoto call. The listener should be set before cropping, since every failure path skips
 * the callback when it is null.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoCropper {
    public static final int REQUEST_CODE = 11;

    public interface Listener {
        void onPhotoCropped(File file);
        void onPhotoCropFail(File file);
    }

    private Context context;
    private Listener listener;
    private File outFile;
    private File originalFile;

    /**
     * Returns true for this class's request code even without a listener, so the host can stop
     * handling the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return handlePhotoReceived(requestCode, resultCode, data);
    }

    private boolean handlePhotoReceived(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE == requestCode) {
            if (listener != null) {
                if(resultCode == Activity.RESULT_OK)  {
                    Bundle extras = data != null ? data.getExtras() : null;
                    // An OK result whose intent lacks extras reports failure with the source file; a
                    // cancel reports failure with null.
                    if(data == null || extras != null) {
                        listener.onPhotoCropped(outFile);
                    } else {
                        listener.onPhotoCropFail(originalFile);
                    }

                } else {
                    listener.onPhotoCropFail(null);
                }
            }
            return true;
        }

        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Asks for a 200 by 200 square crop. The timestamped name, avatar followed by the current
     * milliseconds and .png, gives each crop its own file.
     */
    public void cropAvatar(Fragment fragment, File photoFile) {
        Bundle options = new Bundle();
        options.putInt("outputX",200);
        options.putInt("outputY",200);
        options.putInt("aspectX",1);
        options.putInt("aspectY",1);
        options.putString("fileName", "avatar" + System.currentTimeMillis() + ".png");
        cropPhoto(fragment, photoFile, options);
    }

    /**
     * Asks for a 1280 by 760 crop at 32:19, which is the same ratio with both sides divided by 40.
     */
    public void cropCover(Fragment fragment, File photoFile) {
        Bundle options = new Bundle();
        options.putInt("outputX",1280);
        options.putInt("outputY",760);
        options.putInt("aspectX",32);
        options.putInt("aspectY",19);
        options.putString("fileName","cover" + System.currentTimeMillis() + ".png");
        cropPhoto(fragment, photoFile, options);
    }

    /**
     * Fails through the listener without starting anything when external cache storage is
     * unavailable or no installed activity answers the crop action.
     */
    private void cropPhoto(Fragment fragment, File photoFile, Bundle photoOptions) {
         context = fragment.getActivity();
         originalFile = photoFile;
         File imageStorageDirectory = context.getExternalCacheDir();
         if(imageStorageDirectory == null) {
             if (listener != null) {
                 listener.onPhotoCropFail(originalFile);
             }
         } else {
            // The crop app is told to write into this file through EXTRA_OUTPUT, and this same
            // file is what onPhotoCropped later receives.
            outFile = new File(imageStorageDirectory,photoOptions.getString("fileName"));

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setType("image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("scale", true);
            // With return-data false, the result is expected in the output file rather than inline
            // in the result intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));

            // Resolving the action first means an intent that no activity can handle is never
            // launched.
            List<ResolveInfo> list = fragment.getActivity().getPackageManager().queryIntentActivities(cropIntent, 0 );

            if (list.size() == 0) {
                if(listener != null) {
                    listener.onPhotoCropFail(originalFile);
                }
            } else {
                cropIntent.setData(Uri.fromFile(photoFile));
                cropIntent.putExtras(photoOptions);
                List<Intent> cropIntentList = new ArrayList<Intent>();

                // Each copy is bound to one resolved activity by component and package, with the
                // photo and the options attached.
                for (ResolveInfo res : list) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(cropIntent);

                    intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
                    intent.setPackage(packageName);

                    cropIntentList.add(intent);
                    intent.setData(Uri.fromFile(photoFile));
                    intent.putExtras(photoOptions);
                }
                // The list has at least one entry here, because an empty resolve list took the
                // failure branch; the first resolved crop activity is the one started.
                Intent mainIntent = cropIntentList.get(0);

                fragment.startActivityForResult(mainIntent,REQUEST_CODE);

                final Intent chooserIntent = Intent.createChooser(mainIntent, "");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cropIntentList.toArray(new Parcelable[]{}));
            }
         }

    }
}
