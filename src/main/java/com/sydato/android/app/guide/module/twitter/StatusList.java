/*
 * Drives a ListView of statuses through a StatusAdapter and turns list activity into events. A tap
 * posts ShowStatus for that row's status, and scrolling near the end posts LoadMore. Callers add
 * or clear statuses and hide the list, and adding makes it visible again. When a profile picture
 * finishes downloading, notifyImageDownloaded pushes it into every visible row whose author has
 * that picture URL.
 */
package com.sydato.android.app.guide.module.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import twitter4j.Status;

public class StatusList implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * How close to the end, in rows, scrolling may get before LoadMore is posted.
     */
    private static final int THRESHOLD = 4;

    private final ListView list;
    private final StatusAdapter adapter;
    private final Context context;

    public StatusList(ListView list) {
        this.context = list.getContext();
        this.adapter = new StatusAdapter(context);
        this.list = list;
        this.list.setOnItemClickListener(this);
        this.list.setAdapter(adapter);
        this.list.setOnScrollListener(this);
    }

    /**
     * Rows are appended in the given order, after any already present.
     */
    public void addStatuses(List<Status> statuses) {
        this.list.setVisibility(View.VISIBLE);
        for (Status item : statuses) {
            this.adapter.add(item);
        }
    }

    public void clearStatuses() {
        adapter.clear();
    }

    public void hide() {
        this.list.setVisibility(View.GONE);
    }

    public void notifyImageDownloaded(String imageURL, Bitmap bm) {
        new SetImage(imageURL, bm).iterate();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        new ShowStatus(adapter.getItem(i)).post();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // don't care
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int visibleItemCount, int totalItemCount) {
        // Here i is the first visible position. With 20 items, 8 visible and first 9, the test 12
        // < 13 posts LoadMore; at first 8, 12 < 12 does not. The check runs on every scroll
        // callback.
        if (totalItemCount - visibleItemCount < i + THRESHOLD) {
            new LoadMore().post();
        }
    }

    /**
     * Visits only the row views currently attached to the list, mapping each to its adapter
     * position, so off-screen rows wait until getView binds them.
     */
    private abstract class RowIterator {
        protected void iterate() {
            for (int i = 0; i < list.getChildCount(); ++i) {
                View v = list.getChildAt(i);
                StatusAdapter.StatusView statusView = (StatusAdapter.StatusView) v.getTag();
                int pos = list.getPositionForView(v);
                Status status = adapter.getItem(pos);
                forEach(status, statusView);
            }
        }

        protected abstract void forEach(Status status, StatusAdapter.StatusView statusView);
    }

    private class SetImage extends RowIterator {
        private final String image;
        private final Bitmap bitmap;

        private SetImage(String image, Bitmap bitmap) {
            this.image = image;
            this.bitmap = bitmap;
        }

        @Override
        protected void forEach(Status status, StatusAdapter.StatusView statusView) {
            // Calls equals on image, so image must be non-null; rows of other authors are left
            // untouched.
            if(image.equals(status.getUser().getProfileImageURL())) {
                statusView.image.setImageBitmap(bitmap);
            }
        }
    }
}
