/*
 * Opens MapActivity with the guide parameters and the last segment's int id.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import com.sydato.android.app.guide.module.map.MapActivity;

public class MapIntentFactory extends NewIntentFactory {
    public MapIntentFactory() {
        super(MapActivity.class);
    }
}
