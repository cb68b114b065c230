/*
 * Adapts observable row view models to a ListView, building each row as a vertical container with
 * a header view above the item view. getView reuses a recycled row's Row tag, unbinds its old
 * observers, decides whether this position starts a new section, and then binds observers to the
 * item and, when shown, to its header. Every bound row is remembered so release can detach all
 * observers. Until release is called, bound rows stay registered with their view models.
 */
package com.sydato.android.app.mvvm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A list adapter whose rows are bound by observing their view models. The first row of each
 * section (a run of rows sharing one header) shows the section header above it.
 *
 * @param <I> the item type
 * @param <H> the header type
 */
public abstract class HeaderAdapter<I, H> extends BaseAdapter {

    private final int headerLayoutRes;
    private final LayoutInflater inflater;
    /**
     * Rows that have been bound, so release can unbind them; the set keeps a recycled row only
     * once, however often it is rebound.
     */
    private final Set<Row> boundRows = new HashSet<Row>();

    public HeaderAdapter(int headerLayoutRes, Context context) {
        this.headerLayoutRes = headerLayoutRes;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Makes the observer that fills a header view; called once for each created row.
     */
    public abstract SmartObserver<H> createHeaderView(View view);

    @Override
    public abstract HeaderAdapterItemViewModel<I, H> getItem(int position);

    /**
     * Makes the observer that fills an item view of the given type; the row registers it with the
     * item through addObserver.
     */
    public abstract SmartObserver createItemView(int itemViewType, View view);

    /**
     * The layout resource inflated for an item view of the given type.
     */
    public abstract int getItemViewTypeResource(int itemViewType);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderAdapterItemViewModel<I, H> item = getItem(position);
        Row row;
        // A recycled view always comes from createRow, so its tag is a Row. Its old observers must
        // be removed before binding, or the previous item would keep updating this view.
        if (convertView == null) {
            row = createRow(item.getItemViewType(), parent);
        } else {
            row = (Row) convertView.getTag();
            row.unbind();
        }

        H header = item.getHeader();
        // Section breaks compare header identity, not equals: with headers A, A, B the header
        // shows only at positions 0 and 2.
        boolean showHeader = header != null
                && (position == 0 || getItem(position - 1).getHeader() != header);
        row.bind(item, showHeader ? header : null);
        boundRows.add(row);
        return row.root;
    }

    /**
     * Stops every row from observing its view models.
     */
    public void release() {
        for (Row row : boundRows) {
            row.unbind();
        }
        // Emptied so that only rows bound after this call are tracked.
        boundRows.clear();
    }

    private Row createRow(int itemViewType, ViewGroup parent) {
        // Each row is a new vertical LinearLayout; both views are inflated against root only for
        // their layout params and then added explicitly.
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View headerView = inflater.inflate(headerLayoutRes, root, false);
        root.addView(headerView);
        View itemView = inflater.inflate(getItemViewTypeResource(itemViewType), root, false);
        root.addView(itemView);

        Row row = new Row(root, headerView, createHeaderView(headerView), createItemView(itemViewType, itemView));
        // The Row is kept in the root view's tag so getView can find it when the view is recycled.
        root.setTag(row);
        return row;
    }

    /**
     * Holds one row's views and observers, plus the item and header they currently watch, so
     * unbind knows what to detach.
     */
    private class Row {

        private final View root;
        private final View headerView;
        private final SmartObserver<H> headerObserver;
        private final SmartObserver itemObserver;
        private HeaderAdapterItemViewModel<I, H> item;
        private H header;

        private Row(View root, View headerView, SmartObserver<H> headerObserver, SmartObserver itemObserver) {
            this.root = root;
            this.headerView = headerView;
            this.headerObserver = headerObserver;
            this.itemObserver = itemObserver;
        }

        @SuppressWarnings("unchecked")
        private void bind(HeaderAdapterItemViewModel<I, H> item, H header) {
            this.item = item;
            this.header = header;
            // A null header hides the header view with GONE, so it takes no space.
            headerView.setVisibility(header == null ? View.GONE : View.VISIBLE);
            // An observable header gets the observer and is filled at once by addObserver; a plain
            // header is pushed to the observer a single time.
            if (header instanceof SmartObservable) {
                ((SmartObservable<H>) header).addObserver(headerObserver);
            } else if (header != null) {
                headerObserver.update(header);
            }
            // Adding the observer hands it the current value, which binds the row.
            item.addObserver(itemObserver);
        }

        @SuppressWarnings("unchecked")
        private void unbind() {
            // Guards a row that was never bound; clearing item makes a second unbind do nothing.
            if (item != null) {
                item.deleteObserver(itemObserver);
                item = null;
            }
            // A plain header never had an observer added, so only an observable one is detached.
            if (header instanceof SmartObservable) {
                ((SmartObservable<H>) header).deleteObserver(headerObserver);
            }
            header = null;
        }
    }
}
