/*
 * Model for a point of interest that also serves the guide's general-info page when details is
 * null. In that case the rating id and type switch to the guide's id and "guide", and the location
 * becomes a single venue pin. Added state goes through TaskDaoWrapper: add, remove and isAdded
 * each open a wrapper and close it after one call.
 */
package com.sydato.android.app.guide.module.details.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.TaskDaoWrapper;
import com.sydato.android.app.guide.module.details.viewmodel.Location;
import com.sydato.android.app.guide.module.map.pin.Pin;
import com.sydato.android.app.guide.module.map.pin.PinFactory;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiLocation;
import com.sydato.android.guide.GuidePoiLocationDao;

import java.util.ArrayList;
import java.util.List;

public class PoiModel extends DetailsModel<GuidePoi> {

    public void add(final String query) {
        final TaskDaoWrapper dao = new TaskDaoWrapper(guide, context);
        dao.addPoi(query, details);
        dao.close();
    }

    /**
     * remove and isAdded read details.getId, so they assume a real POI rather than the
     * general-info page.
     */
    public void remove() {
        final TaskDaoWrapper dao = new TaskDaoWrapper(guide, context);
        dao.removePoi(details.getId());
        dao.close();
    }

    public boolean isAdded() {
        final TaskDaoWrapper dao = new TaskDaoWrapper(guide, context);
        final boolean isAdded = dao.isPoiAdded(details.getId());
        dao.close();
        return isAdded;
    }

    public PoiModel(final GuidePoi details, final Guide guide, final Context context) {
        super(details, guide, context);
    }

    @Override
    protected long getId() {
        // Example: with details null and a guide id of 7, ratings are sent with id 7 and type
        // "guide".
        return details == null ? guide.getGuideId() : details.getId();
    }

    @Override
    protected String getType() {
        return getDetails() == null ? "guide" : "poi";
    }

    @Override
    protected Location getLocation(final DaoSession daoSession, final PinFactory pinFactory) {
        return details == null ? getGeneralInfoLocation(daoSession)
                : getPoiLocation(daoSession, pinFactory);
    }

    private Location getPoiLocation(final DaoSession daoSession, final PinFactory pinFactory) {
        // Fetches all POI-location links for this POI id.
        final List<GuidePoiLocation> poiLocations = daoSession.getGuidePoiLocationDao()
                .queryBuilder()
                .where(GuidePoiLocationDao.Properties.PoiId.eq(details.getId()))
                .list();
        final String name = getName(poiLocations);
        final List<Pin> pins = pinFactory.fromPoiLocations(poiLocations);
        return new Location(name, pins, poiLocations.isEmpty());
    }

    /**
     * The location is a single GmapVenuePin whose getLocationName supplies the name. The third
     * argument is false, so this location is never flagged as missing.
     */
    private Location getGeneralInfoLocation(final DaoSession daoSession) {
        final List<Pin> pins = new ArrayList<Pin>() {
            {
                add(new Pin.GmapVenuePin());
            }
        };
        final String name = pins.get(0).getLocationName(daoSession);
        return new Location(name, pins, false);
    }

    /**
     * Follows the same count rule as EventModel: none gives NO_LOCATION, several give
     * MULTIPLE_LOCATIONS, and one gives its location's name. A link without a location gives an
     * empty string here.
     */
    private String getName(final List<GuidePoiLocation> poiLocations) {
        String name;
        if (poiLocations.isEmpty()) {
            name = context.getString(R.string.NO_LOCATION);
        } else if (poiLocations.size() > 1) {
            name = context.getString(R.string.MULTIPLE_LOCATIONS);
        } else {
            final GuideLocation location = poiLocations.get(0).getLocation();
            if (location == null) {
                name = "";
            } else {
                name = location.getName();
            }
        }
        return name;
    }
}
