/*
 * Renders one titled group of links and inflates a LinkView row for each link into its own
 * container.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.Link;
import com.sydato.android.app.guide.module.details.viewmodel.LinkCategory;

public class LinkCategoryView {

    /**
     * Inflates without attaching so the container's layout params are applied, then adds the view
     * explicitly and returns a wrapper around the new child.
     */
    public static LinkCategoryView inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_details_linkcategory, container, false);
        container.addView(view);
        return new LinkCategoryView(view);
    }

    private final TextView titleView;
    private final ViewGroup linkContainer;
    private final LayoutInflater inflater;

    public LinkCategoryView(View view) {
        titleView = view.findViewById(R.id.linkedViewTitle);
        linkContainer = view.findViewById(R.id.linkContainer);
        inflater = LayoutInflater.from(view.getContext());
    }

    public void setCategory(LinkCategory category) {
        // A category without a title hides the title view; the text is set either way.
        titleView.setVisibility(category.hasTitle() ? View.VISIBLE : View.GONE);
        titleView.setText(category.getTitle());

        // Clearing first lets setCategory be called again on the same view without duplicating
        // rows. An empty link list leaves the container empty.
        linkContainer.removeAllViews();
        for(Link link : category.getLinks()) {
            LinkView linkView = LinkView.inflate(inflater, linkContainer);
            linkView.setLink(link);
        }
    }
}
