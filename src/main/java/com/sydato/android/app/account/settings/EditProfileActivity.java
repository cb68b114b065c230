/*
 * Hosts EditProfileFragment and drives it from three action bar items: save, discard and delete.
 * Save asks the fragment to validate and send the profile, and closes the screen only if the
 * fragment accepted. Discard closes at once. Delete first shows a confirmation dialog, and only
 * its positive button queues a DeleteMyProfileRequest. The fragment registers itself through
 * setFragment in its onCreateView, so the field follows the live instance.
 */
package com.sydato.android.app.account.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;
import com.sydato.android.app.account.DeleteMyProfileRequest;
import com.sydato.android.app.api.RequestQueue;

public class EditProfileActivity extends SingleFragmentActivity {
    /**
     * SettingsActivity compares against this code in onActivityResult to notice a deleted profile.
     */
    public static final int REQUEST_CODE = 13;


    private EditProfileFragment fragment;

    /**
     * Started for a result, so the caller's onActivityResult receives whatever result code the
     * editor ends with.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public void setFragment(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.save:
                result = onSave();
                break;
            case R.id.discard:
                result = onDiscard();
                break;
            case R.id.delete:
                result = onDeleteAccount();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With home and up hidden, the screen is left through save, discard or the system back
        // action.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.EDIT_PROFILE));
    }

    @Override
    protected Fragment makeFragment() {
        fragment = new EditProfileFragment();
        // A retained fragment keeps its chosen avatar and cover files across configuration changes
        // and reapplies them to its recreated view.
        fragment.setRetainInstance(true);
        return fragment;
    }

    private boolean onSave() {
        // When save returns false, for example because the names are invalid, the screen stays
        // open for correction. The item counts as handled either way.
        if (fragment.save()) {
            finish();
        }

        return true;
    }

    private boolean onDiscard() {
        finish();
        return true;
    }

    private boolean onDeleteAccount() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, it can only be dismissed through one of its two
        // buttons.
        builder.setMessage(getString(R.string.DELETE_ACCOUNT_DIALOG))
                .setCancelable(false)
                    .setPositiveButton(getString(R.string.DELETE_ACCOUNT), onDelete)
                    .setNegativeButton(getString(R.string.CANCEL), onCancel);
        AlertDialog alert = builder.create();

        alert.show();

        return true;
    }

    private void deleteAccount() {
        // Nothing here finishes the activity after queuing, and the request receives this activity
        // as its argument.
        DeleteMyProfileRequest deleteMyProfileRequest = new DeleteMyProfileRequest(this);
        RequestQueue.getInstance().queue(deleteMyProfileRequest);
    }

    /**
     * Listeners for the dialog that confirms deleting the user account
     */
    private final DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            deleteAccount();
        }
    };

    private final DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };

}
