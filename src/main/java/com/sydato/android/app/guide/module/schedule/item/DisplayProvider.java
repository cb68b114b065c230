package com.sydato.android.app.guide.module.schedule.item;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Turns an event's local start and end, plus the day on screen, into one display value, such as a
 * header or a description.
 */
public interface DisplayProvider<T> {

    /**
     * @param start the start time
     * @param end   the end time
     * @param displayDate the current date we're displaying
     * @return the value to display
     */
    T get(final LocalDateTime start, final LocalDateTime end, final LocalDate displayDate);

}
