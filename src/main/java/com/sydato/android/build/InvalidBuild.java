/*
 * Fallback flavour that getBuild returns for an unknown build type; launchApp only shows a long
 * "Bad build" toast and starts no activity.
 */
package com.sydato.android.build;

import android.content.Context;
import android.widget.Toast;

public class InvalidBuild extends Build {

    @Override
    public void initializeBuild() {
        // Nothing to do here.
    }

    @Override
    public void launchApp() {
        Toast.makeText(getContext(), "Bad build", Toast.LENGTH_LONG).show();
    }

    protected InvalidBuild(Context context) {
        super(context);
    }

}
