/*
 * Base event that holds the request that posted it, so listeners can tell whether an event belongs
 * to their own request.
 */
package com.sydato.android.app.main.browse;

import com.sydato.android.event.Event;

public class BrowseRequestEvent extends Event {
    private final BrowseRequest request;

    public BrowseRequestEvent(BrowseRequest request) {
        this.request = request;
    }

    public boolean matches(BrowseRequest other) {
        // Compares references: a different request with an equal key does not match.
        return request == other;
    }
}
