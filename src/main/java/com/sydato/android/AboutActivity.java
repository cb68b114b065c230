/*
 * Builds the About screen when the activity is created: it sets the layout and title, fills the
 * app-name view from Build, and fills the version view from a format string that combines the
 * package's versionName with the gb_version integer resource.
 */
package com.sydato.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.sydato.android.build.Build;

/**
 * The About screen from the main menu: the app's name, its version and what it is.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.ABOUT_TITLE);

        ((TextView) findViewById(R.id.about_app_name)).setText(Build.getAppName(this));
        PackageInfo info = Build.getPackageInfo(this);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.ABOUT_VERSION,
                info.versionName, getResources().getInteger(R.integer.gb_version)));
    }
}
