/*
 * Schedule-specific bus events that carry the EventsForDateQuery they were posted for, so
 * listeners can ignore results for another query. LoadItemsStarted signals that a load began, and
 * ItemsLoaded carries the loaded items.
 */
package com.sydato.android.app.guide.module.schedule;

import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.app.guide.module.schedule.query.EventsForDateQuery;

import java.util.List;

public class Event extends com.sydato.android.event.Event {

    private final EventsForDateQuery query;

    public boolean matches(EventsForDateQuery query) {
        // Compares references, not equals, so only the exact query instance matches.
        return this.query == query;
    }

    public Event(EventsForDateQuery query) {
        this.query = query;
    }

    public static class LoadItemsStarted extends Event {
        public LoadItemsStarted(EventsForDateQuery query) {
            super(query);
        }
    }

    public static class ItemsLoaded extends Event {
        public final List<ScheduleItem> items;

        public ItemsLoaded(List<ScheduleItem> items, EventsForDateQuery query) {
            super(query);

            this.items = items;
        }
    }
}
