/*
 * Holds static state and bus events for jumping a schedule to "now". showNowTime records a date,
 * sets a pending flag and posts ShowNowTime. A view for that date can test isNowTimePending and
 * must call onNowTimeShown to clear it. An implicit date jump is posted only once per activity
 * intent, tracked by an intent extra.
 */
package com.sydato.android.app.guide.module.schedule;

import android.app.Activity;

import org.joda.time.LocalDate;

public class Now {

    public static class ShowNowTime extends com.sydato.android.event.Event {}
    public abstract static class ShowNowDate extends com.sydato.android.event.Event {}
    public static class ShowNowDateExplicit extends ShowNowDate {}
    public static class ShowNowDateImplicit extends ShowNowDate {}

    public static class AfterEventException extends RuntimeException {}
    public static class BeforeEventException extends RuntimeException {}

    private static LocalDate nowDate = null;
    private static boolean nowTimePending = false;

    private static final String NOW_SHOWN_IMPLICIT = "NOW_SHOWN_IMPLICIT";

    public static void showNowDateImplicit(Activity activity) {
        // The extra is set before posting, so later calls on the same intent do nothing.
        if (!activity.getIntent().hasExtra(NOW_SHOWN_IMPLICIT)) {
            clearShowNowDateImplicit(activity);
            new ShowNowDateImplicit().post();
        }
    }

    public static void clearShowNowDateImplicit(Activity activity) {
        activity.getIntent().putExtra(NOW_SHOWN_IMPLICIT, true);
    }

    public static void showNowDate() {
        new ShowNowDateExplicit().post();
    }

    public static void showNowTime(LocalDate date) {
        nowDate = date;
        nowTimePending = true;
        new ShowNowTime().post();
    }

    public static boolean isNowTimePending(LocalDate date) {
        // Short-circuits, so nowDate is only read when a jump is pending for a non-null date.
        return date != null && nowTimePending && nowDate.isEqual(date);
    }

    public static void onNowTimeShown() {
        nowDate = null;
        nowTimePending = false;
    }
}
