/*
 * Wraps a GridView and the sibling empty, loading and error views found in the given parent, and
 * switches among these four display states. It owns a BrowseAdapter and turns item clicks and the
 * error view's refresh button into Listener calls. Its onEventMainThread handlers for
 * image-download and guide save or delete events post runnables to the grid. Those runnables walk
 * the attached cells and update them through their BrowseAdapter.Item tags, so only visible cells
 * change; other cells pick up the state the next time they are bound.
 */
package com.sydato.android.app.main.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydato.android.R;
import com.sydato.android.event.guide.GuideDeleted;
import com.sydato.android.event.guide.download.GuideSaveComplete;
import com.sydato.android.event.guide.download.GuideSaveFailed;
import com.sydato.android.event.guide.download.GuideSaveStarted;
import com.sydato.android.event.image.BitmapDownloaded;

public class BrowseGrid {

    private Listener listener;

    /**
     * Dispatches on the clicked item's type string; an item whose type is neither category nor
     * guide is ignored.
     */
    private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            BrowseItem browseItem = adapter.getItem(i);
            if (browseItem.type.equals(BrowseItem.TYPE_CATEGORY)) {
                CategoryItem categoryItem = (CategoryItem) browseItem;
                onCategoryClick(categoryItem);

            } else if (browseItem.type.equals(BrowseItem.TYPE_GUIDE)) {
                GuideItem guideItem = (GuideItem) browseItem;
                onGuideClick(guideItem);
            }
        }
    };

    private final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onRefreshClick();
        }
    };

    private final GridView grid;
    private final View noResults;
    private final View loading;
    private final View error;
    private final BrowseAdapter adapter;

    /**
     * The grid is required and its absence throws. Missing empty and loading views are tolerated
     * by the null checks in the visibility setters, but the error view must exist because its
     * refresh button is wired here.
     */
    public BrowseGrid(View parent) {
        grid = (GridView) parent.findViewById(R.id.grid);
        if (grid == null) {
            throw new RuntimeException("Could not find GridView with id 'grid'");
        }

        noResults = parent.findViewById(R.id.empty);
        loading = parent.findViewById(R.id.loading);
        error = parent.findViewById(R.id.error);
        adapter = new BrowseAdapter(grid);

        grid.setAdapter(adapter);
        grid.setOnItemClickListener(clickListener);

        error.findViewById(R.id.refresh).setOnClickListener(refreshListener);
    }

    public void onEventMainThread(BitmapDownloaded event) {
        setIcon(event.url, event.bitmap);
    }

    public void onEventMainThread(GuideSaveComplete event) {
        setChecks();
    }

    public void onEventMainThread(GuideSaveStarted event) {
        setChecks();
    }

    public void onEventMainThread(GuideSaveFailed event) {
        setChecks();
    }

    public void onEventMainThread(GuideDeleted event) {
        setChecks();
    }

    /**
     * The adapter is filled before the checks pass is posted, so that pass runs later on the
     * grid's thread against the new items rather than inside this call.
     */
    public void showResults(BrowseList storeItems) {

        grid.setVisibility(View.VISIBLE);

        adapter.setItems(storeItems);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);

        setChecks();
    }

    public void showNoResults() {

        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.VISIBLE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);
    }

    public void showFailed() {

        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.VISIBLE);

    }

    public void showLoading() {

        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);
        setErrorVisibility(View.GONE);

    }

    /**
     * Hides the grid and all three status views, leaving nothing shown.
     */
    public void showClosed() {

        grid.setVisibility(View.GONE);

        setNoResultsVisibility(View.GONE);
        setLoadingVisibility(View.GONE);
        setErrorVisibility(View.GONE);

    }

    public void setColumnWidth(int columnWidth) {
        this.grid.setColumnWidth(columnWidth);
    }

    public void setCategoryItemLayoutResource(int resource) {
        this.adapter.setCategoryItemLayoutResource(resource);
    }

    public Context getContext() {
        return grid.getContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Posting defers the pass to the grid's message queue instead of touching cells directly from
     * the event handler.
     */
    private void setIcon(String url, Bitmap bitmap) {
        grid.post(new IconSetter(url, bitmap));
    }

    private void setChecks() {
        grid.post(new SetChecks());
    }

    /**
     * Clicks are dropped when no listener has been set.
     */
    private void onCategoryClick(CategoryItem categoryItem) {
        if (this.listener != null) {
            this.listener.onCategoryClicked(categoryItem);
        }
    }

    private void onGuideClick(GuideItem guideItem) {
        if (this.listener != null) {
            this.listener.onGuideClicked(guideItem);
        }
    }

    private void onRefreshClick() {
        if (this.listener != null) {
            this.listener.onRefreshClicked();
        }
    }

    private void setErrorVisibility(int visibility) {
        if (error != null) {
            error.setVisibility(visibility);
        }
    }

    private void setNoResultsVisibility(int visibility) {
        if (noResults != null) {
            noResults.setVisibility(visibility);
        }
    }

    private void setLoadingVisibility(int visibility) {
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }

    /**
     * Assumes every attached child carries a BrowseAdapter.Item tag, which BrowseAdapter's
     * createView guarantees for the views it inflates.
     */
    private abstract class VisibleItemIterator implements Runnable {
        @Override
        public final void run() {
            for (int i = 0; i < grid.getChildCount(); ++i) {
                View child = grid.getChildAt(i);
                BrowseAdapter.Item item = (BrowseAdapter.Item) child.getTag();
                handleItem(item);
            }
        }

        protected abstract void handleItem(BrowseAdapter.Item item);
    }

    /**
     * Each visible cell decides for itself whether the URL matches its bound item, so one bitmap
     * updates every visible cell that shows it.
     */
    private class IconSetter extends VisibleItemIterator {

        private final String url;
        private final Bitmap bitmap;

        private IconSetter(String url, Bitmap bitmap) {
            super();
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected void handleItem(BrowseAdapter.Item item) {
            item.setIconIfMatch(url, bitmap);
        }
    }

    /**
     * Each cell re-reads the shared GuideSet, so progress and check marks follow the save, fail
     * and delete events.
     */
    private class SetChecks extends VisibleItemIterator {
        private SetChecks() {
            super();
        }

        @Override
        protected void handleItem(BrowseAdapter.Item item) {
            item.refreshIndicator();
        }
    }

    /**
     * Receives clicks forwarded from the grid; BrowseFragment implements it.
     */
    public interface Listener {
        public void onCategoryClicked(CategoryItem categoryItem);

        public void onGuideClicked(GuideItem guideItem);

        public void onRefreshClicked();
    }
}
