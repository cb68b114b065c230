/*
 * Holds the start and end of a calendar day as Joda local date-times, from 00:00 to 23:59. It can
 * optionally be widened by a number of hours on each side.
 */
package com.sydato.android.app.date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class LocalInterval {

    private static final LocalTime startOfDay = new LocalTime(0, 0);
    private static final LocalTime endOfDay = new LocalTime(23, 59);

    public final LocalDateTime start;
    public final LocalDateTime end;

    public LocalInterval(LocalDate date) {
        this.start = date.toLocalDateTime(startOfDay);
        this.end = date.toLocalDateTime(endOfDay);
    }

    public LocalInterval(LocalDate date, int hoursBefore, int hoursAfter) {
        // Example: hoursBefore 2 and hoursAfter 3 on date D give D-1 22:00 to D+1 02:59. The end
        // has zero seconds, so moments later in that last minute fall after it.
        this.start =date.toLocalDateTime(startOfDay).minusHours(hoursBefore);
        this.end =date.toLocalDateTime(endOfDay).plusHours(hoursAfter);
    }

}
