/*
 * Rebuilds AlarmManager reminders from the stored alerts table when a broadcast arrives. It reads
 * every alert row, parses the event start, subtracts the lead time, and sets an alarm only if the
 * result is still in the future. It uses the same intent extras and row-id request codes as the
 * alarms set in MysSyncActivity.
 */
package com.sydato.android.guide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OnBootAlarmSetup extends BroadcastReceiver{
	private MyAlertsDBAdapter myAlerts;
	/**
	 * The pattern reads a single-digit or two-digit month and day, with kk giving hours 1–24. The
	 * trailing 'Z' is a quoted literal, so times are parsed in the device's default zone.
	 */
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy'-'M'-'d'T'kk:mm:ss'Z'");
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Guidebook","Booted");
		myAlerts = new MyAlertsDBAdapter(context);
		Cursor myAlertsCursor = null;
		try {
			myAlerts.open();
			myAlertsCursor = myAlerts.getAllAlerts();
			Log.d("Guidebook","No Exception!!!!");
		} catch (SQLException e) {
			Log.e("Guidebook", "Error opening databases" + e);
			Log.e("OnBootAlarmSetup", "Error opening databases" + e);
		}
		myAlerts.close();

		// Returns without scheduling anything when the query failed or produced no rows.
		if(myAlertsCursor == null || !myAlertsCursor.moveToFirst() || myAlertsCursor.getCount() <= 0) {
			if( myAlertsCursor != null)
				myAlertsCursor.close();
			return;
		}

		// The current time is taken once, so every row is compared against the same moment.
		Calendar now = Calendar.getInstance();
		
		
		int rowIdCol = myAlertsCursor.getColumnIndex("_id");
		int prodIdCol = myAlertsCursor.getColumnIndex("prodident");
		int eventIdCol = myAlertsCursor.getColumnIndex("eventid");
		int eventTitleCol = myAlertsCursor.getColumnIndex("eventtitle");
		int eventTimeCol = myAlertsCursor.getColumnIndex("eventstart");
		int minutesPriorCol = myAlertsCursor.getColumnIndex("alerttime");
		Log.d("Guidebook","OnBootAlarmSetup -- The prodIdCol is: " + prodIdCol);
		
		try {
			do
			{
				Intent alarmIntent = new Intent(context, EventAlertAlarm.class);
				alarmIntent.putExtra("eventTitle",myAlertsCursor.getString(eventTitleCol));
				alarmIntent.putExtra("productIdentifier", myAlertsCursor.getString(prodIdCol));
				alarmIntent.putExtra("eventDbId", myAlertsCursor.getInt(rowIdCol));
				alarmIntent.putExtra("id",myAlertsCursor.getString(eventIdCol));
				
				// The row id is the request code, matching the scheme MysSyncActivity uses, so a
				// later cancel can find this alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, myAlertsCursor.getInt(rowIdCol), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
				Calendar cal = Calendar.getInstance();
				Date alertDate = null;
				try {
					alertDate = dateformat.parse(myAlertsCursor.getString(eventTimeCol));
				} catch (ParseException pe) {
					Log.e("Guidebook", "OnBootAlarmSetup -- Error parsing date trying to set alarm" + pe);
					// Inside a do-while, continue jumps to the moveToNext condition, so an
					// unparseable row is skipped and the loop goes on.
					continue;
				}
				
				cal.setTime(alertDate);
				// A lead time of 60 subtracts one hour, and any other value subtracts that many
				// minutes. For example, an event at 10:00 with 15 gives 09:45.
				if (myAlertsCursor.getInt(minutesPriorCol) != 60)
					cal.add(Calendar.MINUTE,-myAlertsCursor.getInt(minutesPriorCol));
				else
					cal.add(Calendar.HOUR_OF_DAY,-1);
					
					// Alerts whose time has already passed are skipped rather than firing at once.
					if (cal.getTimeInMillis() >= now.getTimeInMillis()) {
						AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                        Log.d("Guidebook", "OnBootAlarmSetup -- Re adding alarm for: " + myAlertsCursor.getString(eventTitleCol));
					} else {
						Log.d("Guidebook", "OnBootAlarmSetup -- Not adding alarm for since its in the past: " + myAlertsCursor.getString(eventTitleCol));
					}
			} while(myAlertsCursor.moveToNext());
		} catch (IllegalStateException e) {
			Log.e("Guidebook", "Failed to load alarms: " + e);
		} finally {
			// The cursor is closed on every path, including an IllegalStateException raised while
			// reading rows.
			myAlertsCursor.close();
		}
	}
}
