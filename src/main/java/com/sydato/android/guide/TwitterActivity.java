/*
 * Hosts one Twitter fragment in a container and owns the TwitterApp used for sign-in. On first
 * creation it builds the fragment from the extras; after a recreation it reuses the one the
 * fragment manager restored. Either way the fragment field always points at the fragment actually
 * shown, and that fragment is offered down touches and back presses first.
 */
package com.sydato.android.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.sydato.android.ModularFragmentActivity;
import com.sydato.android.R;
import com.sydato.android.app.twitter.TwitterApp;
import com.sydato.android.app.twitter.TwitterFragment;
import com.sydato.android.app.twitter.TwitterListFragment;
import com.sydato.android.app.twitter.TwitterStatusFragment;

/**
 * The older Twitter screen of a guide: the tweets for a hashtag (TwitterListFragment), or a user's
 * timeline when the extras hold "username" (TwitterStatusFragment). Extras: "prodIdent" and
 * "hashtag" or "username". Touches and back go to the fragment first, so it can close an open
 * row menu; the options menu signs in to or out of Twitter through login() and logout().
 */
public class TwitterActivity extends ModularFragmentActivity {

    /**
     * Read by TwitterFragment.onTouch to turn its own y into a screen y.
     */
    public int screenHeight;

    private TwitterApp twitterApp;
    private TwitterFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display height in pixels, taken once when the activity is created.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        twitterApp = new TwitterApp(this, TwitterApp.CONSUMER_KEY, TwitterApp.CONSUMER_SECRET);

        setContentView(R.layout.activity_modular_twitter);

        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.container);
        // After a recreation the fragment manager has already restored the fragment, so it is
        // reused rather than replaced by a fresh one that would lose its state.
        if (existing instanceof TwitterFragment) {
            fragment = (TwitterFragment) existing;
        } else {
            fragment = makeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        // Sets up the menu button, the options menu and the search bar of the layout.
        onCreated();
    }

    public boolean loggedIn() {
        return twitterApp.hasAccessToken();
    }

    public void login() {
        twitterApp.authorize();
    }

    public void logout() {
        twitterApp.resetAccessToken();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is offered, and only to a resumed fragment; when the fragment uses the
        // touch it is not dispatched further.
        if (fragment != null && fragment.isResumed() && ev.getAction() == MotionEvent.ACTION_DOWN && fragment.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume back; otherwise the activity closes as usual.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private TwitterFragment makeFragment() {
        Bundle extras = getIntent().getExtras();
        // A copy of the extras is edited, so the intent's own extras stay as they came.
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        if (args.containsKey("username")) {
            // TwitterStatusFragment reads the user whose timeline it lists from "hashtag".
            args.putString("hashtag", args.getString("username"));
            TwitterStatusFragment statusFragment = new TwitterStatusFragment();
            statusFragment.setArguments(args);
            return statusFragment;
        }
        TwitterListFragment listFragment = new TwitterListFragment();
        listFragment.setArguments(args);
        return listFragment;
    }
}
