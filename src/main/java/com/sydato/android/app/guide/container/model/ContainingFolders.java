package com.sydato.android.app.guide.container.model;

import com.sydato.android.guide.GuideMenuItem;

import java.util.Set;

/**
 * Pairs a menu item with the set of folders above it, as built by MenuModel.getContainingFolders.
 */
public class ContainingFolders {
    public final Set<GuideMenuItem> folders;
    public final GuideMenuItem selectedItem;

    public ContainingFolders(Set<GuideMenuItem> folders, GuideMenuItem selectedItem) {
        this.folders = folders;
        this.selectedItem = selectedItem;
    }
}
