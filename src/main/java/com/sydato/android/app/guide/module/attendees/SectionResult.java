/*
 * Plain mutable holder filled through its setters. Items stays null and hasMore stays false until
 * they are set, so a fresh instance gives a null list.
 */
package com.sydato.android.app.guide.module.attendees;

import java.util.List;

/**
 * One section of an attendee search: the rows found (at most the limit asked for) and whether
 * there were more rows than that.
 */
public class SectionResult<T> {

    private List<T> items;
    private boolean hasMore;

    public SectionResult() {
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
