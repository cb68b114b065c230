/*
 * Wraps a guide menu entry as a drawer folder row. Id, name and icon are read from the wrapped
 * entry on each call. The selected flag is fixed when MenuState builds the row and never changes
 * afterwards.
 */
package com.sydato.android.app.guide.container.viewmodel;

import com.sydato.android.guide.GuideMenuItem;

/**
 * A folder of the guide menu. It counts as selected when it holds the selected entry, directly or
 * further down.
 */
public class FolderItem extends MenuItem {
    private final GuideMenuItem item;
    private final boolean selected;

    public FolderItem(GuideMenuItem item, boolean selected) {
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

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
