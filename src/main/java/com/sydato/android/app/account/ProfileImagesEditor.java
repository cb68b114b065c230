/*
 * Drives the avatar and cover editing flow: a click starts a photo pick, the picked image is
 * resolved to a file, checked and handed to a crop, and the cropped file reaches the Listener. The
 * host must forward onActivityResult here, because both PhotoPicker and PhotoCropper finish
 * through activity results. The picker and cropper fields hold only the latest helper, and each
 * new pick or crop replaces it. For a valid image the callbacks come in this order: pick started,
 * crop started, pick done, then avatar or cover set and crop done.
 */
package com.sydato.android.app.account;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.PhotoCropper;
import com.sydato.android.app.PhotoPicker;
import com.sydato.android.app.guide.module.rss.util.BitmapUtil;

import java.io.File;

public class ProfileImagesEditor implements ProfileImagesListener {

    /**
     * Callbacks that let the host track progress; each call is skipped while no listener is set.
     */
    public interface Listener {
        void onPickStarted();
        void onPickDone();
        void onCropStarted();
        void onCropDone();
        void onAvatarSet(File avatar);
        void onCoverSet(File cover);
    }

    private final Fragment fragment;
    private final Activity activity;

    private PhotoPicker picker;
    private PhotoCropper cropper;
    private Listener listener;

    @Override
    public void onAvatarClicked() {
        pickPhoto(new AvatarListener());
    }

    @Override
    public void onCoverClicked() {
        pickPhoto(new CoverListener());
    }

    /**
     * Returns false when the code matches neither helper or that helper has not been created yet,
     * so the host can handle the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PhotoPicker.REQUEST_CODE && picker != null) {
            return picker.handleActivityResult(requestCode, resultCode, data);

        } else if (requestCode == PhotoCropper.REQUEST_CODE && cropper != null) {
            return cropper.handleActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The activity is taken from the fragment at construction, so the fragment must already be
     * attached.
     */
    public ProfileImagesEditor(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    private void pickPhoto(PickPhotoListener listener) {

        if (this.listener != null) {
            this.listener.onPickStarted();
        }

        picker = new PhotoPicker();
        picker.setListener(listener);
        picker.pickPhoto(fragment);
    }

    private void preparePhotoCrop(CropPhotoListener listener, File file) {

        if (this.listener != null) {
            this.listener.onCropStarted();
        }

        cropper = new PhotoCropper();
        cropper.setListener(listener);
    }

    private void cropAvatar(CropPhotoListener listener, File file) {
        preparePhotoCrop(listener, file);
        cropper.cropAvatar(fragment, file);
    }

    private void cropCover(CropPhotoListener listener, File file) {
        preparePhotoCrop(listener, file);
        cropper.cropCover(fragment, file);
    }

    private void setAvatar(File file) {
        if (listener != null) {
            listener.onAvatarSet(file);
        }
    }

    private void setCover(File file) {
        if (listener != null) {
            listener.onCoverSet(file);
        }
    }

    /**
     * Content URIs are resolved to a path through MediaStore, file URIs are used as given without
     * an existence check, and any other scheme is kept only when its path exists on disk. Null
     * means there is no usable file.
     */
    private File getFile(Uri uri) {

        File file = null;
        String path;

        if ("content".equals(uri.getScheme())) {
            path = getPath(uri);
            if (path != null) {
                file = new File(path);
            }

        } else if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());

        } else {
            file = new File(uri.getPath());
            if (!file.exists()) {
                file = null;
            }
        }

        return file;
    }

    /**
     * Reads the DATA column of the first row; any failure, such as a null cursor or no rows,
     * returns null.
     */
    private String getPath(Uri clipData) {

        try {

            Cursor c = activity.getContentResolver().query(
                    clipData, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);

            int column_index = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            c.moveToFirst();
            String filePath = c.getString(column_index);
            c.close();

            return filePath;

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Shared handling of a pick result: the URI becomes a file, a non-image shows a toast instead
     * of cropping, and onPickDone fires on every outcome.
     */
    private abstract class PickPhotoListener implements PhotoPicker.Listener {

        @Override
        public void onPhotoPicked(Uri imageUri) {

            File file = getFile(imageUri);

            if (file != null && com.sydato.android.Util.isImage(file)) {
                onPhotoPicked(file);
            } else {
                Toast.makeText(activity, R.string.INVALID_IMAGE, Toast.LENGTH_LONG).show();
            }

            // Runs after the crop has already been started, so onPickDone follows onCropStarted.
            onDone();
        }

        @Override
        public void onFailed() {
            onDone();
        }

        private void onDone() {
            if (listener != null) {
                listener.onPickDone();
            }
        }

        protected abstract void onPhotoPicked(File file);
    }

    private class AvatarListener extends PickPhotoListener {
        @Override
        protected void onPhotoPicked(File file) {
            cropAvatar(new AvatarCropListener(), file);
        }
    }

    private class CoverListener extends PickPhotoListener {
        @Override
        protected void onPhotoPicked(File file) {
            cropCover(new CoverCropListener(), file);
        }
    }

    /**
     * Both subclasses call onDone after setting the image, so onCropDone ends every crop, whether
     * it succeeded or failed.
     */
    private abstract class CropPhotoListener implements PhotoCropper.Listener {

        @Override
        public abstract void onPhotoCropped(File file);

        @Override
        public abstract void onPhotoCropFail(File file);

        protected void onDone() {
            if (listener != null) {
                listener.onCropDone();
            }
        }
    }

    private class AvatarCropListener extends CropPhotoListener {

        @Override
        public void onPhotoCropped(File file) {
            setAvatar(file);
            onDone();
        }

        /**
         * When cropping fails, the original file is scaled down to 200 by 200 and used as the
         * avatar; a null file sets nothing.
         */
        @Override
        public void onPhotoCropFail(File file) {

            if (file != null) {
                setAvatar(
                    BitmapUtil.scaleDownImageFile(activity, file, 200, 200, null));
            }

            onDone();
        }
    }

    private class CoverCropListener extends CropPhotoListener {

        @Override
        public void onPhotoCropped(File file) {
            setCover(file);
            onDone();
        }

        /**
         * Same fallback for the cover, scaled down to 1280 by 760.
         */
        @Override
        public void onPhotoCropFail(File file) {

            if (file != null) {
                setCover(
                    BitmapUtil.scaleDownImageFile(activity, file, 1280, 760, null));
            }

            onDone();
        }
    }
}
