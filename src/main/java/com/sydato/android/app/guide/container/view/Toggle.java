/*
 * Keeps the action bar title and the home button in step with the left drawer. The constructor
 * records the activity's title as the open-drawer title, and setClosedTitle supplies the title
 * shown while the drawer is closed. Every open, close and configuration change calls syncState,
 * which picks the title from the drawer's current state.
 */
package com.sydato.android.app.guide.container.view;

import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SmartDrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Drawer toggle for the ActionBarSherlock action bar: the home button opens and closes the left
 * drawer, and the title shows the activity's title while the drawer is open and the chosen
 * entry's title while it is closed.
 */
public class Toggle implements DrawerLayout.DrawerListener {

    private final SherlockFragmentActivity activity;
    private final SmartDrawerLayout drawerLayout;
    private final CharSequence openedTitle;
    private CharSequence closedTitle;

    public Toggle(SherlockFragmentActivity activity, SmartDrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        // Captured once, so later changes to the activity's title are not picked up.
        openedTitle = activity.getTitle();
        // Until setClosedTitle is called, both drawer states show the same title.
        closedTitle = openedTitle;
    }

    public void setClosedTitle(String title) {
        closedTitle = title;
        syncState();
    }

    public void syncState() {
        ActionBar actionBar = activity.getSupportActionBar();
        // An activity without an action bar gets no title change.
        if (actionBar != null) {
            actionBar.setTitle(drawerLayout.isDrawerOpen(Gravity.LEFT) ? openedTitle : closedTitle);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            // Returning false leaves every other item to the activity.
            return false;
        }
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * Slide progress is not tracked. Only the fully open and fully closed ends update the title.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
        // The options menu is rebuilt so it can reflect whether the drawer is open.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
