/*
 * Opens the map screen by starting MapActivity from the given context, with the map parameters
 * copied into the intent's extras.
 */
package com.sydato.android.app.guide.module.map;

import android.content.Context;
import android.content.Intent;

public class DefaultMapViewer implements MapViewer {

    @Override
    public void viewMap(MapParams params, Context context) {
        Intent mapActivity = new Intent(context, MapActivity.class);
        mapActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        params.setAsExtras(mapActivity);
        context.startActivity(mapActivity);
    }

}
