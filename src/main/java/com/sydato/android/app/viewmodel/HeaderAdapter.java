/*
 * Adapts a header-aware model for StickyListHeaders lists: rows come from the SmartAdapter
 * superclass, while each row's item also supplies a header view model. That model's id decides
 * which rows share one header, and it binds its data into a view inflated from headerResource.
 */
package com.sydato.android.app.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HeaderAdapter extends SmartAdapter<HeaderAdapterItem> implements StickyListHeadersAdapter {

    private final int headerResource;

    public HeaderAdapter(HeaderAdapterModel adapterModel, int headerResource, Context context) {
        super(adapterModel, context);
        this.headerResource = headerResource;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        // Recycled header views are rebound rather than re-inflated; inflation only happens when
        // no view is passed in.
        if (view == null) {
            view = createHeaderView(viewGroup);
        }

        bindHeaderView(getItem(i), view);

        return view;
    }

    private View createHeaderView(ViewGroup parent) {
        return inflater.inflate(headerResource, parent, false);
    }

    private void bindHeaderView(final HeaderAdapterItem item, View convertView) {
        item.getHeaderView().bindView(convertView);
    }

    @Override
    public long getHeaderId(int i) {
        return getItem(i).getHeaderView().getId();
    }
}
