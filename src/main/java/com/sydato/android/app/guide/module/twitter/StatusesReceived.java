/*
 * Event carrying a page of statuses, the paging for the next page and the filter that produced
 * them.
 */
package com.sydato.android.app.guide.module.twitter;

import com.sydato.android.event.Event;

import java.util.List;

import twitter4j.Status;

public class StatusesReceived extends Event {
    private final String filter;
    public final List<Status> statuses;
    public final Paging paging;

    public StatusesReceived(String filter, List<twitter4j.Status> statuses, Paging paging) {
        this.filter = filter;
        this.statuses = statuses;
        this.paging = paging;
    }

    /**
     * Lets receivers drop results for a filter other than their current one, using an exact,
     * case-sensitive match.
     */
    public boolean matches(String filter) {
        return this.filter.equals(filter);
    }
}
