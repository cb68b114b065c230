/*
 * Base type for all drawer rows. Subclasses supply the name and icon and override only the flags
 * or URI that differ from these defaults, so folders and the back row keep a null URI.
 */
package com.sydato.android.app.guide.container.viewmodel;

/**
 * One row of the guide menu drawer: a folder, a module entry or the row back to the parent folder.
 */
public abstract class MenuItem {

    public abstract String getName();

    public abstract String getIcon();

    /**
     * The gb URI this entry opens; null for folders and the back row.
     */
    public String getGbUri() {
        return null;
    }

    public boolean isFolder() {
        return false;
    }

    public boolean isBackItem() {
        return false;
    }
}
