/*
 * A popup that lists an item's tracks as rows. Each row shows the track name and, when the track
 * has a color, a swatch tinted with that color. setTracks replaces earlier rows but keeps the
 * container's first child. Tapping a row launches the track's URI and closes the popup.
 */
package com.sydato.android.app.guide.module.details.view;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.Track;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.util.PopupView;

import java.util.List;

public class TrackSelectView extends PopupView {

    private final ViewGroup container;
    private final LayoutInflater inflater;

    public TrackSelectView(View container) {
        super(container);
        // The inherited container is used as a ViewGroup so rows can be added to it directly.
        this.container = (ViewGroup) super.container;
        this.inflater = LayoutInflater.from(this.container.getContext());
    }

    @Override
    protected int getPopupResource() {
        return R.layout.view_details_trackselectcontainer;
    }

    public void setTracks(List<Track> tracks) {
        clearTracks();
        for(Track track : tracks) {
            addTrack(track);
        }
    }

    private void addTrack(Track track) {
        // Inflated with the container as parent so layout params apply, but not attached; the row
        // is added only after its content is bound.
        View trackView = inflater.inflate(R.layout.view_details_trackselectrow, container, false);
        new TrackView(trackView).setTrack(track);

        container.addView(trackView);
    }

    // Removes every child except the first one
    private void clearTracks() {
        // Counts down so that removing a child does not shift indexes still to be visited. Rows
        // from addTrack are appended after index 0, so they are the children removed here.
        for(int i = container.getChildCount() - 1; i >= 1; i--) {
            container.removeViewAt(i);
        }
    }

    private class TrackView {

        private final View view;
        private final TextView title;
        private final ImageView image;

        private TrackView(View container) {
            this.view = container;
            this.title = container.findViewById(R.id.schedTitle);
            this.image = container.findViewById(R.id.schedColor);
        }

        private void setTrack(Track track) {
            view.setOnClickListener(new TrackListener(track));
            title.setText(track.getName());
            // Rows for colorless tracks hide the swatch and leave its filter untouched.
            image.setVisibility(track.hasColor() ? View.VISIBLE : View.GONE);
            if(track.hasColor()) {
                setColor(track.getColor());
            }
            // Requests a redraw after the visibility and tint change.
            image.invalidate();
        }

        private void setColor(int color) {
            // The old filter is cleared and the track color is then applied with MULTIPLY, which
            // tints the drawable's pixels by that color.
            image.setColorFilter(null);
            image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    private class TrackListener implements View.OnClickListener {
        private final Track track;

        public TrackListener(Track track) {
            this.track = track;
        }

        @Override
        public void onClick(View v) {
            UriLauncher.launch(track.getGbUri(), v.getContext());
            // popup is inherited from PopupView; dismissing it after the launch closes the track
            // list.
            popup.dismiss();
        }
    }
}
