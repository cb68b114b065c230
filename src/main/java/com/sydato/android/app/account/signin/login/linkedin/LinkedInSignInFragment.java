/*
 * Dialog fragment that shows the LinkedIn sign-in web view. add packs the authorization URL and
 * the expected state into the fragment's arguments and shows the dialog under its tag.
 * onCreateView builds a LinkedInAuthenticationView, gives it that state and lets the base class
 * set it up.
 */
package com.sydato.android.app.account.signin.login.linkedin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.app.account.signin.login.SignInFragment;

/**
 * Dialog hosting the LinkedIn sign-in web view, shown and removed under LINKEDIN_FRAGMENT_TAG.
 */
public class LinkedInSignInFragment extends SignInFragment {
    protected static final String LINKEDIN_FRAGMENT_TAG = "LINKEDIN";

    public static LinkedInSignInFragment add(String url, String state, FragmentManager fm) {
        LinkedInSignInFragment result = new LinkedInSignInFragment();

        // Kept as arguments rather than fields, so the fragment framework restores them when it
        // recreates the dialog.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("state", state);
        result.setArguments(args);
        result.show(fm, LINKEDIN_FRAGMENT_TAG);

        return result;
    }

    @Override
    public String getFragmentTag() {
        return LINKEDIN_FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinkedInAuthenticationView view = new LinkedInAuthenticationView(inflater.getContext());
        // The view needs the expected state to check the redirect, so it is set before the shared
        // setup runs.
        view.setState(getState());
        setUpView(view);
        return view;
    }
}
