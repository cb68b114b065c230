/*
 * Wires optional previous and next views to a single NavigationListener. Each view gets a fixed
 * click handler that forwards to whichever listener is set when the click happens, and setEnabled
 * toggles both views. Either view may be null, and it is then skipped.
 */
package com.sydato.android.views;

import android.view.View;

public class NavigationArrows {

    public NavigationArrows(View previous, View next) {
        this.previous = previous;
        this.next = next;

        // The click handler fields are initialized before the constructor body runs, so they are
        // non-null here even though they are declared further down.
        initializePrevious();
        initializeNext();
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean previousEnabled, boolean nextEnabled) {
        if (previous != null) previous.setEnabled(previousEnabled);
        if (next != null) next.setEnabled(nextEnabled);
    }

    private void initializeNext() {
        if (next == null) return;
        next.setOnClickListener(nextClickListener);
    }

    private void initializePrevious() {
        if (previous == null) return;
        previous.setOnClickListener(previousClickListener);
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * Clicks that arrive before a listener is set, or after it is set to null, are dropped.
     */
    private final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (hasListener()) listener.onPreviousClicked();
        }
    };

    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (hasListener()) listener.onNextClicked();
        }
    };

    public interface NavigationListener {
        void onPreviousClicked();
        void onNextClicked();
    }

    private NavigationListener listener;
    private final View previous;
    private final View next;
}
