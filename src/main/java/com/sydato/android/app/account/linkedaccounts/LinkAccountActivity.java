/*
 * Hosts LinkAccountFragment in a single-fragment activity titled for account linking, with the
 * home icon hidden and a Cancel action that is always shown in the action bar and finishes the
 * activity.
 */
package com.sydato.android.app.account.linkedaccounts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public class LinkAccountActivity extends SingleFragmentActivity {

    public static void start(Fragment parent) {
        // The fragment's activity is the intent's context, so call this only while the fragment is
        // attached; getActivity() returns null once it is detached.
        Intent intent = new Intent(parent.getActivity(), LinkAccountActivity.class);
        parent.startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, R.id.cancel, Menu.NONE, R.string.CANCEL);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true makes the menu, with its Cancel item, show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle(R.string.LINK_ACCOUNT);
    }

    @Override
    protected Fragment makeFragment() {
        return new LinkAccountFragment();
    }

}
