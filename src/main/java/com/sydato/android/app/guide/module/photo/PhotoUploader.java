/*
 * Runs a two-step flow that crosses two activity results. PhotoPicker returns a Uri to
 * onPhotoPicked, which starts PhotoCaptionActivity with REQUEST_CAPTION. A successful caption
 * result then makes an AlbumFragment refresh. The host fragment must pass every onActivityResult
 * to handleActivityResult.
 */
package com.sydato.android.app.guide.module.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.sydato.android.app.PhotoPicker;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.PhotoCaptionActivity;

/**
 * Adds a photo to an album: PhotoPicker lets the user pick or take a photo, then
 * PhotoCaptionActivity takes a caption and uploads it. The fragment's onActivityResult hands both
 * results back here.
 */
public class PhotoUploader implements PhotoPicker.Listener {

    /**
     * Apart from PhotoPicker.REQUEST_CODE (10), so one onActivityResult routes both.
     */
    public static final int REQUEST_CAPTION = 12;

    private final String productIdentifier;
    private final Album album;
    private final PhotoPicker picker = new PhotoPicker();
    /**
     * The latest fragment handed in. It is replaced on each call, because the result may reach a
     * recreated fragment, and onPhotoPicked starts the caption screen from it.
     */
    private Fragment fragment;

    public PhotoUploader(Guide guide, Album album) {
        this.productIdentifier = guide.getProductIdentifier();
        this.album = album;
        // The picker reports back to this object, so a pick arrives in onPhotoPicked.
        picker.setListener(this);
    }

    public boolean uploadPhoto(Fragment fragment) {
        this.fragment = fragment;
        picker.pickPhoto(fragment);
        return true;
    }

    /**
     * Returns whether the result was one of the uploader's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
        this.fragment = fragment;
        // The picker is asked first and claims its own request code; a pick it accepts then comes
        // back through onPhotoPicked.
        if (picker.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (requestCode == REQUEST_CAPTION) {
            // A cancelled caption screen, or a host that is not an AlbumFragment, still consumes
            // the result but refreshes nothing.
            if (resultCode == Activity.RESULT_OK && fragment instanceof AlbumFragment) {
                ((AlbumFragment) fragment).refresh();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPhotoPicked(Uri uri) {
        // A pick that arrives while no fragment is attached to an activity is dropped.
        if (fragment == null || fragment.getActivity() == null) return;
        Intent intent = new Intent(fragment.getActivity(), PhotoCaptionActivity.class);
        intent.putExtra("prodIdent", productIdentifier);
        // The caption screen receives the album id as a decimal string.
        intent.putExtra("album", String.valueOf(album.id));
        intent.putExtra("uri", uri.toString());
        fragment.startActivityForResult(intent, REQUEST_CAPTION);
    }

    @Override
    public void onFailed() {
    }
}
