/*
 * Search-result section for events, built on a database cursor. Each row becomes an Item whose
 * event id is read from column 0 and whose title comes from column 1 through MapSearchDataItem. A
 * click posts an ItemClick event carrying the item for a subscriber to handle. The guide's time
 * zone is kept for turning the date columns into a subtitle.
 */
package com.sydato.android.app.guide.module.map.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.sydato.android.app.choice.CursorSectionData;
import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.event.Event;
import com.sydato.android.guide.Guide;
import com.sydato.android.xml.types.DateUtil;

import java.util.Date;
import java.util.TimeZone;

public class EventSectionData extends CursorSectionData<EventSectionData.Item> implements MultipleChoiceView.ContentData<EventSectionData.Item> {

    @Override
    public void onItemClick(final EventSectionData.Item item) {
        new ItemClick(item).post();
    }

    @Override
    public EventSectionData.Item cursorToItem(final Cursor c) {
        return new Item(c);
    }

    /**
     * Inner (non-static) class so it can use the section's guideTimeZone.
     */
    public class Item extends MapSearchDataItem {

        public final int eventId;

        /**
         * The constructor sets this to null, so hasSubtitle returns false and no subtitle is
         * shown.
         */
        public final String dateString;

        @Override
        public String getSubtitle() {
            return dateString;
        }

        @Override
        public boolean hasSubtitle() {
            return dateString != null;
        }

        /**
         * The event id is read at construction, so it reflects the row the cursor is on at that
         * moment.
         */
        protected Item(final Cursor c) {
            super(c);
            eventId = c.getInt(0);
            dateString = null;
        }

        /**
         * Reads start and end from columns 2 and 3. Empty or null columns count as absent. With a
         * start only it gives one date-time, with both a range, and without a start it returns
         * null even if an end exists.
         */
        private String cursorToDateString(final Cursor c) {
            final String startTime = c.getString(2);
            final String endTime = c.getString(3);

            Date start = TextUtils.isEmpty(startTime) ? null : getGuideDate(startTime);
            Date end = TextUtils.isEmpty(endTime) ? null : getGuideDate(endTime);

            String result = null;

            if (start != null) {
                if (end == null) {
                    result = DateUtil.getDateTimeString(start, guideTimeZone);
                } else {
                    result = DateUtil.getDateTimeRangeString(start, end, guideTimeZone, false);
                }
            }

            return result;
        }

        private Date getGuideDate(String sqliteDate) {
            // Parses the ISO 8601 text in the guide's time zone, not the device's.
            return DateUtil.iso8601ToDate(sqliteDate, guideTimeZone);
        }

    }

    public static class ItemClick extends Event {

        public final Item item;

        public ItemClick(final Item item) {
            this.item = item;
        }

    }

    @SuppressWarnings("UnusedDeclaration")
    public EventSectionData(Cursor c, final Guide guide) {
        super(c);
        // Taken from the guide summary when the section is built. Later changes to the guide are
        // not seen.
        guideTimeZone = guide.getSummary().timeZone;
    }

    private final TimeZone guideTimeZone;

}
