/*
 * Activity with no UI of its own that forwards the data URI of each incoming intent to
 * UriLauncher, first setting up standalone builds when Build reports one.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.build.Build;

/**
 *         Hands the data URI of an incoming intent to UriLauncher and then finishes.
 */
public class ExternalIntentReceiver extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes right after handing off the URI, since there is nothing to show.
        launchUri(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        launchUri(intent);
    }

    private void launchUri(Intent intent) {
        if (Build.isStandalone(this)) {
            Build.initializeStandalone(this);
        }

        // The intent must carry a data URI; a null one makes toString throw.
        Uri uri = intent.getData();
        UriLauncher.launch(uri.toString(), this);
    }
}
