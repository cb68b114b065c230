/*
 * Holds one event's display values for the schedule list; only the checked flag changes after
 * construction, starting false and set through CheckableItem. Timing questions are answered from
 * the Joda interval, while the Date pair carries the parsed start and end separately. Ordering is
 * by header id, then rank, which places all-day items first, then ending items, then timed items
 * by start.
 */
package com.sydato.android.app.guide.module.schedule.item;

import android.text.TextUtils;

import com.sydato.android.app.checkable.CheckableItem;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class ScheduleItem implements Comparable<ScheduleItem>, CheckableItem {

    private final long eventId;

    private final String eventTitle;

    private final List<Integer> trackColors;

    private final Header header;

    private final String descriptionText;

    private final String alarmText;

    private final Interval eventInterval;

    private final boolean canAddToSchedule;

    private final Date startDate;

    private final Date endDate;

    private final Integer rank;

    private boolean checked;

    public long getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public List<Integer> getTrackColors() {
        return trackColors;
    }

    public Header getHeader() {
        return header;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getAlarmText() {
        return alarmText;
    }

    public DateTime getStart() {
        return eventInterval.getStart();
    }

    /**
     * Joda's Interval.contains includes the start instant and excludes the end, so an event is no
     * longer current at its exact end.
     */
    public boolean isHappeningNow(final DateTime now) {
        return eventInterval.contains(now);
    }

    public boolean isHappeningLater(final DateTime now) {
        // Strictly after: an event starting exactly at now is not later.
        return eventInterval.getStart().isAfter(now);
    }

    /**
     * True for any item that got the all-day header, which includes the middle days of multi-day
     * timed events.
     */
    public boolean isAllDay() {
        return header.id == Header.ALL_DAY;
    }

    public boolean getCanAddToSchedule() {
        return canAddToSchedule;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    /**
     * False for both a null and an empty alarm text.
     */
    public boolean hasAlarm() {
        return !TextUtils.isEmpty(alarmText);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
    @Override
    public String toString() {
        return eventId + " ch: " + isChecked() + " al: " + hasAlarm() + " t: " + eventTitle;
    }

    public ScheduleItem(final long eventId,
                        final String eventTitle,
                        final List<Integer> trackColors,
                        final Header header,
                        final String descriptionText,
                        final String alarmText,
                        final Interval eventInterval,
                        final boolean canAddToSchedule,
                        final Date startDate,
                        final Date endDate,
                        final Integer rank) {
        this.eventId = eventId;
        this.eventTitle = eventTitle;
        this.trackColors = trackColors;
        this.header = header;
        this.descriptionText = descriptionText;
        this.alarmText = alarmText;
        this.eventInterval = eventInterval;
        this.canAddToSchedule = canAddToSchedule;
        this.checked = false;
        this.startDate = startDate;
        this.endDate = endDate;
        this.rank = rank;
    }

    @Override
    public int compareTo(final ScheduleItem another) {
        // Items with equal header ids are ordered by rank; otherwise ids compare ascending, e.g.
        // -2 before -1 before a start-time id. Returns 0 for equal id and rank, which a TreeSet
        // treats as a duplicate.
        return header.id == another.header.id
                ? rank.compareTo(another.rank)
                : new Long(header.id).compareTo(another.header.id);
    }

}
