/*
 * Background task that loads the schedule items for one date, either all of them or only those
 * being attended, chosen by the two factory methods. The constructor opens the guide's DAO session
 * and a second session for alerts, and builds the item factory from the date, hour offset and
 * guide time zone. onPreExecute posts LoadItemsStarted. execute runs the variant's query and
 * converts the events into ScheduleItems using the track and alert DAOs. onPostExecute posts
 * ItemsLoaded with that result, and both events carry the query.
 */
package com.sydato.android.app.guide.module.schedule;

import android.content.Context;

import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItemFactory;
import com.sydato.android.app.guide.module.schedule.query.EventsForDateQuery;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.task.Task;

import java.util.List;

import org.joda.time.LocalDate;

public abstract class LoadItems extends Task<List<ScheduleItem>> {

    protected final EventsForDateQuery query;

    private final GuideTrackDao trackDao;
    private final AlertDaoWrapper alertDao;

    private final GuideDatabase guideDb;
    private final GuidebookDatabase guidebookDb;

    private final GuideEventDao eventDao;
    private final ScheduleItemFactory scheduleItemFactory;

    /**
     * Hook each variant supplies; its raw events are what execute converts into items.
     */
    protected abstract List<GuideEvent> executeQuery(GuideEventDao eventDao, AlertDaoWrapper alertDao);

    public static LoadItems getLoadAll(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
        return new All(query, date, hourOffset, guide, context);
    }

    public static LoadItems getLoadAttending(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
        return new Attending(query, date, hourOffset, guide, context);
    }

    @Override
    protected void onPreExecute() {
        // Carries the same query as the later ItemsLoaded, so listeners can pair the two through
        // matches.
        new Event.LoadItemsStarted(query).post();
    }

    @Override
    protected List<ScheduleItem> execute() throws Cancelled {
        List<GuideEvent> events = executeQuery(eventDao, alertDao);
        return scheduleItemFactory.fromEvents(events, trackDao, alertDao);
    }

    @Override
    protected void onPostExecute() {
        // getResult() is the list returned by execute.
        new Event.ItemsLoaded(getResult(), query).post();
    }

    /**
     * Private, so only the nested All and Attending can extend it and callers must use getLoadAll
     * or getLoadAttending. All database and session setup runs here, on the constructing thread,
     * not inside execute.
     */
    private LoadItems(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
        this.query = query;

        guideDb = guide.getDatabase();
        guidebookDb = new GuidebookDatabase(context);

        DaoSession guideSession = guideDb.getSession();
        // Alerts come from a separate database with its own session, not from the guide's
        // database.
        com.sydato.android.DaoSession guidebookSession = guidebookDb.newGearsSession();

        eventDao = guideSession.getGuideEventDao();
        alertDao = new AlertDaoWrapper(guidebookSession);
        trackDao = guideSession.getGuideTrackDao();

        scheduleItemFactory = new ScheduleItemFactory(date, hourOffset, guide.getSummary().dateTimeZone, context);
    }

    private static class All extends LoadItems {
        @Override
        protected List<GuideEvent> executeQuery(GuideEventDao eventDao, AlertDaoWrapper alertDao) {
            // Returns every event the query selects, without consulting alerts.
            return query.getAll(eventDao);
        }

        private All(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
            super(query, date, hourOffset, guide, context);
        }
    }

    private static class Attending extends LoadItems {
        @Override
        protected List<GuideEvent> executeQuery(GuideEventDao eventDao, AlertDaoWrapper alertDao) {
            // Unlike All, this variant also passes the alert DAO to the query.
            return query.getAttending(eventDao, alertDao);
        }

        private Attending(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context) {
            super(query, date, hourOffset, guide, context);
        }
    }
}
