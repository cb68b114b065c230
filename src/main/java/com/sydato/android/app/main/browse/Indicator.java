/*
 * Switches a status view between a progress bar, a check mark or neither, using child views found
 * by id in the given indicator layout.
 */
package com.sydato.android.app.main.browse;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydato.android.R;

public class Indicator {
    private final ProgressBar progress;
    private final ImageView check;

    public void showCheck() {
        check.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not shift
        // when the state changes.
        progress.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        check.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        progress.setVisibility(View.INVISIBLE);
        check.setVisibility(View.INVISIBLE);
    }

    public Indicator(View indicator) {
        progress = indicator.findViewById(R.id.progress);
        check = indicator.findViewById(R.id.check);
    }
}
