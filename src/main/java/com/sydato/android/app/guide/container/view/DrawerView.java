/*
 * Binds a left-edge drawer to this toggle and to the action bar: the constructor registers itself
 * as the drawer listener, syncs the toggle state and turns the home button into an up control.
 * Subclasses use the protected drawer field to open, close or configure it.
 */
package com.sydato.android.app.guide.container.view;

import android.support.v4.widget.SmartDrawerLayout;
import android.view.Gravity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class DrawerView extends Toggle {

    protected final SmartDrawerLayout drawer;

    public void openDrawer() {
        drawer.openDrawer(Gravity.LEFT);
    }

    public void closeDrawer() {
        drawer.closeDrawer(Gravity.LEFT);
    }

    public DrawerView(SmartDrawerLayout drawer, SherlockFragmentActivity activity) {
        super(activity, drawer);
        this.drawer = initDrawer(drawer);
        initActionBar(activity.getSupportActionBar());
    }

    /**
     * Called from the constructor after the superclass is built, so registration and syncState act
     * on a fully created toggle.
     */
    private SmartDrawerLayout initDrawer(SmartDrawerLayout drawer) {
        drawer.setDrawerListener(this);
        syncState();
        return drawer;
    }

    private void initActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
}
