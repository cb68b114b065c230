/*
 * Reads guide menu items from the guide's own database and stores the drawer's current folder and
 * selected item per user and guide in a separate GuidebookDatabase. Menu items form a tree through
 * their parent ids, which lets getContainingFolders walk upward and getMenuItems list one folder's
 * children ordered by rank. Each call opens its own session and nothing is cached, while icons are
 * loaded from the guide bundle.
 */
package com.sydato.android.app.guide.container.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sydato.android.GuideMenuState;
import com.sydato.android.GuideMenuStateDao;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import de.greenrobot.dao.DaoException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuModel {
    private final Guide guide;
    private final Context context;
    private final long userId;

    public long getGeneralInfoId() {
        GuideMenuItemDao dao = guide.getDatabase().getSession().getGuideMenuItemDao();
        // unique() returns null when no item has this purpose, which is reported as -1L.
        GuideMenuItem guideMenuItem = dao.queryBuilder().where(GuideMenuItemDao.Properties.Purpose.eq("General Info")).unique();
        return guideMenuItem == null ? -1L : guideMenuItem.getId();
    }

    public Drawable getGuideIcon() {
        Bitmap bitmap = guide.getBundle().getBitmap("logo.png");
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public Drawable getMenuItemIcon(GuideMenuItem item) {
        // A null item yields a null drawable without touching the bundle.
        return item == null ? null : guide.getBundle().getScaledBitmapDrawable(item.getImage(), context.getResources());
    }

    public GuideMenuState getMenuState() {
        GuidebookDatabase db = new GuidebookDatabase(context);
        GuideMenuStateDao dao = db.newGearsSession().getGuideMenuStateDao();
        return getMenuState(dao);
    }

    public void persistMenuState(long currentFolderId, long selectedMenuItemId) {
        GuidebookDatabase db = new GuidebookDatabase(context);
        GuideMenuStateDao dao = db.newGearsSession().getGuideMenuStateDao();
        GuideMenuState state = getMenuState(dao);
        // Deleting before inserting keeps at most one row per user and guide; saving folder 5 with
        // item 12 replaces whatever row existed.
        if (state != null) {
            state.delete();
        }
        state = new GuideMenuState();
        state.setUserId(userId);
        state.setGuideId(guide.getGuideId());
        state.setCurrentFolderId(currentFolderId);
        state.setSelectedMenuItemId(selectedMenuItemId);
        dao.insert(state);
    }

    public GuideMenuItem getItem(long id) {
        // -1L is the no-item value, answered with null without a query.
        if(id == -1L)
            return null;

        GuideDatabase db = guide.getDatabase();
        GuideMenuItemDao dao = db.getSession().getGuideMenuItemDao();
        return dao.load(id);
    }

    // returns the menu item, along with its containing folders
    public ContainingFolders getContainingFolders(long itemId) {
        Set<GuideMenuItem> folders = new HashSet<GuideMenuItem>();
        GuideDatabase db = guide.getDatabase();
        GuideMenuItemDao dao = db.getSession().getGuideMenuItemDao();
        GuideMenuItem child = dao.load(itemId);
        GuideMenuItem menuItem = child;
        // Walks up through parents until an item has no parent id or one that is 0 or less; for
        // item 9 with parent 4 whose parent is 0, folders holds only item 4.
        while(menuItem != null && menuItem.getParentId() != null && menuItem.getParentId() > 0) {
            menuItem = dao.load(menuItem.getParentId().longValue());
            folders.add(menuItem);
        }
        // child is null when itemId matches no row, and folders is then empty.
        return new ContainingFolders(folders, child);
    }

    public List<GuideMenuItem> getMenuItems(long folderId) {
        // -1L becomes an empty string before the parent-id query; any other id becomes its decimal
        // text, so 42 becomes "42".
        String folderIdString = folderId == -1L ? "" : String.valueOf(folderId);
        return this.getMenuItems(folderIdString);
    }

    public Context getContext() {
        return context;
    }

    public Guide getGuide() {
        return guide;
    }

    private GuideMenuState getMenuState(GuideMenuStateDao dao) {
        GuideMenuState state;
        try {
            state = dao.queryBuilder().where(
                GuideMenuStateDao.Properties.UserId.eq(userId),
                GuideMenuStateDao.Properties.GuideId.eq(guide.getGuideId())
            ).unique();
        } catch (DaoException e) {
            // unique() throws when more than one row matches; the whole menu-state table is then
            // emptied, for all users and guides, and the caller sees no saved state.
            dao.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities(); // clear the table
            state = null;
        }
        return state;
    }

    private List<GuideMenuItem> getMenuItems(String folderId) {
        GuideDatabase db = guide.getDatabase();
        GuideMenuItemDao dao = db.getSession().getGuideMenuItemDao();
        // Children are returned in ascending Rank order, which fixes their order in the menu.
        return dao.queryBuilder().
                where(GuideMenuItemDao.Properties.ParentId.eq(folderId)).
                orderAsc(GuideMenuItemDao.Properties.Rank).list();
    }

    public MenuModel(Guide guide, Context context, long userId) {
        this.guide = guide;
        this.context = context;
        this.userId = userId;
    }
}
