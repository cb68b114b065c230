/*
 * Combines two greenDAO tables, one of Alert rows and one of MysAlert rows, behind operations
 * keyed by event id. Both entity types are used as EventAlert, so callers get one mixed list
 * without knowing which table a row came from. Each method runs the same filter against both DAOs.
 * The numeric id is turned into text with String.valueOf and compared with the EventIdString
 * column, so event 42 matches rows storing "42".
 */
package com.sydato.android.app;

import com.sydato.android.Alert;
import com.sydato.android.AlertDao;
import com.sydato.android.DaoSession;
import com.sydato.android.MysAlert;
import com.sydato.android.MysAlertDao;
import com.sydato.android.app.alerts.EventAlert;

import java.util.ArrayList;
import java.util.List;

public class AlertDaoWrapper {

    public final AlertDao alertDao;
    public final MysAlertDao mysAlertDao;

    /**
     * Returns the Alert rows first, then the MysAlert rows; an event with no alerts gives an empty
     * list.
     */
    public List<EventAlert> getAlertsForEvent(long eventId) {
        List<Alert> alertsList = alertDao.queryBuilder()
            .where(AlertDao.Properties.EventIdString.eq(String.valueOf(eventId)))
            .list();

        List<MysAlert> mysAlertsList = mysAlertDao.queryBuilder()
            .where(MysAlertDao.Properties.EventIdString.eq(String.valueOf(eventId)))
            .list();

        List<EventAlert> eventAlertList = new ArrayList<>();
        eventAlertList.addAll(alertsList);
        eventAlertList.addAll(mysAlertsList);

        return eventAlertList;
    }

    /**
     * Lists the event id of every row in both tables, so an event with three alerts appears three
     * times. Long.valueOf throws NumberFormatException if a stored id string is not a number.
     */
    public List<Long> getEventsWithAlerts() {
        List<Alert> allAlertsList = alertDao.loadAll();
        List<MysAlert> allMysAlertsList = mysAlertDao.loadAll();

        List<Long> eventsWithAlerts = new ArrayList<>();

        for (EventAlert alert : allAlertsList) {
            eventsWithAlerts.add(Long.valueOf(alert.getEventIdString()));
        }

        for (EventAlert alert : allMysAlertsList) {
            eventsWithAlerts.add(Long.valueOf(alert.getEventIdString()));
        }

        return eventsWithAlerts;
    }

    /**
     * Removes the event's rows from both tables with a bulk delete in the database, without
     * detaching entities the session has already loaded.
     */
    public void deleteEvent(long eventId) {
        alertDao.queryBuilder()
            .where(AlertDao.Properties.EventIdString.eq(String.valueOf(eventId)))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();

        mysAlertDao.queryBuilder()
            .where(MysAlertDao.Properties.EventIdString.eq(String.valueOf(eventId)))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }

    public AlertDaoWrapper(DaoSession daoSession) {
        this.alertDao = daoSession.getAlertDao();
        this.mysAlertDao = daoSession.getMysAlertDao();
    }
}
