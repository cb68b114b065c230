/*
 * Single-fragment screen that hosts a ConnectionsFragment.
 */
package com.sydato.android.app.connection;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.SingleFragmentActivity;

/**
 * The user's connections across all guides, filtered by state in the action bar.
 */
public class ConnectionsActivity extends SingleFragmentActivity {

    /**
     * Opens the screen with a plain explicit intent, so callers need only a Context and pass no
     * extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ConnectionsActivity.class));
    }

    @Override
    protected Fragment makeFragment() {
        return new ConnectionsFragment();
    }
}
