/*
 * Base activity that turns the action bar's home button into up navigation toward a parent
 * activity, and lets subclasses subscribe to the default EventBus; subclasses make the register
 * and unregister calls and should pair them.
 */
package com.sydato.android.app;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.util.NavUtils;

import de.greenrobot.event.EventBus;

public class BaseActivity extends SherlockFragmentActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return navigateUp();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void registerForEvents() {
        EventBus.getDefault().register(this);
    }

    protected void unregisterForEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses may override this to choose the up target; returning null disables up navigation.
     */
    protected Intent getUpIntent() {
        return NavUtils.getParentActivityIntent(this);
    }

    /**
     * Returns false when there is no up intent, so the home press is reported as not handled.
     */
    private boolean navigateUp() {
        Intent i = getUpIntent();

        if (i != null) {
            NavUtils.navigateUpTo(this, getUpIntent());
            return true;
        }

        return false;
    }
}
