/*
 * Binds the change-password form, which has three text fields, a save button and a progress bar. A
 * click on save validates the new password locally and then looks up the current user's account
 * whose provider string is "guidebook". It then queues a ChangePasswordRequest on the shared
 * RequestQueue, with this object registered as its observer. The request reports a Boolean back
 * through update, which drives the busy state of the form.
 */
package com.sydato.android.app.account.settings;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserAccountsState;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.user.ChangePasswordRequest;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.util.ToastUtil;

public class ChangePasswordFragmentView implements SmartObserver<Boolean>{

    private EditText password;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button saveButton;
    private Context context;
    private Activity activity;
    private ProgressBar loading;

    public ChangePasswordFragmentView(Activity activity, View view) {
        context = activity.getApplicationContext();
        this.activity = activity;

        password = (EditText) view.findViewById(R.id.password);
        newPassword = (EditText) view.findViewById(R.id.newPassword);
        confirmPassword = (EditText) view.findViewById(R.id.confirmPassword);

        saveButton = (Button) view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(buttonListener);

        loading = (ProgressBar) view.findViewById(R.id.loading);
    }

    @Override
    public void update(Boolean data) {
        // True means a request is running, so save is disabled and a second request cannot be
        // queued from this button until false arrives.
        if(data) {
            loading.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        } else {
            loading.setVisibility(View.GONE);
            saveButton.setEnabled(true);
        }
    }


    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSave();
        }
    };

    /**
     * Queue a request that changes the user password on the server.
     */
    private void onSave() {
        // Nothing is sent when validation fails, because validatePassword has already shown the
        // reason as a toast.
        if(validatePassword()) {

            String password = this.password.getText().toString();
            String newPassword = this.newPassword.getText().toString();

            ProviderAccount account = getGuidebookAccount();
            // With no matching account the save ends silently, with no toast and no request.
            if (account == null) {
                return;
            }
            // The confirm field is only checked, never sent.
            ChangePasswordRequest request = new ChangePasswordRequest(activity, account, password, account.getUuid(), newPassword);
            request.addObserver(this);
            RequestQueue.getInstance().queue(request);
        }
    }

    /**
     * Validate password and show message to user
     */
    private boolean validatePassword() {
        boolean result = false;
        String newPassword = this.newPassword.getText().toString();
        String confirmPassword = this.confirmPassword.getText().toString();

        // The pattern needs at least one letter, one character that is neither a letter nor
        // whitespace, no whitespace at all, and 8 or more characters. For example, "secret12"
        // passes, "secretpw" fails for lack of a non-letter, and "ab1" is too short.
        if (TextUtils.isEmpty(newPassword) || !newPassword.matches("^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$")) {
            ToastUtil.showToastCenter(context, R.string.INVALID_PASSWORD);
        } else if( ! newPassword.equals(confirmPassword)) {
            ToastUtil.showToastCenter(context, R.string.PLEASE_CONFIRM_PASSWORD);
        } else {
            result = true;
        }
        return result;
    }

    private ProviderAccount getGuidebookAccount() {
        CurrentUserAccountsState state = CurrentUserAccountsState.getInstance(context);
        // Returns the first match in CurrentUserAccountsState's list order and ignores any later
        // account with the same provider.
        for (ProviderAccount account : state.getData()) {
            if ("guidebook".equals(account.getProvider())) {
                return account;
            }
        }
        return null;
    }
}
