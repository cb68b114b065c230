package com.sydato.android.app.guide.module.details.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.guide.module.details.viewmodel.Location;
import com.sydato.android.app.guide.module.details.viewmodel.Track;
import com.sydato.android.app.guide.module.map.pin.Pin;
import com.sydato.android.app.guide.module.map.pin.PinFactory;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideTrack;

import java.util.ArrayList;
import java.util.List;

public class EventModel extends DetailsModel<GuideEvent> {

    public void remove() {
        final GuidebookDatabase db = new GuidebookDatabase(context);
        final AlertDaoWrapper dao = new AlertDaoWrapper(db.newGearsSession());
        dao.deleteEvent(details.getId());
    }

    public boolean isAdded() {
        final GuidebookDatabase db = new GuidebookDatabase(context);
        final AlertDaoWrapper dao = new AlertDaoWrapper(db.newGearsSession());
        // True when one or more alerts exist; an event with two alerts still counts as added.
        return dao.getAlertsForEvent(details.getId()).size() > 0;
    }

    /**
     * Maps each GuideTrack that ScheduleUtil links to the event into a Track, keeping
     * ScheduleUtil's order; an event with no tracks yields an empty list.
     */
    private List<Track> getTracks(final DaoSession daoSession) {
        final List<GuideTrack> guideTracks = ScheduleUtil.getTracks(details, daoSession.getGuideTrackDao());
        final List<Track> tracks = new ArrayList<>();
        for (final GuideTrack guideTrack : guideTracks) {
            final Track track = new Track();
            track.setName(guideTrack.getName());
            track.setGbUri(makeGbUri(guideTrack));
            final Integer color = ScheduleUtil.getColor(guideTrack);
            // A null color leaves the Track's default color as it is.
            if (color != null) {
                track.setColor(color);
            }
            tracks.add(track);
        }
        return tracks;
    }

    public List<Track> getTracks() {
        final GuideDatabase db = guide.getDatabase();
        final DaoSession session = db.getSession();
        return getTracks(session);
    }

    private static String makeGbUri(final GuideTrack track) {
        return String.format("gb://guide/%d/schedule/?track=%d", track.getGuideId(),
                track.getId());
    }

    public EventModel(final GuideEvent details, final Guide guide, final Context context) {
        super(details, guide, context);
        // Runs once here so the event's local date fields are set before SyncInfo reads
        // getLocalStartTime and getLocalEndTime.
        details.setLocalDates();
    }

    @Override
    protected long getId() {
        return details.getId();
    }

    @Override
    protected String getType() {
        return "event";
    }

    @Override
    protected Location getLocation(final DaoSession daoSession, final PinFactory pinFactory) {

        // Fetches all event-location links for this event id.
        final List<GuideEventLocation> eventLocations = daoSession.getGuideEventLocationDao()
                .queryBuilder().where(GuideEventLocationDao.Properties.EventId.eq(details.getId()))
                .list();

        final String name = getName(eventLocations);

        final List<Pin> pins = pinFactory.fromEventLocations(eventLocations);

        // The third argument is true only when the event has no location links.
        return new Location(name, pins, eventLocations.isEmpty());
    }

    /**
     * Zero links give NO_LOCATION, and two or more give MULTIPLE_LOCATIONS. Exactly one link gives
     * that location's name, or NO_LOCATION if the link has no location attached.
     */
    private String getName(final List<GuideEventLocation> eventLocations) {
        String name;
        if (eventLocations.isEmpty()) {
            name = context.getString(R.string.NO_LOCATION);
        } else if (eventLocations.size() > 1) {
            name = context.getString(R.string.MULTIPLE_LOCATIONS);
        } else {
            final GuideLocation location = eventLocations.get(0).getLocation();
            if (location == null) {
                name = context.getString(R.string.NO_LOCATION);
            } else {
                name = location.getName();
            }
        }
        return name;
    }
}
