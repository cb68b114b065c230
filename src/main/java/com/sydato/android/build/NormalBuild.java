/*
 * Build flavour for normal unbranded apps: initializeBuild prepares nothing and launchApp starts
 * MainActivity using the Context given at construction.
 */
package com.sydato.android.build;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.main.MainActivity;

public class NormalBuild extends Build {

    @Override
    public void initializeBuild() {
        // Nothing to do here
    }

    @Override
    public void launchApp() {
        Intent mainIntent = new Intent(getContext(), MainActivity.class);
        getContext().startActivity(mainIntent);
    }

    protected NormalBuild(Context context) {
        super(context);
    }

}
