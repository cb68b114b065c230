/*
 * Turns guide locations, POIs and events into the Pin list for them, reading location, region and
 * link tables from one DaoSession. A non-Google-Maps location yields one Interactive pin per
 * distinct map whose regions reference it. A Google Maps location yields a GmapPoiPin or
 * GmapEventPin when Google Maps is available on the device, otherwise a GmapWebPin. fromPoi and
 * fromEvent load the link rows, then hand them to fromPoiLocations and fromEventLocations.
 */
package com.sydato.android.app.guide.module.map.pin;

import android.database.sqlite.SQLiteException;

import com.sydato.android.Util;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideLocationDao;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuidePoiLocationDao;
import com.sydato.android.guide.GuideRegion;
import com.sydato.android.guide.GuideRegionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PinFactory {

    /**
     * A set, so a location with three regions on maps 4, 4 and 9 gives two map ids, and so two
     * pins rather than three.
     */
    private Set<Integer> mapsWithLocation(int locationId) {
        final Set<Integer> mapIds = new HashSet<>();
        for (GuideRegion region : regionsWithLocation(locationId)) {
            mapIds.add(region.getMapId());
        }
        return mapIds;
    }

    private List<GuideRegion> regionsWithLocation(int locationId) {
        try {
            return regionDao.queryBuilder().where(GuideRegionDao.Properties.LocationId.eq(locationId)).list();
        } catch (SQLiteException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Checked once when the factory is built. Every later call uses this value.
     */
    private final boolean hasGoogleMaps;
    private final GuideRegionDao regionDao;
    private final GuideLocationDao locationDao;
    private final GuidePoiLocationDao poiLocationDao;
    private final GuideEventLocationDao eventLocationDao;

    public PinFactory(DaoSession daoSession) {
        this.locationDao = daoSession.getGuideLocationDao();
        this.regionDao = daoSession.getGuideRegionDao();
        this.poiLocationDao = daoSession.getGuidePoiLocationDao();
        this.eventLocationDao = daoSession.getGuideEventLocationDao();
        this.hasGoogleMaps = Util.hasGoogleMaps();
    }

    /**
     * Only for non-gmaps locations. An unknown id is not rejected here: it goes on to the region
     * query and gives no pins unless some region references it.
     */
    public ArrayList<Pin> fromLocation(int locationId) {
        final GuideLocation location = locationDao.load((long) locationId);
        if (null != location && "gmaps".equalsIgnoreCase(location.getLocationType())) {
            throw new RuntimeException("Use fromPoiLocation() or fromEventLocation() for gmaps location.");
        }

        ArrayList<Pin> pins = new ArrayList<>();
        addPinsAtLocation(locationId, pins);
        return pins;
    }

    public ArrayList<Pin> fromEvent(int eventId) {
        final List<GuideEventLocation> eventLocations = eventLocationDao.queryBuilder().where(
                GuideEventLocationDao.Properties.EventId.eq(eventId))
                .list();
        return fromEventLocations(eventLocations);
    }

    public ArrayList<Pin> fromPoi(int poiId) {
        final List<GuidePoiLocation> poiLocations = poiLocationDao.queryBuilder().where(
                GuidePoiLocationDao.Properties.PoiId.eq(poiId))
                .list();
        return fromPoiLocations(poiLocations);
    }

    /**
     * Link rows with no location are skipped. An empty input gives an empty list.
     */
    public ArrayList<Pin> fromEventLocations(List<GuideEventLocation> eventLocations) {
        ArrayList<Pin> pins = new ArrayList<>();
        for (GuideEventLocation eventLocation : eventLocations) {
            final GuideLocation location = eventLocation.getLocation();
            if (null != location) {
                // For gmaps locations: the app pin carries the event id, while the web fallback
                // carries only the location's coordinates and name.
                if (location.isGmaps()) {
                    if (hasGoogleMaps) {
                        pins.add(new Pin.GmapEventPin(((int) ((long) location.getId())), ((int) ((long) eventLocation.getEventId()))));
                    } else {
                        pins.add(new Pin.GmapWebPin(location));
                    }
                } else {
                    // Pins are appended, so an event placed at two locations gets the pins of both
                    // in input order.
                    addPinsAtLocation(((int) ((long) location.getId())), pins);
                }
            }
        }
        return pins;
    }

    /**
     * Same branching as fromEventLocations, except the app pin carries the poi id.
     */
    public ArrayList<Pin> fromPoiLocations(List<GuidePoiLocation> poiLocations) {
        ArrayList<Pin> pins = new ArrayList<>();
        for (GuidePoiLocation poiLocation : poiLocations) {
            final GuideLocation location = poiLocation.getLocation();
            if (null != location) {
                if (location.isGmaps()) {
                    if (hasGoogleMaps) {
                        pins.add(new Pin.GmapPoiPin(((int) ((long) location.getId())), ((int) ((long) poiLocation.getPoiId()))));
                    } else {
                        pins.add(new Pin.GmapWebPin(location));
                    }
                } else {
                    addPinsAtLocation(((int) ((long) location.getId())), pins);
                }
            }
        }
        return pins;
    }

    /**
     * Appends to pinsOut rather than returning a list, so callers can merge several locations into
     * one result.
     */
    private void addPinsAtLocation(int locationId, List<Pin> pinsOut) {
        for (int mapId : mapsWithLocation(locationId)) {
            pinsOut.add(new Pin.Interactive(locationId, mapId));
        }
    }

}
