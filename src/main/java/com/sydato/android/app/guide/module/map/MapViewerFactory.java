/*
 * Keeps per-guide MapViewer overrides in a static map; getViewer returns a guide's registered
 * viewer, or the shared DefaultMapViewer otherwise.
 */
package com.sydato.android.app.guide.module.map;

import java.util.HashMap;
import java.util.Map;

public class MapViewerFactory {

    private static final Map<Integer, MapViewer> CUSTOM_VIEWERS = new HashMap<>();

    private static MapViewer DEFAULT_VIEWER = new DefaultMapViewer();


    public static MapViewer getViewer(int guideId) {
        return CUSTOM_VIEWERS.containsKey(guideId) ? CUSTOM_VIEWERS.get(guideId) : DEFAULT_VIEWER;
    }

    public static void removeViewer(int guideId) {
        CUSTOM_VIEWERS.remove(guideId);
    }

    /**
     * Null is refused, so getViewer never returns null for a registered guide id; registering
     * again replaces the earlier viewer.
     */
    public static void setViewer(int guideId, MapViewer viewer) {
        if (viewer == null) {
            throw new NullPointerException();
        }
        CUSTOM_VIEWERS.put(guideId, viewer);
    }
}
