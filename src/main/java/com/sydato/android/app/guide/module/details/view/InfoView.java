/*
 * Binds an InfoViewModel to a strip made of two text views and a track bar. update hides
 * everything when the model has no Info. Otherwise it makes everything visible first and then lets
 * setTracks and setRange hide parts again, so the order of these calls matters. setRange picks one
 * of five text layouts from three facts: whether an end time exists, whether start and end fall on
 * the same date, and the all-day flag.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.Info;
import com.sydato.android.app.guide.module.details.viewmodel.InfoViewModel;
import com.sydato.android.app.guide.module.details.viewmodel.Track;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class InfoView implements SmartObserver<InfoViewModel>  {

    private final Context context;
    private final TextView leftText;
    private final TextView midText;
    private final TrackBar tracksBar;

    @Override
    public void update(InfoViewModel data) {
        // A null Info hides the whole strip, and no other part of the model is read.
        if(data.getInfo() == null) {
            hideAll();
        } else {
            // showAll must run before setTracks and setRange, because those may hide the track bar
            // or the left text again. The all-day layouts also never make the left text visible
            // themselves.
            showAll();

            Info info = data.getInfo();
            setTracks(info.tracks);
            setRange(info.start, info.end, info.allDay);
        }
    }


    public InfoView(View container) {
        leftText = container.findViewById(R.id.info_left);
        midText = container.findViewById(R.id.info_mid);
        tracksBar = new TrackBar(container);

        // The context comes from the left text view and is later used to resolve strings and
        // format dates.
        context = leftText.getContext();
    }

    /**
     * Compares calendar dates only and ignores the time. For example, 23:00 on one day and 01:00
     * the next count as different days, while 08:00 and 20:00 on one date count as the same day.
     */
    private static boolean isSameDay(LocalDateTime a, LocalDateTime b) {
        LocalDate aDay = a.toLocalDate();
        LocalDate bDay = b.toLocalDate();
        return aDay.isEqual(bDay);
    }

    private void hideAll() {
        leftText.setVisibility(View.GONE);
        midText.setVisibility(View.GONE);
        tracksBar.hide();
    }

    private void showAll() {
        leftText.setVisibility(View.VISIBLE);
        midText.setVisibility(View.VISIBLE);
        tracksBar.show();
    }

    private void setTracks(List<Track> tracks) {
        if(tracks.isEmpty()) {
            tracksBar.hide();
            return;
        }

        tracksBar.setTracks(tracks);
    }

    /**
     * Worked example: start 10:00 and end 12:00 on the same date, not all day, leads to
     * setSameDayRange, which puts the time range in the left text and the date in the mid text.
     * With no end, an all-day item is shown like a same-day all-day one. start must not be null,
     * since isSameDay and the formatters read it.
     */
    private void setRange(LocalDateTime start, LocalDateTime end, boolean allDay) {
        if (end == null) {
            if (allDay) {
                setAllDaySameDay(start);
            } else {
                setNoEndRange(start);
            }
        } else if (isSameDay(start, end)) {
            if (allDay) {
                setAllDaySameDay(start);
            } else {
                setSameDayRange(start, end);
            }
        } else {
            if (allDay) {
                setAllDayDifferentDay(start, end);
            } else {
                setDifferentDayRange(start, end);
            }
        }
    }

    /**
     * Mid text shows the time
     * Left text is hidden
     */
    private void setNoEndRange(LocalDateTime start) {
        leftText.setVisibility(View.GONE);
        midText.setText(ScheduleUtil.getDateTimeString(context, start, LocalDate.now()));
    }

    /**
     * Left text shows the time
     * Mid text shows the date
     */
    private void setSameDayRange(LocalDateTime start, LocalDateTime end) {
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(ScheduleUtil.getRangeString(context, start, end));
        midText.setText(ScheduleUtil.getDateString(context, start, LocalDate.now()));
    }

    /**
     * Mid text shows the date range
     * Left text is hidden
     */
    private void setDifferentDayRange(LocalDateTime start, LocalDateTime end) {
        leftText.setVisibility(View.GONE);
        midText.setText(ScheduleUtil.getRangeString(context, start, end));
    }

    /**
     * Left text shows All Day
     * Mid text shows the date
     */
    private void setAllDaySameDay(LocalDateTime start) {
        // Left text visibility is not set here; it stays visible from showAll in update.
        leftText.setText(context.getText(R.string.ALL_DAY_EVENT));
        midText.setText(ScheduleUtil.getDateString(context, start, LocalDate.now()));
    }

    /**
     * Mid text shows the date range
     * Left text shows All Day
     */
    private void setAllDayDifferentDay(LocalDateTime start, LocalDateTime end) {
        leftText.setText(context.getText(R.string.ALL_DAY_EVENT));
        midText.setText(ScheduleUtil.getDateRangeString(context, start, end));
    }
}
