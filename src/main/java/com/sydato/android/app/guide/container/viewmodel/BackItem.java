/*
 * Menu entry leading back out of a folder. It shows that folder's own name and image and reports
 * itself as the back item.
 */
package com.sydato.android.app.guide.container.viewmodel;

import com.sydato.android.guide.GuideMenuItem;

/**
 * The row leading out of the open folder. It shows that folder's name and icon.
 */
public class BackItem extends MenuItem {
    private final GuideMenuItem folder;

    public BackItem(GuideMenuItem folder) {
        this.folder = folder;
    }

    @Override
    public String getName() {
        return folder.getName();
    }

    @Override
    public String getIcon() {
        return folder.getImage();
    }

    @Override
    public boolean isBackItem() {
        return true;
    }
}
