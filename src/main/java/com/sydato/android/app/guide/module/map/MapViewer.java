/*
 * Strategy for showing the map described by MapParams from a given Context.
 */
package com.sydato.android.app.guide.module.map;

import android.content.Context;

public interface MapViewer {
    void viewMap(MapParams params, Context context);
}
