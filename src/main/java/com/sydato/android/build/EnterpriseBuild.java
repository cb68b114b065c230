/*
 * Build flavour for enterprise apps: initializeBuild does no preparation and launchApp starts
 * MainActivity from the Context passed to the constructor.
 */
package com.sydato.android.build;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.main.MainActivity;

public class EnterpriseBuild extends Build {

    @Override
    public void initializeBuild() {
        // Nothing to do here
    }

    @Override
    public void launchApp() {
        Intent mainIntent = new Intent(getContext(), MainActivity.class);
        getContext().startActivity(mainIntent);
    }

    protected EnterpriseBuild(Context context) {
        super(context);
    }
}
