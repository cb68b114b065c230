/*
 * Owns the album screen's widgets and switches among four mutually exclusive states: loading,
 * empty, error and the photo grid. Photos are always read from the database through
 * AlbumPersistence, not passed in. The lazy list they come from is closed when it is replaced or
 * released. bind attaches to a layout and release detaches from it; isBound tells the two apart by
 * whether a context is held. The Listener receives grid taps and the error screen's refresh taps.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.guide.Guide;

import de.greenrobot.dao.query.LazyList;

import java.util.List;

public class AlbumFragmentView {

    private final Album album;
    private final AlbumAdapter adapter;
    private final AlbumPersistence persistence;
    private final AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are forwarded only when a listener is set; earlier taps are dropped.
            if (listener != null) {
                listener.onPhotoClicked(position);
            }
        }
    };
    private GridView gridView;
    private View progress;
    private View empty;
    private View error;
    private Context context;
    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRefreshClicked(view);
            }
        }
    };
    private Listener listener;
    /**
     * Each reload opens a new lazy list, so the previous one is closed whenever it is replaced and
     * again on release.
     */
    private LazyList<GuidePhoto> photos;

    public AlbumFragmentView(Album album, Guide guide, View view) {

        // The application context backs the adapter and persistence, which outlive the layouts
        // bound and released over time.
        Context app = view.getContext().getApplicationContext();
        this.album = album;
        adapter = new AlbumAdapter(app);
        persistence = new AlbumPersistence(guide, app);

        bind(view);
        // A newly built view starts in the loading state until showPhotos chooses another.
        showLoading();
    }

    public void showError() {
        gridView.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    public void showPhotosInitial() {
        showPhotos(true);
    }

    public void showPhotos() {
        showPhotos(false);
    }

    public boolean isBound() {
        return context != null;
    }

    public void release() {
        if (photos != null) {
            photos.close();
        }
        // After release the widget fields are null, so the show methods must wait for the next
        // bind; callers check isBound first.
        gridView.setAdapter(null);
        gridView = null;
        progress = null;
        empty = null;
        error = null;
        context = null;
    }

    public void bind(View view) {
        gridView = initGrid(adapter, view);
        progress = view.findViewById(R.id.progress);
        empty = view.findViewById(R.id.empty);
        error = initError(view);
        context = view.getContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showPhotos(boolean loadingIfEmpty) {
        LazyList<GuidePhoto> previous = photos;
        // The previous list is closed only after the new one has been loaded.
        photos = persistence.getPhotos(album.id);
        if (previous != null) {
            previous.close();
        }
        boolean isEmpty = photos.isEmpty();
        if (isEmpty) {
            // On first display an empty result means the server has not answered yet, so loading
            // stays; on a later reload the album really is empty.
            if (loadingIfEmpty) {
                showLoading();
            } else {
                showEmpty();
            }
        } else {
            showPhotos(photos);
        }
    }

    private void showEmpty() {
        gridView.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }

    private void showPhotos(List<GuidePhoto> photos) {
        gridView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        // The adapter copies the rows into its own list.
        adapter.setPhotos(photos);
    }

    private void showLoading() {
        gridView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    private GridView initGrid(AlbumAdapter adapter, View view) {
        GridView gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(gridListener);
        return gridView;
    }

    private View initError(View view) {
        View error = view.findViewById(R.id.error);
        error.findViewById(R.id.refresh).setOnClickListener(refreshListener);
        return error;
    }

    public interface Listener {
        void onPhotoClicked(int position);

        void onRefreshClicked(View view);
    }

}
