package com.sydato.android.app.guide.module.map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the most recently visited map in a guide.
 */
public class MapPreferences {
    private final static String PREFERENCE_NAME = "MAP";

    private final String key;
    private final SharedPreferences preferences;

    /**
     * Returns the most recently viewed map in a guide given by the id on
     * construction.
     *
     * If there is no map, it will return -1.
     */
    public long getMapPreference() {
        return preferences.getLong(key, -1);
    }

    /**
     * Saves the map id into this guide's preferences.
     */
    public void saveMapPreference(long mapId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, mapId);
        // commit() writes synchronously, so the value is stored when this returns.
        editor.commit();
    }

    public MapPreferences(int guideId, Context context) {
        // Each guide id is its own key in the shared "MAP" file, so guides never overwrite each
        // other's saved map.
        key = String.valueOf(guideId);
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
