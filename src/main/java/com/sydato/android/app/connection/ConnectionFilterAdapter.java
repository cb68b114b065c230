/*
 * Supplies the three connection filters (active, inbound, outbound) to a list or spinner. Each row
 * shows a label and a count badge. The counts are cached in fields and are only recomputed from
 * the connection DAO when ConnectionState notifies its observers. Until the first notification
 * every count is zero, so every badge is hidden. The adapter registers itself on the
 * ConnectionState singleton when it is built, and `unbind` must be called to remove that
 * registration. Rows are bound by mapping the position to a FILTER constant, which sets the label
 * and picks which count and badge style to show.
 */
package com.sydato.android.app.connection;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.database.GuidebookDatabase;

public class ConnectionFilterAdapter extends BaseAdapter {

    // MEMBERS

    private final LayoutInflater inflater;
    private final ConnectionDao connectionDao;
    private final String[] filters;
    private final ConnectionState state;
    private final ConnectionListener connectionListener;
    /**
     * Written by ConnectionListener and read by ItemView when rows are bound; all three start at
     * zero.
     */
    private long inboundConnectionCount;
    private long activeConnectionCount;
    private long outboundConnectionCount;

    // PUBLIC

    public static FILTER getFilter(int position) {
        // Positions must follow the FILTER index order. Any position other than 0–2 yields null.
        FILTER filter = null;
        switch(position) {
            case 0:
                filter = FILTER.ACTIVE;
                break;
            case 1:
                filter = FILTER.INBOUND;
                break;
            case 2:
                filter = FILTER.OUTBOUND;
                break;
        }

        return filter;
    }

    public ConnectionFilterAdapter(Context context) {
        // The listener is created before `addObserver` below, which registers it with the shared
        // ConnectionState.
        connectionListener = new ConnectionListener();
        inflater = LayoutInflater.from(context);
        GuidebookDatabase db = new GuidebookDatabase(context);
        DaoSession session = db.newGearsSession();
        connectionDao = session.getConnectionDao();
        Resources resources = context.getResources();
        // This array only fixes the row count and `getItem`; the text shown comes from each
        // FILTER's own string resource.
        filters = resources.getStringArray(R.array.connection_filters);
        state = ConnectionState.getInstance(context);
        state.addObserver(connectionListener);
    }

    public void unbind() {
        // The ConnectionState singleton keeps the listener, and through it this adapter, until
        // this is called.
        state.deleteObserver(connectionListener);
    }

    @Override
    public int getCount() {
        return filters.length;
    }

    @Override
    public String getItem(int position) {
        return filters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A new view gets its ItemView holder as the tag in `createView`, so a recycled
        // convertView already carries one.
        if(convertView == null) {
            v = createView(parent);
        }
        else {
            v = convertView;
        }
        ItemView itemView = (ItemView)v.getTag();
        bindView(position, itemView);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;
        if(convertView == null) {
            // Drop-down rows use their own layout but go through the same holder and binding as
            // the closed view.
            v = createDropDownView(parent);
        }
        else {
            v = convertView;
        }
        ItemView itemView = (ItemView)v.getTag();
        bindView(position, itemView);
        return v;
    }

    // METHODS

    private void bindView(int position, ItemView itemView) {
        // Relies on `getFilter` returning a constant for every position below `getCount`.
        FILTER filter = getFilter(position);
        filter.bind(itemView);
    }

    private View createView(ViewGroup parent) {
        return createView(R.layout.connections_filter_item, parent);
    }

    private View createDropDownView(ViewGroup parent) {
        return createView(R.layout.connections_filter_dropdown_item, parent);
    }

    private View createView(int resource, ViewGroup parent) {
        // Inflates without attaching, as an adapter must, and stores the holder in the tag so
        // later binds skip `findViewById`.
        View v = inflater.inflate(resource, parent, false);
        ItemView view = new ItemView(v);
        v.setTag(view);
        return v;
    }

    /**
     * Row holder that reads the adapter's count fields directly, so a bind always shows the latest
     * cached counts.
     */
    private class ItemView {
        private final TextView badgeView;
        private final TextView filterView;
        private final int horizontalPadding;
        private final int verticalPadding;

        public void showInboundCount() {
            // Inbound uses its own background; active and outbound share the gray badge.
            showCount(inboundConnectionCount, R.drawable.account_connection_bgd);
        }

        public void showOutboundCount() {
            showCount(outboundConnectionCount, R.drawable.badge_gray);
        }

        public void showActiveCount() {
            showCount(activeConnectionCount, R.drawable.badge_gray);
        }

        public void setText(int textResource) {
            filterView.setText(textResource);
        }

        private void showCount(long count, int resource) {
            // A layout may lack the badge view, in which case the count is not shown.
            if(badgeView != null) {
                // For example, a count of 3 shows "3" on the given background, and a count of 0
                // hides the badge without keeping its space.
                if (count > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(Long.toString(count));
                    badgeView.setBackgroundResource(resource);
                    // Padding is applied after the background because setting a background can
                    // replace the view's padding with the drawable's own.
                    badgeView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }

        private ItemView(View v) {
            badgeView = (TextView)v.findViewById(R.id.badge);
            filterView = (TextView) v.findViewById(R.id.filter);
            // Resolved once per holder into pixel sizes for the current screen density.
            horizontalPadding = v.getResources().getDimensionPixelSize(R.dimen.badge_horizontal_padding);
            verticalPadding = v.getResources().getDimensionPixelSize(R.dimen.badge_vertical_padding);
        }

    }

    /**
     * Each constant pairs a label resource with its position and overrides `updateBadge` to pick
     * its count.
     */
    public enum FILTER {
        ACTIVE(R.string.ACTIVE, 0) {
            protected void updateBadge(ItemView item) {
                item.showActiveCount();
            }
        },
        INBOUND(R.string.INBOUND, 1) {
            protected void updateBadge(ItemView item) {
                item.showInboundCount();
            }
        },
        OUTBOUND(R.string.OUTBOUND, 2) {
            protected void updateBadge(ItemView item) {
                item.showOutboundCount();
            }
        };

        private final int resource;
        private final int index;

        public int getResource() {
            return resource;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Default does nothing; every constant declared here overrides it.
         */
        protected void updateBadge(ItemView item) {

        }

        private FILTER(int resource, int index) {
            this.resource = resource;
            this.index = index;
        }

        private void bind(ItemView item) {
            // The label is set before the badge is updated.
            item.setText(resource);
            updateBadge(item);
        }
    }

    private class ConnectionListener implements SmartObserver {
        @Override
        public void update(Object o) {
            // Recomputes all three counts on any notification, whatever the argument.
            // `notifyDataSetChanged` then makes the attached view rebind its rows with the new
            // values.
            inboundConnectionCount = Util.getInboundConnectionCount(connectionDao);
            outboundConnectionCount = Util.getOutboundConnectionCount(connectionDao);
            activeConnectionCount = Util.getActiveConnectionCount(connectionDao);
            notifyDataSetChanged();
        }
    }
}
