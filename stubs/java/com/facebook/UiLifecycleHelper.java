/*
 * Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.UiLifecycleHelper.
 * Only the members the app calls. It keeps the active session across the host's lifecycle; the
 * stand-in session needs no activity results, so those calls have nothing to do.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    /**
     * Empty, so the callback never runs; the SDK's onResume adds it to the active session.
     */
    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
