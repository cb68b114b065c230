/*
 * Handles the card-picking step of sharing. Tapping a card builds a ConfirmCardActivity intent
 * from the picked card id plus the userId, getGreeting, avatarUrl, userName and gender extras of
 * the host activity. When the gingerbread boolean resource is true, a confirm dialog is shown
 * instead, and Connect returns that intent directly as the result. Otherwise ConfirmCardActivity
 * is started for a result. Either way, a confirmed card ends the host activity with RESULT_OK and
 * the intent as its data.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydato.android.R;

public class SelectCardFragment extends CardsFragment {

    /**
     * Marks the ConfirmCardActivity result in onActivityResult. Results with any other code go to
     * the superclass.
     */
    private static final int CONFIRM_CARD_REQUEST_CODE = 101;

    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cards_select, container, false);

        view = new SelectCardFragmentView(v, getActivity(), new ItemClickListener());

        finishSetUp();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a showing dialog from outliving the view, for example when the
        // screen is rotated.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmation that is canceled or not OK leaves this screen open, so another card can
        // be picked.
        if(requestCode == CONFIRM_CARD_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            confirmCard(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void confirmCard(Intent data) {
        // data is passed through as is: the caller receives ConfirmCardActivity's returned intent,
        // or, in the dialog path, the intent built on item click.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    protected class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String userId = getActivity().getIntent().getExtras().getString("userId");
            // getGreeting falls back to false when the extra is missing.
            boolean getGreeting = getActivity().getIntent().getExtras().getBoolean("getGreeting", false);
            String cardId = ((SelectCardFragmentView) SelectCardFragment.this.view).getCardId(position);
            String avatarUrl = getActivity().getIntent().getExtras().getString("avatarUrl");
            String userName = getActivity().getIntent().getExtras().getString("userName");
            String gender = getActivity().getIntent().getExtras().getString("gender");

            Intent intent = new Intent(getActivity(), ConfirmCardActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("cardId", cardId);
            intent.putExtra("getGreeting", getGreeting);
            intent.putExtra("avatarUrl", avatarUrl);
            intent.putExtra("userName", userName);
            intent.putExtra("gender", gender);

            // When the gingerbread resource is true, the dialog replaces ConfirmCardActivity, and
            // the field is kept so onDestroyView can dismiss it.
            if (getActivity().getResources().getBoolean(R.bool.gingerbread)) {
                dialog = showDialog(intent, userName);
            } else {
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent, CONFIRM_CARD_REQUEST_CODE);
            }
        }

        private Dialog showDialog(Intent intent, String userName) {
            // userName is formatted into the message text. A null cancel listener means Cancel
            // only closes the dialog, and nothing is returned.
            String message = getString(R.string.CONNECT_WITH_USER_MESSAGE, userName);

            return new AlertDialog.Builder(SelectCardFragment.this.getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.CONNECT, new ConnectListener(intent))
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        }

        private class ConnectListener implements DialogInterface.OnClickListener {
            private final Intent intent;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCard(intent);
            }

            private ConnectListener(Intent intent) {
                this.intent = intent;
            }
        }
    }

}
