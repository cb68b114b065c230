/*
 * Describes one place a guide item can be shown on a map, and how to open it. A Pin is
 * Serializable, so pin lists can travel in intent extras. Each subclass gives a map id and map
 * name, used for grouping, a location name looked up through a DaoSession, and drop, which starts
 * the screen that shows it. Interactive pins open the guide's own map viewer. GmapAppPin
 * subclasses open GmapsActivity with a poi or event id. GmapWebPin opens a Google Maps URL in
 * whatever handles ACTION_VIEW.
 */
package com.sydato.android.app.guide.module.map.pin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.map.MapParams;
import com.sydato.android.app.guide.module.map.MapViewerFactory;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GmapsActivity;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideLocation;

import java.io.Serializable;

public abstract class Pin implements Serializable {

    /**
     * All Google Maps pins share map id -1 and a fixed map name, so a chooser puts them in one
     * group.
     */
    private abstract static class GmapPin extends Pin {

        @Override
        public String getMapName(DaoSession session) {
            return "Google Maps";
        }

        @Override
        public int getMapId() {
            return -1;
        }

        protected GmapPin(int locationId) {
            super(locationId);
        }

    }

    /**
     * Starts GmapsActivity with the id as a string under the key the subclass gives ("poi" or
     * "event"), plus the guide's product identifier as "prodIdent".
     */
    private abstract static class GmapAppPin extends GmapPin {

        @Override
        public void drop(Guide guide, Context context) {
            final Intent intent = new Intent(context, GmapsActivity.class);
            intent.putExtra(getIdKey(), "" + id);
            intent.putExtra("prodIdent", guide.getProductIdentifier());
            context.startActivity(intent);
        }

        /**
         * Kept as a string so the venue pin can pass "geninfo". The poi and event pins turn it
         * back into a Long for their DAO lookups.
         */
        protected final String id;

        protected GmapAppPin(int locationId, String id) {
            super(locationId);
            this.id = id;
        }

        protected abstract String getIdKey();

    }

    /**
     * Needs no database at drop time, because coordinates and name are copied from the
     * GuideLocation when it is built.
     */
    public static class GmapWebPin extends GmapPin {

        @Override
        public void drop(Guide guide, Context context) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Util.getGmapsUrl(locationName, lat, lon)));
            context.startActivity(intent);
        }

        private final float lat, lon;
        private final String locationName;

        @Override
        public String getLocationName(DaoSession session) {
            return locationName;
        }

        public GmapWebPin(GuideLocation location) {
            // The location id is unboxed from Long and narrowed to int. Ids above
            // Integer.MAX_VALUE would wrap.
            super((int) (long) location.getId());
            this.lat = location.getLatitude();
            this.lon = location.getLongitude();
            this.locationName = location.getName();
        }
    }

    /**
     * Behaves as a poi pin with location id -1 and id "geninfo", so drop sends poi="geninfo". Its
     * name is that of the first row in the venue table.
     */
    public static class GmapVenuePin extends GmapPoiPin {

        @Override
        public String getLocationName(DaoSession session) {
            return session.getGuideVenueDao().loadAll().get(0).getName();
        }

        public GmapVenuePin() {
            super(-1, "geninfo");
        }
    }

    public static class GmapPoiPin extends GmapAppPin {

        @Override
        public String getLocationName(DaoSession session) {
            // Parses the stored id back to a number, so this works only for pins built from an int
            // poi id.
            return session.getGuidePoiDao().load(Long.valueOf(id)).getName();
        }

        @Override
        protected String getIdKey() {
            return "poi";
        }

        protected GmapPoiPin(int locationId, int poiId) {
            super(locationId, String.valueOf(poiId));
        }

        /**
         * Private string-id constructor, reachable from the GmapVenuePin subclass for its
         * non-numeric id.
         */
        private GmapPoiPin(int locationId, String poiId) {
            super(locationId, poiId);
        }

    }

    public static class GmapEventPin extends GmapAppPin {

        @Override
        public String getLocationName(DaoSession session) {
            return session.getGuideEventDao().load(Long.valueOf(id)).getName();
        }

        @Override
        protected String getIdKey() {
            return "event";
        }

        protected GmapEventPin(int locationId, int eventId) {
            super(locationId, String.valueOf(eventId));
        }

    }

    /**
     * Opens the guide's map viewer on mapId with locationId preselected. Both names come from the
     * guide's map and location tables.
     */
    public static class Interactive extends Pin {

        @Override
        public void drop(Guide guide, Context context) {
            final MapParams params = new MapParams(mapId, guide.getGuideId()).setLocationId(locationId);
            MapViewerFactory.getViewer(guide.getGuideId()).viewMap(params, context);
        }

        @Override
        public String getLocationName(DaoSession session) {
            return session.getGuideLocationDao().load((long) locationId).getName();
        }

        @Override
        public String getMapName(DaoSession session) {
            return session.getGuideMapDao().load((long) mapId).getName();
        }

        @Override
        public int getMapId() {
            return mapId;
        }

        private final int mapId;

        protected Interactive(int locationId, int mapId) {
            super(locationId);
            this.mapId = mapId;
        }

    }

    /**
     * Starts whatever screen shows this pin. Callers pass a Context able to start activities.
     */
    public abstract void drop(Guide guide, Context context);

    public abstract String getLocationName(DaoSession session);

    public abstract String getMapName(DaoSession session);

    /**
     * Grouping key for choosers: a real map id, or -1 for every Google Maps pin.
     */
    public abstract int getMapId();

    /**
     * Id of the GuideLocation this pin marks. It is -1 for the venue pin.
     */
    protected final int locationId;

    protected Pin(int locationId) {
        this.locationId = locationId;
    }

}
