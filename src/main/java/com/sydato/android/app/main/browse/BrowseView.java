/*
 * Shows the progress and results of the current browse request in a BrowseGrid. show makes a
 * request current and queues it. The EventBus handlers react to Started, Completed and Failed
 * events, and they only receive them between open and close. Events from any other request are
 * ignored through an identity match.
 */
package com.sydato.android.app.main.browse;

import de.greenrobot.event.EventBus;

public class BrowseView {
    private final BrowseGrid browseGrid;

    private BrowseRequest currentRequest;
    private BrowseList currentList;

    public void onEventMainThread(BrowseRequestStarted event) {
        // Events from an earlier request fail matches once show has replaced currentRequest, so
        // late results cannot overwrite the grid.
        if (event.matches(currentRequest)) {
            currentList = null;
            browseGrid.showLoading();
        }
    }

    public void onEventMainThread(BrowseRequestCompleted event) {
        if (event.matches(currentRequest)) {
            // An empty list shows the no-results state but is still kept as currentList.
            if (event.store.isEmpty()) {
                browseGrid.showNoResults();
            } else {
                browseGrid.showResults(event.store);
            }
            currentList = event.store;
        }
    }

    public void onEventMainThread(BrowseRequestFailed event) {
        if (event.matches(currentRequest)) {
            currentList = null;
            browseGrid.showFailed();
        }
    }

    public BrowseList getCurrentList() {
        return currentList;
    }

    public void show(BrowseRequest request) {
        currentRequest = request;
        currentRequest.queue();
    }

    public void refresh() {
        if (currentRequest != null) {
            // Queues the same request object again, so its events still match currentRequest.
            currentRequest.queue();
        }
    }

    public void open() {
        browseGrid.showClosed();
        EventBus.getDefault().register(this);
        // The grid is registered as well, so it can handle events directly alongside this view.
        EventBus.getDefault().register(browseGrid);
    }

    public void close() {
        browseGrid.showClosed();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(browseGrid);
    }

    public BrowseView(BrowseGrid browseGrid) {
        this.browseGrid = browseGrid;
    }
}
