/*
 * Immutable value that holds an info section's start and end times, its tracks and an all-day
 * flag. allDay is a boxed Boolean and may be null.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import java.util.List;

import org.joda.time.LocalDateTime;

public class Info {
    public final LocalDateTime start;
    public final LocalDateTime end;
    public final List<Track> tracks;
    public final Boolean allDay;

    public Info(LocalDateTime start, LocalDateTime end, List<Track> tracks, Boolean allDay) {
        this.start = start;
        this.end = end;
        this.tracks = tracks;
        this.allDay = allDay;
    }
}
