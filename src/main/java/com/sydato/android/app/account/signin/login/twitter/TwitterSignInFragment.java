/*
 * Dialog fragment that shows the Twitter authorization page. add() puts the URL into the arguments
 * under "url", shows the fragment under the TWITTER tag and returns it so the caller can attach a
 * listener. remove() and getFragmentTag() use the same tag to find it again. onCreateView inflates
 * the layout and hands its TwitterAuthenticationView to setUpView.
 */
package com.sydato.android.app.account.signin.login.twitter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.account.signin.login.SignInFragment;

public class TwitterSignInFragment extends SignInFragment {
    protected static final String TWITTER_FRAGMENT_TAG = "TWITTER";

    private TwitterAuthenticationView view;

    public static TwitterSignInFragment add(String url, FragmentManager fm) {
        TwitterSignInFragment result = new TwitterSignInFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        result.setArguments(args);
        // show() commits the fragment transaction without waiting, so the returned fragment may
        // not have created its view yet when add() returns.
        result.show(fm, TWITTER_FRAGMENT_TAG);

        return result;
    }

    public static void remove(FragmentManager fm) {
        remove(fm, TWITTER_FRAGMENT_TAG);
    }

    @Override
    public String getFragmentTag() {
        return TWITTER_FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_twitter_login, container, false);
        view = (TwitterAuthenticationView) result.findViewById(R.id.content);
        setUpView(view);
        return result;
    }
}
