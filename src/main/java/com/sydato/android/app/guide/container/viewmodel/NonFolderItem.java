/*
 * Wraps a guide menu entry as a row that opens a module. Id, name, icon and URI are read from the
 * wrapped entry, and the selected flag is fixed at construction. MenuState builds fresh instances
 * on every call.
 */
package com.sydato.android.app.guide.container.viewmodel;

import android.text.TextUtils;

import com.sydato.android.guide.GuideMenuItem;

/**
 * A menu entry that opens a module through its gb URI. Two entries are equal when they have the
 * same id and URI, so a rebuilt list still matches the entry on screen.
 */
public class NonFolderItem extends MenuItem {
    private final GuideMenuItem item;
    private final boolean selected;

    public NonFolderItem(GuideMenuItem item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public long getId() {
        return item.getId();
    }

    @Override
    public String getName() {
        return item.getName();
    }

    @Override
    public String getIcon() {
        return item.getImage();
    }

    @Override
    public String getGbUri() {
        return item.getUrl();
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NonFolderItem)) {
            return false;
        }
        NonFolderItem other = (NonFolderItem) o;
        // The selected flag is left out, so the same entry compares equal whether or not it is
        // marked. TextUtils.equals counts two null URIs as equal.
        return getId() == other.getId() && TextUtils.equals(getGbUri(), other.getGbUri());
    }

    @Override
    public int hashCode() {
        // Uses the id alone, which stays consistent with equals because equal items always share
        // an id. Ids beyond int range are truncated, but the same id still gives the same hash.
        return (int) getId();
    }
}
