/*
 * Section data backed by a list that it holds by reference.
 */
package com.sydato.android.app.choice;

import java.util.ArrayList;
import java.util.List;

public class ListSectionData<V> implements SectionAdapter.SectionData<V> {
    private final List<V> items;

    public void add(V item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public V getItem(int position) {
        return items.get(position);
    }

    public boolean isEmpty() {
       return getCount() == 0;
    }

    /**
     * Keeps the given list itself, so add writes into the caller's list, and outside changes to
     * that list show through getCount and getItem.
     */
    public ListSectionData(List<V> items) {
        this.items = items;
    }

    public ListSectionData() {
        this.items = new ArrayList<>();
    }
}
