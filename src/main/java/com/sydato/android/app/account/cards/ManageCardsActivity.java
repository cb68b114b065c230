/*
 * Screen for managing the current user's cards. It hosts a ManageCardsFragment inside the
 * CardsActivity shell, sets the screen title and offers a single Done action that closes the
 * screen.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;

public class ManageCardsActivity extends CardsActivity {

    /**
     * Uses plain startActivity, so no result comes back to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ManageCardsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment makeFragment() {
        return new ManageCardsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        // Done sits in menu group 200 and always shows in the action bar. Returning true lets the
        // menu be displayed.
        menu.add(200, R.id.done, 0, getString(R.string.DONE))
                .setShowAsAction(showAsAction);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.done:
                handled = onDone();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Finishing without setResult leaves the default RESULT_CANCELED for any caller that waits for
     * a result.
     */
    protected boolean onDone() {
        finish();
        return true;
    }

    @Override
    protected void setTitle() {
        getSupportActionBar().setTitle(getString(R.string.MANAGE_CARDS));
    }

}
