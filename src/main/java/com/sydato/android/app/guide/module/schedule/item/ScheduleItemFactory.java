/*
 * Turns a day's GuideEvents into sorted ScheduleItems for the schedule list. The two provider
 * factories are built from the same date and hour offset, so header and description are chosen by
 * the same day classification. fromEvent then combines their output with track colors, alarm text
 * and parsed start and end Dates. fromEvents collects the items in a TreeSet to sort them by
 * ScheduleItem.compareTo.
 */
package com.sydato.android.app.guide.module.schedule.item;

import android.content.Context;

import com.sydato.android.app.AlertDaoWrapper;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.xml.types.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public class ScheduleItemFactory {

    private final LocalDate currentDate;

    private final DateTimeZone timeZone;

    private final HeaderProvider.Factory headerProviderFactory;

    private final DescriptionProvider.Factory displayProviderFactory;

    private final Context context;

    public ScheduleItemFactory(final LocalDate currentDate,
                               final int hourOffset,
                               final DateTimeZone timeZone,
                               final Context context) {
        this.currentDate = currentDate;
        this.headerProviderFactory = new HeaderProvider.Factory(currentDate, hourOffset, context);
        this.displayProviderFactory = new DescriptionProvider.Factory(currentDate, hourOffset, context);
        this.timeZone = timeZone;
        this.context = context;
    }

    public List<ScheduleItem> fromEvents(final List<GuideEvent> events, final GuideTrackDao trackDao, final AlertDaoWrapper alertDao) {
        // A TreeSet keeps items ordered and keeps only the first of any two that compare equal,
        // i.e. same header id and same rank.
        final Set<ScheduleItem> items = new TreeSet<>();
        for (final GuideEvent event : events) {
            // Applies the zone to the event before fromEvent reads its times; a null zone is
            // passed through as is.
            event.setDates(timeZone);
            items.add(fromEvent(event, trackDao, alertDao));
        }
        // Copies into a list in the set's sorted order.
        return new ArrayList<>(items);
    }

    private ScheduleItem fromEvent(final GuideEvent event, final GuideTrackDao trackDao, final AlertDaoWrapper alertDao) {
        final long id = event.getId();
        final String title = event.getName();
        final List<Integer> trackColors = ScheduleUtil.getTrackColors(event, trackDao);
        // Provider selection uses the event; the provider then formats its local start and end for
        // currentDate.
        final Header header = headerProviderFactory.get(event).get(
                event.getLocalStartTime(),
                event.getLocalEndTime(),
                currentDate);
        final String descriptionText = displayProviderFactory.get(event).get(
                event.getLocalStartTime(),
                event.getLocalEndTime(),
                currentDate);
        final String alarmText = ScheduleUtil.getAlarmText(event, alertDao, context);
        final Interval eventInterval = event.getInterval();
        final boolean addToSchedule = event.getAllowAdd();
        Date startDate;
        // Local time strings are parsed in the configured zone, or in the device default zone when
        // none was given.
        if(timeZone != null) {
            startDate = DateUtil.iso8601ToDate(event.getLocalStartTimeString(), timeZone.toTimeZone());
        } else {
            startDate = DateUtil.iso8601ToDate(event.getLocalStartTimeString(), TimeZone.getDefault());
        }
        Date endDate;
        // Same zone choice as for the start date.
        if(timeZone != null) {
            endDate = DateUtil.iso8601ToDate(event.getLocalEndTimeString(), timeZone.toTimeZone());
        } else {
            endDate = DateUtil.iso8601ToDate(event.getLocalEndTimeString(), TimeZone.getDefault());
        }
        return new ScheduleItem(id, title, trackColors, header,
                descriptionText, alarmText, eventInterval, addToSchedule, startDate, endDate, event.getRank());
    }

}
