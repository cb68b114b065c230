/*
 * Screen that hosts an EditCardFragment to create or edit one card, with Delete, Cancel and Save
 * always shown as actions. The card id travels as the "cardId" extra from start into the
 * fragment's arguments; an empty or missing id means a new card. The fragment registers itself
 * through setFragmentVariable, and the menu actions and the add-field result are forwarded to it.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public class EditCardActivity extends SingleFragmentActivity {

    /**
     * Request code that EditCardFragmentView uses to start ChooseFieldActivity; onActivityResult
     * matches on it.
     */
    public static final int ADD_FIELD_REQUEST_CODE = 1;
    /**
     * Set by EditCardFragment.onCreateView; the menu handlers and onActivityResult expect it to be
     * set already.
     */
    EditCardFragment fragment;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, EditCardActivity.class);
        intent.putExtra("cardId", id);
        context.startActivity(intent);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, getString(R.string.DELETE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.cancel, Menu.NONE, getString(R.string.CANCEL)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.save_button, Menu.NONE, getString(R.string.SAVE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.delete:
                return onDelete();
            case R.id.save_button:
                return onSave();
            case R.id.cancel:
                return onCancel();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setFragmentVariable(EditCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle();
    }

    @Override
    protected Fragment makeFragment() {
        EditCardFragment fragment = new EditCardFragment();
        // The extras are copied into a new Bundle, so the fragment's arguments carry the same
        // cardId.
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        return fragment;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the add-field request adds a row; the chosen field name arrives in
        // the "field" extra.
        if(resultCode == RESULT_OK) {
            if(requestCode == ADD_FIELD_REQUEST_CODE) {
                String field = data.getStringExtra("field");
                fragment.addField(field);
            }
        }
    }

    private void setTitle() {
        if (TextUtils.isEmpty(getIntent().getStringExtra("cardId"))) {
            getSupportActionBar().setTitle(getString(R.string.NEW_CARD));
        } else {
            getSupportActionBar().setTitle(getString(R.string.EDIT_CARD));
        }
    }

    private boolean onSave() {
        // If save fails, for example because both titles are blank or there are no contact
        // details, the screen stays open for correction.
        if(fragment.save())
            finish();
        return true;
    }

    private boolean onCancel() {
        finish();
        return true;
    }

    private boolean onDelete() {
        // The activity closes after delete even for a new card, for which no delete request is
        // queued.
        fragment.delete();
        finish();
        return true;
    }
}
