package com.sydato.android.app.guide.module.twitter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

/**
 * An activity for showing tweets.
 *
 * <p>Allows you to show Tweets for different Twitter
 * hashtags and users using spinner.
 *
 * <p>You have to supply the hashtags and/or users in the
 * extras of your intent. The extras are
 *
 * <ul>
 * <li>"hash" - comma delimited string of hashtags, without the leading #</li>
 * <li>"username" - comma delimited string of users, without the leading @</li>
 * </ul>
 */
public class TwitterActivity extends SingleFragmentModuleActivity {

    /**
     * The fragment gets this activity's intent extras as its arguments, so "hash", "username" and
     * "title" reach it.
     */
    @Override
    public Fragment makeFragment() {
        Fragment fragment = new TwitterFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(getIntent().getExtras());
    }

    /**
     * The title stays hidden unless the extras carry "title". A null bundle is allowed.
     */
    private void showTitle(Bundle extras) {
        if (extras != null && extras.containsKey("title")) {
            getSupportActionBar().setTitle(extras.getString("title"));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }
}
