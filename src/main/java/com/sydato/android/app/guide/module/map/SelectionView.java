/*
 * Drives a row view that summarises the current RegionSelection with a title, an optional subtitle
 * and an arrow indicator. setSelection takes the selection from a RegionSelectionEvent, caches its
 * link count and redraws the row. Taps on the row are passed to an optional Listener along with
 * the current selection. The row is clickable only when the selection has at least one link.
 */
package com.sydato.android.app.guide.module.map;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.module.map.view.RegionSelection;
import com.sydato.android.app.guide.module.map.view.RegionSelectionEvent;

/**
 * A view which shows the RegionSelection.
 */
public class SelectionView {
    private final View container;
    private final TextView title;
    private final TextView subtitle;
    private final ImageView indicator;

    private RegionSelection selection;
    private int linkCount = 0;
    private Listener listener;

    /**
     * Reads the selection field when the tap happens, so it reports the latest selection; without
     * a listener the tap is ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasListener()) {
                listener.onClick(selection);
            }
        }
    };

    /**
     * The container must hold views with the ids title, subtitle and table_row_arrow. The click
     * listener is attached once here; setClickable later turns taps on or off.
     */
    public SelectionView(View container) {
        this.container = container;

        title = (TextView)container.findViewById(R.id.title);
        subtitle = (TextView)container.findViewById(R.id.subtitle);
        indicator = (ImageView)container.findViewById(R.id.table_row_arrow);

        container.setOnClickListener(clickListener);
    }

    public void setSelection(RegionSelectionEvent event) {
        selection = event.regionSelection;
        // The link count is cached for refresh; the event's selection and its links must not be
        // null.
        linkCount = selection.links.size();
        refresh();
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Example: location "Hall A" with 3 links shows the title "Hall A (3)" and a subtitle of the
     * names from getNames(5) joined by ", ". With one link, that link's name becomes the title and
     * the location name the subtitle. With none, only the location name shows and the row cannot
     * be tapped.
     */
    private void refresh() {
        if (linkCount == 0) {
            setClickable(false);
            setText(selection.location.getName(), null);
        } else if (linkCount > 1) {
            setClickable(true);
            setText(selection.location.getName() + " (" + linkCount + ")",
                    makeMultipleItemsSubtitle());
        } else {
            // If only one link, get the name of that link.
            setClickable(true);
            setText(selection.getSingleName(),
                    selection.location.getName());
        }
    }

    private void setClickable(boolean clickable) {
        container.setClickable(clickable);
        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
        // when clickability changes.
        indicator.setVisibility(clickable ? View.VISIBLE :
                View.INVISIBLE);
    }

    private void setText(String title, String subtitle) {
        setViewText(title, this.title);
        setViewText(subtitle, this.subtitle);
    }

    private String makeMultipleItemsSubtitle() {
        return Util.joinCollection(", ", selection.getNames(5));
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * Null or empty text sets the view to GONE, so an absent subtitle takes no space.
     */
    private static void setViewText(String text, TextView textView) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public interface Listener {
        void onClick(RegionSelection selection);
    }
}
