/*
 * Base list adapter for items that carry a checked flag, kept in two lists. Position-based calls
 * (check, uncheck, toggleCheck, isChecked, getItem, getCount) read items, while clearChecked,
 * numChecked and getCheckedItems scan allItems. Nothing here adds to either list, so subclasses
 * supply the contents.
 */
package com.sydato.android.app.checkable;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckableAdapter <T extends CheckableItem> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();
    protected final List<T> allItems = new ArrayList<>();

    public void check(int position) {
        items.get(position).setChecked(true);
    }

    public void uncheck(int position) {
        items.get(position).setChecked(false);
    }

    /**
     * Only toggleCheck calls notifyDataSetChanged; after check, uncheck or clearChecked the caller
     * has to refresh the list.
     */
    public void toggleCheck(int position) {
        if (isChecked(position)) {
            uncheck(position);
        } else {
            check(position);
        }
        notifyDataSetChanged();
    }

    public void clearChecked() {
        for (T item : allItems) {
            item.setChecked(false);
        }
    }

    public void clear() {
        items.clear();
        allItems.clear();
    }

    public boolean isChecked(int position) {
        return getItem(position).isChecked();
    }

    /**
     * Counts over allItems, so an item that is checked but absent from items still counts.
     */
    public int numChecked() {
        int sum = 0;
        for (T item : allItems) {
            if (item.isChecked()) { sum++; }
        }
        return sum;
    }

    public List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();
        for (T item : allItems) {
            if (item.isChecked()) { checkedItems.add(item); }
        }

        return checkedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

}
