/*
 * Shows one link row: an image, a title, a subtitle and a highlight background chosen by the
 * link's position in its group. setLink must run before the row is clicked, because onClick reads
 * the stored link. A click opens the link's URI through UriLauncher and passes the title as an
 * extra.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.Link;
import com.sydato.android.app.urilauncher.UriLauncher;

import java.util.HashMap;
import java.util.Map;

public class LinkView implements View.OnClickListener {

    public static LinkView inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_details_link, container, false);
        container.addView(view);
        return new LinkView(view);
    }

    // Keyed by link position: 0 top, 1 bottom, 2 mid, 3 solo
    private static final Map<Integer, Integer> HIGHLIGHT_MAP = new HashMap<Integer, Integer>() {{
        put(Link.TOP, R.drawable.object_link_highlight_top_cap_xml);
        put(Link.BOTTOM, R.drawable.object_link_highlight_bottom_cap_xml);
        put(Link.SOLO, R.drawable.object_link_highlight_solo_xml);
        put(Link.MIDDLE, R.drawable.object_link_highlight_mid_xml);
    }};

    private final ImageView image;
    private final View imageCover;
    private final TextView title;
    private final TextView subtitle;
    private final View highlight;
    private final View bottomSeperator;
    private Link link;

    private LinkView(View container) {
        image = container.findViewById(R.id.linkedObjImage);
        imageCover = container.findViewById(R.id.linkedObjImageCover);
        title = container.findViewById(R.id.linkedObjTitle);
        subtitle = container.findViewById(R.id.linkedObjSubTitle);
        highlight = container.findViewById(R.id.highlight);

        // The whole row reacts to clicks, not just the title.
        container.setOnClickListener(this);
        bottomSeperator = container.findViewById(R.id.bottomSeperator);
    }

    @Override
    public void onClick(View v) {
        // Links without such a URI do nothing on click.
        if(link.hasGbUri()) {
            Intent intent = UriLauncher.getIntent(link.getGbUri(), v.getContext());
            // The link title travels under the key "title" to the launched activity.
            intent.putExtra("title", link.getTitle());
            v.getContext().startActivity(intent);
        }
    }

    public void setLink(Link link) {
        this.link = link;

        // The image and its cover are hidden together when there is no image, but the URI is still
        // set.
        image.setVisibility(link.hasImage() ? View.VISIBLE : View.GONE);
        imageCover.setVisibility(link.hasImage() ? View.VISIBLE : View.GONE);
        image.setImageURI(link.getImage());
        title.setText(link.getTitle());
        subtitle.setVisibility(link.hasSubtitle() ? View.VISIBLE : View.GONE);
        subtitle.setText(link.getSubtitle());

        // getPosition must return one of the four map keys, because the looked-up Integer is
        // unboxed for setBackgroundResource.
        highlight.setBackgroundResource(HIGHLIGHT_MAP.get(link.getPosition()));

        // Bottom and solo links have no separator below them
        if(link.getPosition() == Link.BOTTOM || link.getPosition() == Link.SOLO){
            bottomSeperator.setVisibility(View.GONE);
        }
    }
}
