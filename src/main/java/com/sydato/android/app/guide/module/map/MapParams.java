/*
 * Carries map screen arguments on top of GuideParams: the map id, the bundle root path and an
 * optional location id. It converts them to and from a Bundle, with -1 marking an absent map or
 * location id.
 */
package com.sydato.android.app.guide.module.map;

import android.os.Bundle;

import com.sydato.android.Util;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.guide.GuideSet;

public class MapParams extends GuideParams {

    private static final String PARAM_MAP_ID = "id";
    private static final String PARAM_DB_PATH = "DB_PATH";
    private static final String PARAM_LOCATION_ID = "LOCATION_ID";

    private int mapId = -1;

    private String rootPath;

    private int locationId = -1;

    public MapParams(int mapId, int guideId) {
        super(guideId);
        this.mapId = mapId;
        // The root path comes from the downloaded guide with this id, so that guide must already
        // be downloaded.
        this.rootPath = GuideSet.get().getDownloadedWithId(guideId).getBundle().getRootPath();
    }

    public MapParams(Bundle arguments) {
        super(arguments);
        // Missing keys keep the defaults: -1 for both ids and null for the root path.
        if (arguments.containsKey(PARAM_MAP_ID)) {
            mapId = Util.getInt(PARAM_MAP_ID, arguments);
        }
        if (arguments.containsKey(PARAM_DB_PATH)) {
            rootPath = Util.getString(PARAM_DB_PATH, arguments);
        }
        if (arguments.containsKey(PARAM_LOCATION_ID)) {
            locationId = Util.getInt(PARAM_LOCATION_ID, arguments);
        }
    }

    public MapParams setLocationId(int locationId) {
        this.locationId = locationId;
        return this;
    }

    public int getMapId() {
        return mapId;
    }

    public String getRootPath() {
        return rootPath;
    }

    public int getLocationId() {
        return locationId;
    }

    public boolean hasLocationId() {
        return locationId != -1;
    }

    public boolean hasMapId() {
        return mapId != -1;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putInt(PARAM_MAP_ID, mapId);
        bundle.putString(PARAM_DB_PATH, rootPath);
        // All three keys are always written, even -1 or a null path, and the Bundle constructor
        // reads them back. A round trip therefore keeps an absent id as -1, so a location of -1
        // still reports hasLocationId false.
        bundle.putInt(PARAM_LOCATION_ID, locationId);
        return bundle;
    }

}
