/*
 * Fills the right-hand part of the info strip with an item's tracks. It shows a color bar built
 * from the tracks that have a color, and a text with either the single track's name or a plural
 * count. It also fills a TrackSelectView popup that receives every track.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.Track;
import com.sydato.android.views.ColorBar;

import java.util.ArrayList;
import java.util.List;

public class TrackBar {

    private final View container;
    private final TextView text;
    private final ColorBar colorBar;
    private final TrackSelectView trackSelectView;

    public TrackBar(View container) {
        // All later lookups are scoped to the info_right child, and show and hide toggle only that
        // child.
        this.container = container.findViewById(R.id.info_right);
        text = this.container.findViewById(R.id.tracks_text);
        colorBar = (ColorBar) this.container.findViewById(R.id.tracks_bar);
        trackSelectView = new TrackSelectView(this.container);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    /**
     * tracks must not be empty, because the single-track branch reads element 0. InfoView hides
     * the bar instead of calling this method with an empty list.
     */
    public void setTracks(List<Track> tracks) {
        setColors(getColors(tracks));
        trackSelectView.setTracks(tracks);

        if(tracks.size() > 1) {
            // For three tracks, this shows the EVENT_NUM_TRACKS plural chosen for quantity 3, with
            // 3 as its argument.
            setText(getTracksString(tracks.size(), text.getContext()));
        } else {
            setText(tracks.get(0).getName());
        }
    }

    private void setColors(List<Integer> trackColors) {
        // When no track has a color the bar is hidden, though the text still shows.
        if(trackColors.isEmpty()) {
            hideColorBar();
            return;
        }

        showColorBar();
        colorBar.setColors(trackColors);
    }

    private void showColorBar() {
        colorBar.setVisibility(View.VISIBLE);
    }

    private void hideColorBar() {
        colorBar.setVisibility(View.GONE);
    }

    private void setText(String string) {
        text.setText(string);
    }

    private static String getTracksString(int numTracks, Context context) {
        return context.getResources().getQuantityString(R.plurals.EVENT_NUM_TRACKS, numTracks, numTracks);
    }

    /**
     * Keeps the tracks' order and skips colorless tracks, so the result can be shorter than
     * tracks.
     */
    private static List<Integer> getColors(List<Track> tracks) {
        List<Integer> colors = new ArrayList<>();
        for(Track track : tracks) {
            if(track.hasColor()) {
                colors.add(track.getColor());
            }
        }

        return colors;
    }
}
