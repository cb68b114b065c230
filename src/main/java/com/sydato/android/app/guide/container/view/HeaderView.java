/*
 * Holds the sticky header's views: guide logo, title and two description rows. setGuide fills them
 * from a guide, and show or hide switch the icon, background, container and divider together.
 */
package com.sydato.android.app.guide.container.view;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.Guide;

public class HeaderView {

    private final View background;
    private final View container;
    private final ImageView icon;
    private final View divider;
    private final TextView title;
    private final DescriptionView descriptionView;

    public HeaderView(View view) {
        background = view.findViewById(R.id.background);
        container = view.findViewById(R.id.container);
        icon = (ImageView) view.findViewById(R.id.icon);
        divider = view.findViewById(R.id.divider);
        title = (TextView) view.findViewById(R.id.title);
        // A selected TextView is what lets marquee ellipsizing scroll a long title, where the
        // layout asks for it.
        title.setSelected(true);
        descriptionView = initDescriptionView(view);
    }

    public void hide() {
        icon.setVisibility(View.GONE);
        background.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void show() {
        icon.setVisibility(View.VISIBLE);
        background.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    public void setGuide(Guide guide) {
        // The logo is read as a fixed-name file from the guide's bundle.
        Uri uri = guide.getBundle().getFileUri("logo.png");
        icon.setImageURI(uri);
        title.setText(guide.getName());
        // The description rows may hide one or both lines when the summary has too little to show.
        descriptionView.setDescription(guide);
    }

    private DescriptionView initDescriptionView(View view) {
        TextView row1 = (TextView) view.findViewById(R.id.subtitle1);
        TextView row2 = (TextView) view.findViewById(R.id.subtitle2);
        return new DescriptionView(row1, row2);
    }
}
