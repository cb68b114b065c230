/*
 * Hosts the card confirmation screen. It builds a ConfirmCardFragmentView over the inflated
 * layout. When that view reports a share, it returns the launching intent plus the typed greeting
 * as an OK result and closes the activity. An instructions dialog is shown only on a creation
 * where SharedCardDialogPreferences has not yet recorded it.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ConfirmCardFragment extends Fragment implements ConfirmCardFragmentView.Listener {

    private ConfirmCardFragmentView view;
    private Dialog dialog;
    private SharedCardDialogPreferences preferences;

    @Override public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        preferences = new SharedCardDialogPreferences(getActivity());
        if (!preferences.hasSeenDialog()) {
            showDialog();
            // The flag is stored right after the dialog is shown, so the dialog does not appear
            // again even if the user leaves without pressing OK.
            preferences.setHasSeenDialog();
        }
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        final View parentView = inflater.inflate(R.layout.fragment_card_confirm, container, false);
        view = new ConfirmCardFragmentView(parentView, getActivity());
        view.setListener(this);
        return parentView;
    }

    @Override public void onDestroyView() {
        // Dismissing the dialog here keeps a showing dialog from outliving the fragment's views;
        // clearing the field lets it be released.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }


    @Override public void onShare() {
        // Copying the launching intent keeps its extras, such as cardId, in the result alongside
        // the greeting.
        Intent intent = new Intent(getActivity().getIntent());
        String greeting = view.getGreeting();
        intent.putExtra("greeting", greeting);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.INSTRUCTIONS);
        builder.setMessage(R.string.CONFIRM_CARD_INSTRUCTIONS);
        builder.setPositiveButton(R.string.OK, null);
        dialog = builder.show();
    }

}
