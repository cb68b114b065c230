/*
 * Holds the drawer's navigation state as two ids, the open folder and the selected entry, plus a
 * cached Selected with the selected entry and every folder above it. restore should run first;
 * until then both ids are -1, which shows the top level with nothing selected. Every selection
 * change reloads the cache through loadSelected, and getMenuItems marks a row when its id is in
 * that set. That way each folder on the path to the selected entry shows as selected. persist is a
 * separate call that callers make after changing state.
 */
package com.sydato.android.app.guide.container.viewmodel;

import android.text.TextUtils;

import com.sydato.android.GuideMenuState;
import com.sydato.android.app.guide.container.model.ContainingFolders;
import com.sydato.android.app.guide.container.model.MenuModel;
import com.sydato.android.guide.GuideMenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which folder of the guide menu is open and which entry is selected. Both are kept in the app
 * database through the model, so the drawer comes back as it was left.
 */
public class MenuState {
    /**
     * -1 stands for the top level as folder, and for "nothing" as selected entry.
     */
    private static final long NONE = -1L;

    private final MenuModel model;
    private long currentFolderId = NONE;
    private long selectedMenuItemId = NONE;
    /**
     * Starts empty, so getMenuItems and getSelectedItem give the top level with nothing marked
     * before restore runs. Only loadSelected replaces it.
     */
    private Selected selected = new Selected(new HashSet<Long>(), null);

    public MenuState(MenuModel model) {
        this.model = model;
    }

    /**
     * Reads the persisted state. Without one, the guide's general info entry is selected and the
     * folder holding it is open.
     */
    public void restore() {
        GuideMenuState menuState = model.getMenuState();
        if (menuState != null) {
            currentFolderId = menuState.getCurrentFolderId();
            selectedMenuItemId = menuState.getSelectedMenuItemId();
            selected = loadSelected(selectedMenuItemId);
        } else {
            selectedMenuItemId = model.getGeneralInfoId();
            selected = loadSelected(selectedMenuItemId);
            // If the model cannot find the general info entry, selectedItem is null and
            // getFolderOf opens the top level.
            currentFolderId = getFolderOf(selected.selectedItem);
        }
    }

    public void persist() {
        model.persistMenuState(currentFolderId, selectedMenuItemId);
    }

    public long getCurrentFolderId() {
        return currentFolderId;
    }

    public void openFolder(long folderId) {
        currentFolderId = folderId;
    }

    /**
     * Opens the parent of the open folder. Returns false when the top level is already open.
     */
    public boolean openParent() {
        if (currentFolderId == NONE) {
            return false;
        }
        // If the open folder can't be loaded, or its parent id is null or not positive,
        // getFolderOf yields -1 and the top level opens; the result is still true.
        currentFolderId = getFolderOf(model.getItem(currentFolderId));
        return true;
    }

    /**
     * Opens the folder that holds the selected entry.
     */
    public void openSelectedFolder() {
        if (selected.selectedItem != null) {
            currentFolderId = getFolderOf(selected.selectedItem);
        }
    }

    public void select(long menuItemId) {
        selectedMenuItemId = menuItemId;
        selected = loadSelected(menuItemId);
    }

    /**
     * The selected entry, or null when none is selected or it is a folder.
     */
    public NonFolderItem getSelectedItem() {
        GuideMenuItem item = selected.selectedItem;
        // A new NonFolderItem is built on every call, so callers that compare it with list rows
        // depend on NonFolderItem.equals rather than identity.
        return item == null || isFolder(item) ? null : new NonFolderItem(item, true);
    }

    /**
     * The rows of the open folder: the back row first (unless at the top level), then the
     * folder's entries in rank order.
     */
    public List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        if (currentFolderId != NONE) {
            GuideMenuItem folder = model.getItem(currentFolderId);
            if (folder != null) {
                items.add(new BackItem(folder));
            } else {
                // The folder is gone (the guide was updated): show the top level.
                currentFolderId = NONE;
            }
        }
        // Runs after the reset above, so a vanished folder lists the top-level entries instead of
        // an empty list.
        for (GuideMenuItem item : model.getMenuItems(currentFolderId)) {
            // Example: entry 7 sits in folder 3, which sits in folder 1, so the set is {1, 3, 7}.
            // At the top level folder 1 is marked, inside it folder 3, and inside that entry 7.
            boolean isSelected = selected.selected.contains(item.getId());
            items.add(isFolder(item) ? new FolderItem(item, isSelected) : new NonFolderItem(item, isSelected));
        }
        return items;
    }

    /**
     * A menu entry without a target URI is a folder.
     */
    private static boolean isFolder(GuideMenuItem item) {
        return TextUtils.isEmpty(item.getUrl());
    }

    private static long getFolderOf(GuideMenuItem item) {
        // A parent id that is null, 0 or negative counts as the top level. Example: a parent of 12
        // gives 12, and a parent of 0 gives -1.
        return item == null || item.getParentId() == null || item.getParentId() <= 0 ? NONE : item.getParentId();
    }

    /**
     * Collects every non-null folder the model lists as containing the entry, plus the entry
     * itself when the model finds it. An id of -1 skips the model and gives an empty set with no
     * entry.
     */
    private Selected loadSelected(long menuItemId) {
        Set<Long> ids = new HashSet<Long>();
        if (menuItemId == NONE) {
            return new Selected(ids, null);
        }
        ContainingFolders folders = model.getContainingFolders(menuItemId);
        for (GuideMenuItem folder : folders.folders) {
            if (folder != null) {
                ids.add(folder.getId());
            }
        }
        if (folders.selectedItem != null) {
            ids.add(folders.selectedItem.getId());
        }
        return new Selected(ids, folders.selectedItem);
    }
}
