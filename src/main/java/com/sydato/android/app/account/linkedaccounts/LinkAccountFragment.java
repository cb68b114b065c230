/*
 * Builds the link-account screen from the providers the user has not linked yet. The saved
 * accounts are read once, when the fragment is attached, and only the missing providers are kept.
 * Facebook needs its UiLifecycleHelper fed every fragment lifecycle event, so each override
 * forwards to it. The Twitter and LinkedIn providers share one activity wrapper, which is flagged
 * destroyed on teardown. When the view reports a new link, the host activity closes.
 */
package com.sydato.android.app.account.linkedaccounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.UiLifecycleHelper;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.app.account.ProviderAccountsPersistence;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.login.WebViewBasedProvider;
import com.sydato.android.app.account.signin.login.facebook.FacebookProvider;
import com.sydato.android.app.account.signin.login.linkedin.LinkedInProvider;
import com.sydato.android.app.account.signin.login.twitter.TwitterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the providers not yet linked to the account (Facebook, Twitter, LinkedIn). Once one is
 * linked the screen closes.
 */
public class LinkAccountFragment extends Fragment implements LinkAccountFragmentView.Listener {

    /**
     * Shared by the Twitter and LinkedIn providers; flagged destroyed in onDestroy.
     */
    private WebViewBasedProvider.ActivityWrapper wrapper;
    private FacebookProvider facebookProvider;
    private UiLifecycleHelper uiLifecycleHelper;
    private List<Provider> providers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        wrapper = new WebViewBasedProvider.ActivityWrapper(getActivity());

        // Read only here, so accounts linked later do not change the list until the fragment is
        // attached again.
        List<ProviderAccount> accounts = new ProviderAccountsPersistence(activity).getAccounts();
        // Built in onAttach because FacebookProvider calls fragment.getActivity() to create its
        // helper, which would be null before attachment.
        facebookProvider = new FacebookProvider(this);
        uiLifecycleHelper = facebookProvider.getUiLifecycleHelper();

        providers = new ArrayList<Provider>();
        if (Util.findProviderAccount("facebook", accounts) == null) {
            providers.add(facebookProvider);
        }
        if (Util.findProviderAccount("twitter", accounts) == null) {
            providers.add(new TwitterProvider(wrapper));
        }
        // Either the "linkedin" or the "linkedin2" id counts as already linked, so the LinkedIn
        // option shows only when neither is present.
        if (Util.findProviderAccount("linkedin", accounts) == null
                && Util.findProviderAccount("linkedin2", accounts) == null) {
            providers.add(new LinkedInProvider(wrapper));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must see the same saved state as the fragment to restore a Facebook session
        // across recreation.
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_providers, container, false);
        // The view object is kept alive only by the listener wiring, and it reports back through
        // onAccountLinked.
        new LinkAccountFragmentView(providers, inflater, view).setListener(this);
        return view;
    }

    @Override
    public void onAccountLinked() {
        Activity activity = getActivity();
        // The callback can arrive after the fragment is detached, when getActivity() returns null.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login returns through this fragment's activity result, so the helper only
        // learns the outcome if it is forwarded.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Set before the helper and the fragment are torn down, so the web-view providers holding
        // the wrapper see the activity as gone.
        wrapper.setDestroyed(true);
        uiLifecycleHelper.onDestroy();
        super.onDestroy();
    }
}
