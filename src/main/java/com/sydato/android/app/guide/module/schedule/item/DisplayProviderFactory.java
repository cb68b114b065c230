/*
 * Template that maps a GuideEvent to one of four providers: get first asks
 * ScheduleUtil.isStandardEvent with the hour offset, and for other events checks first day, then
 * end day, and falls back to middle day, all against the date fixed at construction.
 */
package com.sydato.android.app.guide.module.schedule.item;

import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;

import org.joda.time.LocalDate;

public abstract class DisplayProviderFactory<T extends DisplayProvider> {

    private final LocalDate currentDate;

    private final int hourOffset;

    protected DisplayProviderFactory(LocalDate currentDate, final int hourOffset) {
        this.currentDate = currentDate;
        this.hourOffset = hourOffset;
    }

    public T get(final GuideEvent event) {
        return ScheduleUtil.isStandardEvent(event, hourOffset)
                ? getStandard(event)
                : getNonStandard(event);
    }

    private T getNonStandard(final GuideEvent event) {
        // Order matters: an event whose first and end day are both currentDate is treated as its
        // first day.
        return ScheduleUtil.isFirstDay(currentDate, event)
                ? getFirstDay(event)
                : ScheduleUtil.isEndDay(currentDate, hourOffset, event)
                ? getEndDay(event)
                : getMiddleDay(event);
    }

    protected abstract T getStandard(final GuideEvent event);

    protected abstract T getFirstDay(final GuideEvent event);

    protected abstract T getMiddleDay(final GuideEvent event);

    protected abstract T getEndDay(final GuideEvent event);

}
