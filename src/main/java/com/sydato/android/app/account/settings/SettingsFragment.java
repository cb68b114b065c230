/*
 * Builds the profile settings screen and keeps it in step with two shared states. Changes to the
 * current user refill the profile view, and any change to the linked accounts redraws the account
 * list from persistence. Observers are added in onCreateView and removed in onDestroyView, so they
 * live exactly as long as the view they touch. The buttons start the edit-profile, change-password
 * and link-account screens. Tapping a linked account asks for confirmation and then queues an
 * unlink request.
 */
package com.sydato.android.app.account.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.ProviderAccountsPersistence;
import com.sydato.android.app.account.ProviderAccountsState;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.account.linkedaccounts.LinkAccountActivity;
import com.sydato.android.app.account.linkedaccounts.LinkedAccountsApi;
import com.sydato.android.app.account.linkedaccounts.UnlinkAccountRequest;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.List;

/**
 * "My profile": the signed-in user's profile and linked accounts, with the ways to edit the
 * profile, change the password (guidebook accounts only), link another account and unlink one.
 */
public class SettingsFragment extends Fragment implements ProviderAccountsView.Listener {

    private SettingsProfileView profileView;
    private ProviderAccountsView providerAccountsView;
    private View changePasswordButton;
    /**
     * Created per view; showAccounts and the unlink request both use this instance.
     */
    private ProviderAccountsPersistence persistence;
    /**
     * Held so that onDestroyView can dismiss an unlink prompt still on screen.
     */
    private AlertDialog dialog;

    /**
     * A null user, for example after sign-out, leaves the last shown profile in place.
     */
    private final SmartObserver<CurrentUser> userObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser user) {
            if (user != null) {
                profileView.showUser(user);
            }
        }
    };

    /**
     * Ignores the payload and rereads the stored accounts, so any change notice is enough to
     * redraw.
     */
    private final SmartObserver accountsObserver = new SmartObserver() {
        @Override
        public void update(Object data) {
            showAccounts();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        persistence = new ProviderAccountsPersistence(getActivity());

        profileView = new SettingsProfileView(view);
        providerAccountsView = (ProviderAccountsView) view.findViewById(R.id.account_providers);
        providerAccountsView.setListener(this);
        changePasswordButton = view.findViewById(R.id.account_change_password);

        view.findViewById(R.id.account_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, which closes itself when the profile was deleted.
                EditProfileActivity.start(getActivity(), EditProfileActivity.REQUEST_CODE);
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });
        view.findViewById(R.id.account_link_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkAccountActivity.start(SettingsFragment.this);
            }
        });

        // Observers hold references to views of this fragment; they must be removed in
        // onDestroyView, or a dead view would keep receiving updates.
        CurrentUserState.getInstance(getActivity()).addObserver(userObserver);
        ProviderAccountsState.getInstance().addObserver(accountsObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        CurrentUserState.getInstance(getActivity()).deleteObserver(userObserver);
        ProviderAccountsState.getInstance().deleteObserver(accountsObserver);
        // A dialog left showing when the view goes away would outlive its window, so it is closed
        // here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * A tap on a linked account offers to unlink it.
     */
    @Override
    public void onAccountClicked(final ProviderAccount providerAccount) {
        // The message names the account if it has a name and otherwise falls back to the provider
        // id, such as "twitter".
        dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.account_unlink_account, providerAccount.getName() != null
                        ? providerAccount.getName() : providerAccount.getProvider()))
                .setPositiveButton(R.string.account_unlink, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The API gets the application context, so the queued request does not
                        // hold on to this activity.
                        RequestQueue.getInstance().queue(new UnlinkAccountRequest(providerAccount,
                                new LinkedAccountsApi(getActivity().getApplicationContext()), persistence));
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    /**
     * Only a stored "guidebook" account has a password to change, so the button is hidden for
     * users who signed in only through other providers.
     */
    private void showAccounts() {
        List<ProviderAccount> accounts = persistence.getAccounts();
        providerAccountsView.setProviders(accounts);
        changePasswordButton.setVisibility(
                Util.findProviderAccount("guidebook", accounts) != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the stored gender code to a localized label.
     */
    private static class SettingsProfileView extends ProfileView {

        private SettingsProfileView(View view) {
            super(view);
        }

        @Override
        public void setGender(String gender) {
            if ("male".equals(gender)) {
                genderView.setText(R.string.account_gender_male);
            } else if ("female".equals(gender)) {
                genderView.setText(R.string.account_gender_female);
            } else {
                // Any other value, null included, shows as not specified.
                genderView.setText(R.string.account_gender_not_specified);
            }
        }
    }
}
