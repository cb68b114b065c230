/*
 * Produces the section header for a schedule entry on one displayed day. Factory picks the
 * provider: standard and first-day events get an all-day header or a start-time header by their
 * all-day flag, middle days always get the all-day header, and end days the ending header. Items
 * with equal header ids fall in the same group, and ScheduleItem sorts by this id.
 */
package com.sydato.android.app.guide.module.schedule.item;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

abstract public class HeaderProvider implements DisplayProvider<Header> {

    public static class Factory extends DisplayProviderFactory<HeaderProvider> {

        private final Context context;

        public Factory(final LocalDate currentDate, int offset, final Context context) {
            super(currentDate, offset);
            this.context = context;
        }

        @Override
        public HeaderProvider getStandard(final GuideEvent event) {
            return event.getAllDay() ? new AllDay(context) : new Time(context);
        }

        @Override
        public HeaderProvider getFirstDay(final GuideEvent event) {
            return event.getAllDay() ? new AllDay(context) : new Time(context);
        }

        @Override
        public HeaderProvider getMiddleDay(final GuideEvent event) {
            return new AllDay(context);
        }

        @Override
        public HeaderProvider getEndDay(final GuideEvent event) {
            return new Ending(context);
        }

    }

    public static class Time extends HeaderProvider {

        private Context context;

        public Time(final Context context) {
            this.context = context;
        }

        @Override
        public Header get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            // Reads the local start as if it were UTC to get a stable number; for example
            // 1970-01-01T01:00 gives 3600000, so events starting at the same local time share an
            // id, and any start after 1970 sorts after the negative sentinels.
            final long id = start.toDateTime(DateTimeZone.UTC).getMillis();
            // Header text is the start formatted relative to currentDate.
            final String text = ScheduleUtil.getDateTimeString(context, start, currentDate);
            return new Header(id, text);
        }

    }

    public static class AllDay extends HeaderProvider {

        private final Context context;

        public AllDay(final Context context) {
            this.context = context;
        }

        @Override
        public Header get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            // Every all-day header shares id ALL_DAY, so these items form one group ahead of the
            // ending group.
            return new Header(Header.ALL_DAY, context.getString(R.string.ALL_DAY_EVENT));
        }

    }

    public static class Ending extends HeaderProvider {

        private Context context;

        public Ending(final Context context) {
            this.context = context;
        }

        @Override
        public Header get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            return new Header(Header.ENDING, context.getString(R.string.SCHEDULE_ENDING));
        }

    }

}
