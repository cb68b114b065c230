/*
 * Shows an event reminder in the status bar when its alarm broadcast arrives. onReceive copies the
 * event details from the intent extras into fields, then builds a notification whose tap opens the
 * event screen for the event's guide. It posts that notification under the event's database id.
 * The two static methods cancel by that same id, and all three share one cached notification
 * manager.
 */
package com.sydato.android.guide;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.build.Build;

public class EventAlertAlarm extends BroadcastReceiver {
    /**
     * Looked up once from the first context passed in and then reused by every later call,
     * including the static cancel methods.
     */
    private static NotificationManager mNotificationManager = null;
    private String productIdentifier, eventId, eventTitle;
    private int eventDbId;

    private static NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            String ns = Context.NOTIFICATION_SERVICE;
            mNotificationManager = (NotificationManager) context.getSystemService(ns);
        }
        return mNotificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Must run first, because the title, guide and ids used below come from the extras; with
        // no extras the fields keep earlier or default values, and a missing eventDbId reads as 0.
        setExtras(intent);

        int icon = R.drawable.status_bar_icon_alert;
        if (Build.isStandalone(context) || Build.isEnterprise(context)) {
            icon = R.drawable.status_bar_icon_alert_generic;
        }

        CharSequence tickerText = context.getString(R.string.EVENT_REMINDER, eventTitle);

        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        notification.defaults |= Notification.DEFAULT_SOUND;

        CharSequence contentTitle = context.getString(R.string.REMINDER_TITLE);
        CharSequence contentText = eventTitle;

        Intent notificationIntent = new Intent(context, EventActivity.class);
        int guideId = GuideSet.get().get(productIdentifier).getGuideId();
        GuideParams guideParams = new GuideParams(guideId);
        guideParams.setAsExtras(notificationIntent);
        notificationIntent.putExtra("id", eventId);
        notificationIntent.putExtra("notificationId", eventDbId);
        // The action makes each event's intent distinct: PendingIntent matching ignores extras, so
        // with request code 0 and FLAG_UPDATE_CURRENT, reminders for events 5 and 8 would
        // otherwise share one PendingIntent, and the later extras would replace the earlier ones.
        notificationIntent.setAction(String.valueOf(eventDbId));

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Creating a channel that already exists does not add a second one, so this runs on every
        // alarm to make sure the reminders channel exists before posting.
        getNotificationManager(context).createNotificationChannel(new NotificationChannel("reminders", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
        // recoverBuilder turns the constructed notification, with its icon, ticker, time and
        // sound, into a builder so the channel and content can be set on it.
        notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("reminders")
                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

        // Posting under eventDbId replaces any earlier reminder with the same id and lets the
        // cancel methods remove it.
        getNotificationManager(context).notify(eventDbId, notification);

    }

    private void setExtras(Intent intent){
        Bundle extras = intent.getExtras();
        if (extras != null){
            eventTitle = extras.getString("eventTitle");
            productIdentifier = extras.getString("productIdentifier");
            eventId = extras.getString("id");
            eventDbId = extras.getInt("eventDbId");
        }
    }

    /**
     * The id passed in must be the eventDbId the notification was posted under, not the event's
     * string id.
     */
    public static void cancelEventNotification(Context context, int eventId) {
        getNotificationManager(context).cancel(eventId);
    }

    public static void removeEventNotificationAtBar(Context context, int eventDbId) {
        //remove notification
        getNotificationManager(context).cancel(eventDbId);
    }
}
