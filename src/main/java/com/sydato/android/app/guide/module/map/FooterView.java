/*
 * Wraps the search, my-location and home buttons of a footer bar and forwards their clicks to one
 * optional Listener. The owner builds it from the inflated container and then calls setListener;
 * clicks that arrive before that, or after the listener is set to null, are ignored. The
 * my-location and home buttons start disabled and dimmed, so at first only search can produce a
 * callback.
 */
package com.sydato.android.app.guide.module.map;

import android.view.View;
import android.widget.ImageButton;

import com.sydato.android.R;

public class FooterView {

    public interface Listener {

        void onSearchClicked();

        void onMyLocationClicked();

        void onHomeClicked();

    }

    private final View search;

    private final ImageButton myLocation;

    private final ImageButton home;

    private Listener listener;

    /**
     * The three listener fields below are field initializers, so Java runs them before this
     * constructor body and they are already non-null when the buttons are wired.
     */
    public FooterView(View container) {
        search = container.findViewById(R.id.search);
        myLocation = (ImageButton) container.findViewById(R.id.my_location);
        home = (ImageButton) container.findViewById(R.id.home);

        search.setOnClickListener(searchListener);
        myLocation.setOnClickListener(myLocationListener);
        home.setOnClickListener(homeListener);

        // A disabled view delivers no clicks, so myLocationListener and homeListener cannot fire
        // until these buttons are enabled again.
        disable(myLocation);
        disable(home);

    }

    private final View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasListener()) {
                listener.onSearchClicked();
            }
        }
    };

    private final View.OnClickListener myLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasListener()) {
                listener.onMyLocationClicked();
            }
        }
    };

    private final View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasListener()) {
                listener.onHomeClicked();
            }
        }
    };

    public void showSearch() {
        search.setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
        // GONE rather than INVISIBLE also releases the button's space in the layout.
        search.setVisibility(View.GONE);
    }

    private static void disable(ImageButton button) {
        button.setEnabled(false);
        // An alpha of 100 on the drawable's 0 to 255 scale leaves the icon at roughly 39 percent
        // opacity, as the visual cue for the disabled state.
        button.getDrawable().setAlpha(100);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean hasListener() {
        return listener != null;
    }

}
