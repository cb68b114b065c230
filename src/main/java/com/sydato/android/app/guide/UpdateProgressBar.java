/*
 * Overlays a progress bar on an activity's content frame while an update runs.
 */
package com.sydato.android.app.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.sydato.android.R;

public class UpdateProgressBar {

    private ViewGroup container;
    private ProgressBar progress;

    /**
     * Each call inflates a fresh bar and adds it to the window's android.R.id.content frame,
     * replacing the references held here. hide removes the bar and clears both fields, after which
     * setProgress does nothing.
     */
    public void show(Window window) {
        final View rootView = window.getDecorView();
        container = (ViewGroup) rootView.findViewById(android.R.id.content);

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        progress = (ProgressBar) inflater.inflate(R.layout.view_update_progress_bar, container, false);

        container.addView(progress);
    }

    public void hide() {
        if (container != null) {
            container.removeView(progress);
            container = null;
            progress = null;
        }
    }

    public void setProgress(int progress, int total) {
        if (this.progress != null) {
            // Max is set before progress, so a value above the old max is not clamped. For
            // example, 30 of 120 works after a previous max of 100.
            this.progress.setMax(total);
            this.progress.setProgress(progress);
        }
    }

}
