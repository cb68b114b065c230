/*
 * Builds a reminder context menu whose choices depend on how far ahead an event starts, and maps
 * the chosen item back to a lead time in minutes. The overloads taking a schedule item list or a
 * guide event each turn their input into a signed count of seconds until the start. They then hand
 * that count to the overload taking it, which adds a "none" entry, a set of lead times picked by
 * range, and a cancel entry. getAlertValue reads the picked item's id, so the ids added here and
 * its switch cases must stay in step.
 */
package com.sydato.android.app.guide.module.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;
import com.sydato.android.guide.GuideEvent;

import java.util.Calendar;
import java.util.List;

public class ContextMenuMethods { 
	/**
	 * Item ids passed to menu.add and matched in getAlertValue's switch; the values must stay
	 * distinct or that switch will not compile.
	 */
	protected static final int CONTEXT_MENU_TEN = 0;
	protected static final int CONTEXT_MENU_FIFTEEN = 1;
	protected static final int CONTEXT_MENU_THIRTY = 2;
	protected static final int CONTEXT_MENU_SIXTY= 3;
	protected static final int CONTEXT_MENU_DAY = 4;
	protected static final int CONTEXT_MENU_DAYS = 5;
	protected static final int CONTEXT_MENU_WEEK = 6;
	protected static final int CONTEXT_MENU_WEEKS = 7;
	protected static final int CONTEXT_MENU_NONE = 8;
	protected static final int CONTEXT_MENU_CANCEL = 9;

	public static void addContextMenuItems(Context context, ContextMenu menu, List<ScheduleItem> eventList) {
	   // Only the first item's start date is measured. An empty list yields a menu holding just
	   // the cancel entry, with no header and no reminder choices.
	   if (eventList.size() > 0 ) {
		   Calendar todaysDate = Calendar.getInstance();
		   // The millisecond difference is divided by 1000 and truncated toward zero; for example,
		   // a start 90 minutes ahead gives 5,400,000 ms, which is 5400 s. A start in the past
		   // gives a negative value, which lands in the shortest range below.
		   long dateSeconds_delta = (eventList.get(0).getStartDate().getTime() - todaysDate.getTime().getTime())/1000;
			
		   addContextMenuItems(context, menu, dateSeconds_delta);
	   }
	   else {
		   menu.add(0, CONTEXT_MENU_CANCEL, 0, context.getString(R.string.CANCEL));
	   }
	   
	}
	
	public static void addContextMenuItems(Context context, ContextMenu menu, GuideEvent event) {
		Calendar todaysDate = Calendar.getInstance();
		// Same conversion as the list overload, using the start of the event's interval in epoch
		// milliseconds.
		long dateSeconds_delta = (event.getInterval().getStart().getMillis() - todaysDate.getTime().getTime())/1000;
		addContextMenuItems(context, menu, dateSeconds_delta);
	}
	
	/**
	 * Picks the lead times from the delta in seconds. Up to 86400 (one day) gives 10, 15 and 30
	 * minutes and 1 hour. Up to 604800 (seven days) adds 1 day, and up to 1209600 (fourteen days)
	 * also adds 1 week. Anything further drops the minute choices and offers 1 hour, 1 day, 1 week
	 * and 2 weeks. For example, 200000 s (about 2.3 days) takes the second range.
	 */
	public static void addContextMenuItems(Context context, ContextMenu menu, long dateSeconds_delta) {
		Resources res = context.getResources();

        menu.setHeaderTitle(context.getString(R.string.EVENT_MAKE_REMINDER_TITLE));


        menu.add(0, CONTEXT_MENU_NONE, 0, context.getString(R.string.EVENT_REMINDER_NONE));
		
	    if (dateSeconds_delta <= 86400) { // (less than or equal to 24 hours)
	    	// getQuantityString's second argument picks the plural form and the third fills the
	    	// number placeholder, so both are the same value.
	    	menu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
	    	menu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
	    	menu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));
	    	menu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
	    }
	    else if (dateSeconds_delta <= 604800) { // (less than or equal to 1 week)
	    	menu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
	    	menu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
	    	menu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));

            menu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
			menu.add(0, CONTEXT_MENU_DAY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1));
	    }
		else if (dateSeconds_delta <= 1209600) { // (less than or equal to 2 weeks)
			menu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10));
			menu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15));
			menu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30));

            menu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
			menu.add(0, CONTEXT_MENU_DAY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1));
			menu.add(0, CONTEXT_MENU_WEEK, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1));
		}
		else  {
            menu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
			menu.add(0, CONTEXT_MENU_DAY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1));
			menu.add(0, CONTEXT_MENU_WEEK, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1));
			menu.add(0, CONTEXT_MENU_WEEKS, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 2, 2));
		}

		// Cancel is added last in every range; getAlertValue maps it to -1.
		menu.add(0, CONTEXT_MENU_CANCEL, 0, context.getString(R.string.CANCEL));
	}
	
	/**
	 * Returns minutes before the event: 10, 15, 30, 60, 1440, 2880, 10080 or 20160. The "none"
	 * entry and any unknown id both give 0, while cancel gives -1, so cancel stays distinct from
	 * "no reminder".
	 */
	public static int getAlertValue(MenuItem anItem) {
		int alertTime;
		
		switch (anItem.getItemId()) {
		case CONTEXT_MENU_TEN: 
			alertTime = 10;
			break;
		case CONTEXT_MENU_FIFTEEN:
			alertTime = 15;
			break;
		case CONTEXT_MENU_THIRTY:
			alertTime = 30;
			break;
		case CONTEXT_MENU_SIXTY:
			alertTime = 60;
			break;
		case CONTEXT_MENU_DAY:
			alertTime = 24*60; //1 day
			break;
		case CONTEXT_MENU_DAYS:
			alertTime = 2*24*60; // 2 days
			break;
		case CONTEXT_MENU_WEEK:
			alertTime = 7*24*60; //1 week
			break;
		case CONTEXT_MENU_WEEKS:
			alertTime = 2*7*24*60; //2 weeks
			break;
		case CONTEXT_MENU_NONE:
			alertTime = 0;
			break;
		case CONTEXT_MENU_CANCEL:
			alertTime = -1;
			break;
		default:
			alertTime = 0;
			break;
		}

		return alertTime;
	}
	
}
