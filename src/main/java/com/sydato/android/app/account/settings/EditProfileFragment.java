/*
 * Connects EditProfileFragmentView to a ProfileImagesEditor. The view forwards avatar and cover
 * clicks to the editor, and the editor reports back through the Listener callbacks. While a pick
 * or crop runs, the photo views are disabled, and each chosen file is stored in a field and shown.
 * save hands those files to the view, which sends the whole profile.
 */
package com.sydato.android.app.account.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.sydato.android.R;
import com.sydato.android.app.account.ProfileImagesEditor;

import java.io.File;

public class EditProfileFragment extends SherlockFragment implements ProfileImagesEditor.Listener {

    private EditProfileFragmentView view;
    private ProfileImagesEditor profileImagesEditor;
    private File avatar;
    private File cover;

    public boolean save() {
        return view.save(avatar, cover);
    }

    @Override
    public void onPickStarted() {
        view.setPhotosEnabled(false);
    }

    @Override
    public void onPickDone() {
        view.setPhotosEnabled(true);
    }

    @Override
    public void onCropStarted() {
        view.setPhotosEnabled(false);
    }

    @Override
    public void onCropDone() {
        view.setPhotosEnabled(true);
    }

    @Override
    public void onAvatarSet(File avatar) {
        this.avatar = avatar;
        view.setAvatar(avatar);
    }

    @Override
    public void onCoverSet(File cover) {
        this.cover = cover;
        view.setCover(cover);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((EditProfileActivity) getActivity()).setFragment(this);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // A new view wrapper is built on every onCreateView, and it starts from the cached user's
        // data.
        this.view = new EditProfileFragmentView(view);

        profileImagesEditor = new ProfileImagesEditor(this);
        profileImagesEditor.setListener(this);
        this.view.setProfileImagesListener(profileImagesEditor);

        // Reapplies files kept across a view recreation; on first creation both are null.
        this.view.setAvatar(avatar);
        this.view.setCover(cover);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image editor sees each result first, and only results it does not claim reach the
        // superclass.
        if (profileImagesEditor.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
