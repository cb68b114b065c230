/*
 * Loads the events listed for one schedule date, either all of them or only those the user has
 * alerts for. A raw SQL where clause, passed to guideEventDao.queryRaw, selects events that touch
 * the span from midnight of the date to hourOffset:00 on the next day. It can also limit them to
 * the given tracks through the schedule-track table, and it orders them by start time. The result
 * is then trimmed in memory: events that end before hourOffset:00 on the date are dropped, and so
 * are non-standard events starting after 23:59:59. The in-memory step removes items through
 * Iterator.remove, so it relies on the list from queryRaw allowing removal.
 */
package com.sydato.android.app.guide.module.schedule.query;

import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.date.SqlDateTimeFormatter;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;

import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class EventsForDateQuery {

    private final LocalDate date;

    /**
     * The date at hourOffset:00. Events ending before it are removed by endsBeforeOffsetStart.
     */
    private final LocalDateTime offsetStart;
    private final LocalDateTime dayEnd;
    /**
     * The bounds formatted for the SQL text. Example: the 10th with hourOffset 4 gives a start of
     * the 10th at 00:00 and an end of the 11th at 04:00.
     */
    private final String dayStartTime;
    private final String dayEndTime;
    private final long[] trackIds;
    private final int hourOffset;

    public List<GuideEvent> getAll(GuideEventDao guideEventDao) {
        String query = getQuery();
        List<GuideEvent> events = guideEventDao.queryRaw(query);
        return removeInvalid(events);
    }

    public List<GuideEvent> getAttending(GuideEventDao guideEventDao, AlertDaoWrapper alertDaoWrapper) {
        // Filters the list from getAll in place, keeping only events whose id is among those with
        // alerts.
        List<GuideEvent> events = getAll(guideEventDao);
        removeNotAttending(events, alertDaoWrapper);
        return events;
    }

    public LocalDate getDate() {
        return date;
    }

    public EventsForDateQuery(LocalDate date, int hourOffset, long... trackIds) {
        this.date = date;
        this.offsetStart = date.toLocalDateTime(new LocalTime(hourOffset, 0));
        this.dayEnd = date.toLocalDateTime(new LocalTime(23,59,59));
        this.dayStartTime = date.toLocalDateTime(new LocalTime(0, 0)).
                toString(SqlDateTimeFormatter.get());
        this.dayEndTime = date.plusDays(1).toLocalDateTime(new LocalTime(hourOffset, 0, 0)).
                toString(SqlDateTimeFormatter.get());
        this.trackIds = trackIds;
        this.hourOffset = hourOffset;
    }

    private List<GuideEvent> removeInvalid(List<GuideEvent> events) {
        Iterator<GuideEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            GuideEvent event = iterator.next();
            if (!isValid(event)) {
                iterator.remove();
            }
        }
        return events;
    }

    private List<GuideEvent> removeNotAttending(List<GuideEvent> events, AlertDaoWrapper alertDaoWrapper) {
        List<Long> eventsAttending =  alertDaoWrapper.getEventsWithAlerts();
        Iterator<GuideEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            GuideEvent event = iterator.next();
            if (!eventsAttending.contains(event.getId())) {
                iterator.remove();
            }
        }
        return events;
    }

    private String getQuery() {
        StringBuilder result = new StringBuilder("where ");
        appendBaseWhere(result);
        // An empty trackIds array adds no track condition, so events from every track are
        // returned.
        if (trackIds.length > 0) {
            appendTrackString(result);
        }
        appendOrderBy(result);
        return result.toString();
    }

    private void appendBaseWhere(StringBuilder sb) {
        sb.append("((T.endTime is not null and ");
        appendHasEndWhere(sb);
        sb.append(") or (T.endTime is null and ");
        appendNoEndWhere(sb);
        sb.append("))");
    }

    private void appendHasEndWhere(StringBuilder sb) {
        // Strict comparisons: an event ending exactly at midnight of the date, or starting exactly
        // at dayEndTime, is not selected.
        sb.append("datetime(T.endTime) > datetime('").append(dayStartTime).append("') and ");
        sb.append("datetime(T.startTime) < datetime('").append(dayEndTime).append("')");
    }

    private void appendNoEndWhere(StringBuilder sb) {
        // SQL between is inclusive, so an event with no end time that starts exactly at either
        // bound is kept.
        sb.append("datetime(T.startTime) between datetime('").append(dayStartTime);
        sb.append("') and datetime('").append(dayEndTime).append("')");
    }

    private void appendTrackString(StringBuilder sb) {
        sb.append(" and T.id in (select event_id from guidebook_event_scheduletrack where schedule_id in (");
        for (int i = 0; i < trackIds.length; i++) {
            long trackId = trackIds[i];
            // The ids are longs appended as numbers, so only digits and a minus sign enter the SQL
            // from this list.
            sb.append(trackId);
            if (i < trackIds.length - 1) sb.append(",");
        }
        sb.append("))");
    }

    private void appendOrderBy(StringBuilder sb) {
        sb.append(" order by T.startTime");
    }

    private boolean isValid(GuideEvent event) {
        // Must run before the checks below, because they read the local start and end times that
        // this call sets.
        event.setLocalDates();
        return !endsBeforeOffsetStart(event) && !isNonStandardStartsAfterMidnight(event);
    }

    private boolean endsBeforeOffsetStart(GuideEvent event) {
        // An event with no end time is never dropped by this check.
        return event.getLocalEndTime() != null && event.getLocalEndTime().
                isBefore(offsetStart);
    }

    private boolean isNonStandardStartsAfterMidnight(GuideEvent event) {
        // Standard events may run past 23:59:59 into the next morning; non-standard events
        // starting after that time belong to the next date.
        return !ScheduleUtil.isStandardEvent(event, hourOffset) &&
                event.getLocalStartTime().isAfter(dayEnd);
    }

}
