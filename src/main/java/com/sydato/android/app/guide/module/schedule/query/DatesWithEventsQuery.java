/*
 * Finds the calendar dates on which guide events fall, either for all events or only for events
 * the user has alerts for, limited to the given track ids. Each event from the DAO is first
 * filtered by track. It is then walked day by day from a computed start date to an end date, and a
 * day is kept when the event's time span overlaps that day's window shifted by hourOffset hours.
 * The TreeSet keeps the result sorted by date and stores a day only once when several events share
 * it.
 */
package com.sydato.android.app.guide.module.schedule.query;

import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DatesWithEventsQuery {

    /**
     * Number of hours each day's window is pushed forward, so events running past midnight can
     * still count toward the previous date.
     */
    private final int hourOffset;

    private final long[] trackIds;

    public Set<LocalDate> getAll(GuideEventDao guideEventDao) {
        Set<LocalDate> dates = new TreeSet<>();
        for (GuideEvent eventInfo : guideEventDao.loadAll()) {
            if (matchesTracks(eventInfo)) {
                addDates(eventInfo, dates);
            }
        }
        return dates;
    }

    public Set<LocalDate> getAttending(GuideEventDao guideEventDao, AlertDaoWrapper alertDaoWrapper) {
        // List.contains is linear, so each event costs a scan of the alerted ids.
        List<Long> eventsAttending =  alertDaoWrapper.getEventsWithAlerts();
        Set<LocalDate> dates = new TreeSet<>();
        for (GuideEvent eventInfo : guideEventDao.loadAll()) {
            if (matchesTracks(eventInfo) && eventsAttending.contains(eventInfo.getId())) {
                addDates(eventInfo, dates);
            }
        }
        return dates;
    }

    public DatesWithEventsQuery(int hourOffset, long[] trackIds) {
        this.hourOffset = hourOffset;
        this.trackIds = trackIds;
    }

    private boolean matchesTracks(GuideEvent eventInfo) {
        return ScheduleUtil.matchesTracks(eventInfo, trackIds);
    }

    private void addDates(GuideEvent eventInfo, Set<LocalDate> dates) {

        // Must run before the range getters because getDateEvent calls setLocalDates, which fills
        // in the local start and end times they read.
        DateEvent dateEvent = getDateEvent(eventInfo);
        LocalDate startDate = getDateRangeStart(eventInfo);
        LocalDate endDate = getDateRangeEnd(eventInfo);

        // Inclusive on both ends. If endDate is before startDate, no day is added.
        for (LocalDate date = startDate; date.compareTo(endDate) <= 0; date = date.plusDays(1)) {
            if (dateEvent.isOnDate(date)) {
                dates.add(date);
            }
        }
    }

    private DateEvent getDateEvent(GuideEvent eventInfo) {
        eventInfo.setLocalDates();
        // Standard events get a window shifted at both ends. Other events keep an end at 23:59:59
        // of the same date, so they never spill into the next morning.
        return ScheduleUtil.isStandardEvent(eventInfo, hourOffset) ?
                new DateEvent(hourOffset, hourOffset, eventInfo) : new DateEvent(hourOffset, 0, eventInfo);
    }

    private LocalDate getDateRangeStart(GuideEvent eventInfo) {
        // Example: start on the 10th at 02:00 with hourOffset 4 gives the 9th at 22:00, so the
        // range starts on the 9th.
        return eventInfo.getLocalStartTime().minusHours(hourOffset).toLocalDate();
    }

    private LocalDate getDateRangeEnd(GuideEvent eventInfo) {
        LocalDate date;
        if (eventInfo.getLocalEndTime() != null) {
            date = eventInfo.getLocalEndTime().toLocalDate();
        } else {
            LocalDateTime startTime = eventInfo.getLocalStartTime();
            // With no end time, a start before hourOffset:00 belongs to the previous date.
            // Example: hourOffset 4 and a start on the 10th at 01:30 give the 9th.
            date = (startTime.toLocalTime().isBefore(new LocalTime(hourOffset, 0))) ?
                    startTime.minusDays(1).toLocalDate() : startTime.toLocalDate();
        }
        return date;
    }

    private class DateEvent {

        private final int startOffset;
        private final int endOffset;
        private final LocalDateTime eventStart;
        private final LocalDateTime eventEnd;

        private boolean isOnDate(LocalDate date) {
            // Example: the 10th with both offsets 4 gives a window from the 10th at 04:00 to the
            // 11th at 03:59:59.
            LocalDateTime dayStart = date.toLocalDateTime(START_OF_DAY).plusHours(startOffset);
            LocalDateTime dayEnd = date.toLocalDateTime(END_OF_DAY).plusHours(endOffset);
            // Strict overlap test: an event that ends exactly at dayStart does not count for that
            // date.
            return eventEnd.isAfter(dayStart) && eventStart.isBefore(dayEnd);
        }

        private DateEvent(int startOffset, int endOffset, GuideEvent eventInfo) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.eventStart = eventInfo.getLocalStartTime();
            // An event with no end time is treated as lasting until 23:59:59 on its start day.
            this.eventEnd = eventInfo.getLocalEndTime() == null ?
                    eventInfo.getLocalStartTime().withFields(END_OF_DAY) : eventInfo.getLocalEndTime();
        }
    }

    private static final LocalTime END_OF_DAY = new LocalTime(23,59,59);

    private static final LocalTime START_OF_DAY = new LocalTime(0,0,0);

}
