/*
 * Hosts a ChangePasswordFragment as the screen's single fragment and adds one Cancel action to the
 * action bar. Selecting Cancel closes the activity without saving anything, and every other menu
 * item falls through to the superclass handling.
 */
package com.sydato.android.app.account.settings;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public class ChangePasswordActivity extends SingleFragmentActivity {

    @Override
    protected Fragment makeFragment() {
        return new ChangePasswordFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem item = menu.add(200, R.id.cancel, 0, getString(R.string.CANCEL));
        // Keeps Cancel on the action bar itself rather than in the overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.cancel:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
