/*
 * Builds the second text line of a schedule entry for one displayed day. Factory picks one of four
 * text providers from where the event falls relative to that day and from its all-day flag. The
 * chosen provider's get then formats start, end and the display date through ScheduleUtil and
 * string resources read from the shared Context.
 */
package com.sydato.android.app.guide.module.schedule.item;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class DescriptionProvider implements DisplayProvider<String> {

    public static class Factory extends DisplayProviderFactory<DescriptionProvider> {

        private final Context context;

        public Factory(final LocalDate currentDate, int offset, final Context context) {
            super(currentDate, offset);
            this.context = context;
        }

        /**
         * Used when ScheduleUtil.isStandardEvent accepts the event: all-day events get the fixed
         * all-day label, timed ones their end date and time.
         */
        @Override
        protected DescriptionProvider getStandard(final GuideEvent event) {
            return event.getAllDay() ? new AllDay(context) : new UntilDateTime(context);
        }

        /**
         * On the first day, all-day events show only the end date, and timed ones show end date
         * and time.
         */
        @Override
        protected DescriptionProvider getFirstDay(final GuideEvent event) {
            return event.getAllDay() ? new UntilDate(context) : new UntilDateTime(context);
        }

        /**
         * Days between the first and end day show the date span whatever the all-day flag is.
         */
        @Override
        protected DescriptionProvider getMiddleDay(final GuideEvent event) {
            return new DateRange(context);
        }

        @Override
        protected DescriptionProvider getEndDay(final GuideEvent event) {
            return event.getAllDay() ? new AllDay(context) : new UntilDateTime(context);
        }

    }

    public static class AllDay extends DescriptionProvider {

        private final Context context;

        public AllDay(final Context context) {
            this.context = context;
        }

        @Override
        public String get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            return context.getString(R.string.ALL_DAY_EVENT);
        }

    }

    public static class UntilDate extends DescriptionProvider {

        private final Context context;

        public UntilDate(final Context context) {
            this.context = context;
        }

        @Override
        public String get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            // Null when there is no end; otherwise the end date, formatted relative to
            // currentDate, fills the EVENT_UNTIL string.
            return end == null ? null : context.getString(R.string.EVENT_UNTIL, ScheduleUtil.getDateString(context, end, currentDate));
        }

    }

    public static class UntilDateTime extends DescriptionProvider {

        private final Context context;

        public UntilDateTime(final Context context) {
            this.context = context;
        }

        @Override
        public String get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            // Same as UntilDate but formats end with ScheduleUtil.getDateTimeString, so the time
            // of day is included.
            return end == null ? null : context.getString(R.string.EVENT_UNTIL, ScheduleUtil.getDateTimeString(context, end, currentDate));
        }

    }

    public static class DateRange extends DescriptionProvider {

        private final Context context;

        public DateRange(final Context context) {
            this.context = context;
        }

        @Override
        public String get(final LocalDateTime start, final LocalDateTime end, final LocalDate currentDate) {
            // Joins the start and end dates with a spaced hyphen, each formatted relative to
            // currentDate.
            return ScheduleUtil.getDateString(context, start, currentDate) + " - " + ScheduleUtil.getDateString(context, end, currentDate);
        }

    }

}
