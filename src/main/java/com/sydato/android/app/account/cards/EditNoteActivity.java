/*
 * Hosts an EditNoteFragment that edits one note string, passed in the "note" extra, and hands it
 * back to a caller that used startActivityForResult. The fragment registers itself through
 * setFragmentVariable while it creates its view, and the Save item then delegates to it. Cancel
 * returns RESULT_CANCELED with an empty intent. The action bar has no home icon, a fixed title,
 * and Cancel and Save items that are always shown.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public class EditNoteActivity extends SingleFragmentActivity {

    /**
     * The caller gets the outcome in onActivityResult under requestCode. After a save, the result
     * intent carries the edited text under "note".
     */
    public static void start(Activity foreground, String note, int requestCode) {
        Intent intent = new Intent(foreground, EditNoteActivity.class);
        intent.putExtra("note", note);
        foreground.startActivityForResult(intent, requestCode);
    }

    EditNoteFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle();
    }

    private void setTitle() {
        getSupportActionBar().setTitle(getString(R.string.EDIT_NOTE));
    }


    public void setFragmentVariable(EditNoteFragment fragment1){
        fragment = fragment1;
    }

    @Override
    protected Fragment makeFragment() {
        EditNoteFragment fragment = new EditNoteFragment();
        // Copies the launching extras, including "note", into the fragment's arguments.
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;

        menu.add(0, R.id.cancel, 0, getString(R.string.CANCEL))
                .setShowAsAction(showAsAction);

        menu.add(0, R.id.save_button, 0, getString(R.string.SAVE))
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
            case R.id.save_button:
                handled = onSave();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private boolean onSave() {
        // fragment is set only by EditNoteFragment.onCreateView. save() itself sets RESULT_OK with
        // the note and finishes the activity.
        fragment.save();
        finish();
        return true;
    }

    private boolean onCancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return true;
    }


}
