/*
 * Lets the user pick one of their cards to share. It hosts a SelectCardFragment in the
 * CardsActivity shell, titles the screen and shows only a Cancel action. Cancel just finishes, so
 * the caller gets RESULT_CANCELED unless the fragment has already set a result.
 */
package com.sydato.android.app.account.cards;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;

public class SelectCardActivity extends CardsActivity {

    @Override
    protected Fragment makeFragment() {
        return new SelectCardFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        // Cancel sits in menu group 200 and always shows in the action bar.
        menu.add(200, R.id.cancel, 0, getString(R.string.CANCEL))
                .setShowAsAction(showAsAction);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.cancel:
                handled = onCancel();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    protected boolean onCancel() {
        finish();
        return true;
    }

    @Override
    protected void setTitle() {
        getSupportActionBar().setTitle(getString(R.string.SELECT_CARD_TO_SHARE));
    }
}
