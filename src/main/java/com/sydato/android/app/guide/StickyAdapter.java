/*
 * Adds sticky section headers to the typed-item adapter. Each item carries a headerId naming its
 * section. Every header is inflated from the single headerResource layout and bound by the
 * TypeView of the item at the requested position.
 */
package com.sydato.android.app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyAdapter extends SmartAdapterBase<StickyAdapter.Item, StickyAdapter.TypeView> implements StickyListHeadersAdapter {

    private final int headerResource;

    public void add(final Object item, final int type, final int headerId) {
        addItem(new Item<Object>(item, type, headerId));
    }

    @Override
    public long getHeaderId(int position) {
        Item item = getItem(position);
        return item.headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // All headers share one layout, so any recycled header view can be rebound by any
        // TypeView's bindHeader.
        View view = convertView;
        if (view == null) {
            view = createHeaderView(parent);
        }
        final Item i = getItem(position);
        final TypeView t = getTypeView(i.type);
        t.bindHeader(i.item, view);
        return view;
    }

    public StickyAdapter(final int headerResource, final Context context) {
        super(context);
        this.headerResource = headerResource;
    }

    /**
     * Subclasses may override this to return an object stored as each new header's tag. Null
     * leaves the header untagged.
     */
    protected Object createHeaderTag(View view) {
        return null;
    }

    private View createHeaderView(ViewGroup parent) {
        View view = inflater.inflate(headerResource, parent, false);

        final Object tag = createHeaderTag(view);
        if (tag != null) {
            view.setTag(tag);
        }

        return view;
    }

    public static interface TypeView<T> extends SmartAdapterBase.TypeView<T> {

        public void bindHeader(T obj, View view);

    }

    protected static class Item<T> extends SmartAdapterBase.Item<T> {

        private final int headerId;

        public Item(final T item, final int type, final int headerId) {
            super(item, type);
            this.headerId = headerId;
        }

    }

}
