/*
 * Fragment for one guide album. It reads the Album from its arguments, asks the photo API for the
 * album, writes the returned photos into the guide's local database and lets AlbumFragmentView
 * show them from there. setRetainInstance keeps the fragment across configuration changes, so init
 * either builds everything once or only rebinds the existing view to the new layout. A preselected
 * photo id stays pending until a response maps it to a grid position, and then the gallery opens
 * at that position.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.module.Sharer;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.guide.Guide;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlbumFragment extends GuideFragment implements AlbumFragmentView.Listener {

    /**
     * Package-visible so AlbumShareable can read the album id; it is null until the first init,
     * which is how needsInitialization tells a fresh fragment from a retained one.
     */
    Album album;
    private AlbumFragmentView view;
    private PhotoUploader photoUploader;
    private AlbumPersistence persistence;
    /**
     * Photo id still to be opened once a response arrives; null when nothing is pending or after
     * it has been opened.
     */
    private Long pendingPhotoSelection = null;

    @Override
    public void onPhotoClicked(int position) {
        viewPhoto(position);
    }

    @Override
    public void onRefreshClicked(View view) {
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                // refresh always returns true, so the menu event is reported as handled.
                return refresh();
            case R.id.upload:
                return photoUploader.uploadPhoto(this);
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.refresh, Menu.NONE, R.string.MENU_REFRESH).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (canUpload()) {
            menu.add(Menu.NONE, R.id.upload, Menu.NONE, R.string.PHOTO_ADD_BUTTON).setIcon(R.drawable.action_bar_add_photo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the uploader does not claim fall through to the default handling.
        if (!photoUploader.handleActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Sharer.Shareable getShareable() {
        return new AlbumShareable(this);
    }

    @Override
    protected void init(Guide guide) {
        // On a retained instance album is already set, so only the view is rebound to the newly
        // created layout.
        if (needsInitialization()) {
            initialize();
        } else {
            restore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives this layout, so the view's photo list and widget
        // references are released here.
        view.release();
        super.onDestroyView();
    }

    boolean refresh() {
        // Re-reads the Album from the arguments on every refresh; the Retrofit request completes
        // later in GetPhotosCallback.
        album = loadAlbum();
        return true;
    }

    private void viewPhoto(int position) {
        // The callback can arrive after the fragment is detached, when there is no activity to
        // start the gallery from.
        if (getActivity() == null) return;
        GalleryActivity.start(position, album.id, getGuide().getGuideId(), getActivity());
    }

    private void restore() {
        view.bind(getView());
    }

    private void initialize() {
        // Order matters here: the refresh callback uses persistence, and refresh sets album, which
        // the pending selection and PhotoUploader both read.
        persistence = new AlbumPersistence(getGuide(), getActivity().getApplicationContext());
        view = initView();
        refresh();
        // A selectedPhotoId of -1, as AlbumIntentFactory sets, leaves nothing pending.
        pendingPhotoSelection = album.selectedPhotoId >= 0 ? album.selectedPhotoId : null;
        photoUploader = new PhotoUploader(getGuide(), album);
        setTitle();
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    private boolean needsInitialization() {
        return album == null;
    }

    private Album loadAlbum() {
        Album album = Album.fromBundle(getArguments());
        long albumId = album.id;
        String productIdentifier = getGuide().getProductIdentifier();
        ApiUtil.newPhotoApi(getActivity()).getAlbum(productIdentifier, albumId, new GetPhotosCallback());
        return album;
    }

    private AlbumFragmentView initView() {
        Album album = Album.fromBundle(getArguments());
        View view = getView();
        AlbumFragmentView fragmentView = new AlbumFragmentView(album, getGuide(), view);
        fragmentView.setListener(this);
        fragmentView.showPhotosInitial();
        return fragmentView;
    }

    private void setTitle() {
        final String title = getArguments().getString("title");
        if (!TextUtils.isEmpty(title)) {
            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSherlockActivity().getSupportActionBar().setTitle(title);
        }
    }

    private boolean canUpload() {
        // The upload flag is stored as a string, and only "true" in any letter case enables the
        // upload button.
        return Boolean.parseBoolean(getArguments().getString("upload"));
    }

    private class GetPhotosCallback implements Callback<GetAlbumResponse> {

        @Override
        public void success(GetAlbumResponse response, Response response2) {

            if (response == null) return;
            // Maps the pending photo id to its position in the response, e.g. id 7 listed third
            // gives index 2, and the gallery opens there.
            Integer index = response.getIndices().get(pendingPhotoSelection);
            List<GuidePhoto> photos = response.getPhotos();
            // Photos are saved before the view reloads, because AlbumFragmentView reads from the
            // database and not from this response.
            persistence.setPhotos(photos, album.id);

            // The response can arrive while no layout is bound, between onDestroyView and the next
            // bind; the photos are still saved.
            if (view.isBound()) {
                view.showPhotos();
            }

            if (index != null) {
                // Cleared before opening so later refreshes do not reopen the gallery.
                pendingPhotoSelection = null;
                viewPhoto(index);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (view.isBound()) {
                view.showError();
            }
            error.printStackTrace();
        }
    }
}
