/*
 * Hosts SettingsFragment under the MY_PROFILE title with logout and done action items. Logout
 * signs the user out through Util only when a cached user exists, and it closes the screen in both
 * cases. Done just closes the screen. A result for EditProfileActivity.REQUEST_CODE that carries
 * DeleteMyProfileRequest.RESULT_DELETE also finishes this activity.
 */
package com.sydato.android.app.account.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.DeleteMyProfileRequest;
import com.sydato.android.app.account.Util;

public class SettingsActivity extends SingleFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.account_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.logout:
                result = onLogout();
                break;
            case R.id.done:
                result = onDone();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.MY_PROFILE));
    }

    @Override
    protected Fragment makeFragment() {
        return new SettingsFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Close when the profile editor returns with result code 10
        if (requestCode == EditProfileActivity.REQUEST_CODE && resultCode == DeleteMyProfileRequest.RESULT_DELETE) {
            finish();
        }
    }

    private boolean onLogout() {
        final CurrentUserState state = CurrentUserState.getInstance(this);
        final CurrentUser user = state.getData();

        // Sign-out is skipped when no user is cached, and finish runs either way.
        if (user != null) {
            Util.setUserSignedOut(this);
        }

        finish();
        return true;
    }

    private boolean onDone() {
        finish();
        return true;
    }
}
