/*
 * An ArrayList of browse items that also carries a list of filter strings; getFilters returns a
 * fresh copy, so changing it leaves the stored filters unchanged.
 */
package com.sydato.android.app.main.browse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrowseList extends ArrayList<BrowseItem> implements Serializable {

    private final List<String> filters = new ArrayList<>();

    public boolean hasFilters() {
        return !this.filters.isEmpty();
    }

    public void addFilter(String filter) {
        this.filters.add(filter);
    }

    public List<String> getFilters() {
        return new ArrayList<>(this.filters);
    }
}
