/*
 * Event posted when a request finishes with a list, carrying that list in store.
 */
package com.sydato.android.app.main.browse;

public class BrowseRequestCompleted extends BrowseRequestEvent {
    public final BrowseList store;

    public BrowseRequestCompleted(BrowseRequest request, BrowseList store) {
        super(request);
        this.store = store;
    }
}
