/*
 * A vertical layout that shows one section of users from a PublicUserAdapter. Each adapter change
 * rebuilds every row through getView with no convert view. Rows are inserted between one fixed
 * child before them and two fixed children after them. Clicking a row passes that row's item to
 * the UserListener, and the "more" view calls the MoreClickListener. The empty message shows only
 * when there are no rows.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.guide.module.attendees.PublicUserAdapter;
import com.sydato.android.app.guide.module.attendees.PublicUserListView;
import com.sydato.android.app.guide.module.attendees.UserListener;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapterView<T extends PublicUser> extends LinearLayout implements PublicUserListView<T> {
    private TextView titleView;
    private TextView moreView;
    private TextView emptyView;
    /**
     * Stays null until setAdapter, so setActionClickListener and row building must come after it.
     */
    private PublicUserAdapter<T> adapter = null;
    private UserListener<T> userListener;
    private MoreClickListener moreClickListener;

    public interface MoreClickListener {
        void onMoreClicked();
    }

    public PreviewAdapterView(Context context) {
        super(context);
        init();
    }

    public PreviewAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMoreText(int resId) {
        moreView.setText(resId);
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void setHasMore(boolean hasMore) {
        moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setAdapter(PublicUserAdapter<T> adapter) {
        this.adapter = adapter;
        // Any change or invalidation from the adapter rebuilds all rows.
        this.adapter.registerDataSetObserver(new DataObserver());
        refreshItems();
    }

    @Override
    public void setUserListener(UserListener<T> userListener) {
        this.userListener = userListener;
    }

    public PublicUserAdapter<T> getAdapter() {
        return adapter;
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }


    /**
     * Needs setAdapter first; otherwise the adapter is null.
     */
    public void setActionClickListener(PublicUserAdapter.Listener<T> actionClickListener) {
        adapter.setListener(actionClickListener);
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            refreshItems();
        }
    }

    private void refreshItems() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            // A null convert view makes the adapter build a fresh view for each row.
            View view = adapter.getView(i, null, this);
            // Each row captures its item when built, so a click reports that user until the next
            // rebuild.
            view.setOnClickListener(new ItemClickListener(adapter.getItem(i)));
            views.add(view);
        }
        setViews(views);
    }

    private void setViews(List<View> views) {
        // Removing at index 1 strips old rows between the first fixed child and the last two; for
        // example, 3 old rows make 6 children, and three removals leave 3.
        while (getChildCount() > 3) {
            removeViewAt(1);
        }

        for (View view : views) {
            add(view);
        }
        // The empty message shows only when the new row list is empty.
        emptyView.setVisibility(views.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void add(View view) {
        // Inserts before the last two fixed children, so rows keep their order; for example, with
        // 4 children a row goes to index 2.
        int nextIndex = getChildCount() - 2;
        addView(view, nextIndex);
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated views become direct children, and the three-child
        // count in setViews relies on that.
        View view = inflater.inflate(R.layout.view_preview_view, this, true);
        titleView = (TextView) view.findViewById(R.id.title);
        moreView = (TextView) view.findViewById(R.id.more);
        emptyView = (TextView) view.findViewById(R.id.empty);
        moreView.setOnClickListener(new MoreViewClickListener());
    }

    private class MoreViewClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (moreClickListener != null) {
                moreClickListener.onMoreClicked();
            }
        }
    }

    private class ItemClickListener implements OnClickListener {
        private final T user;
        private ItemClickListener(T user) {
            this.user = user;
        }
        @Override
        public void onClick(View view) {
            if (userListener != null) {
                userListener.onUserClicked(user);
            }
        }
    }

}
