package com.sydato.android.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.sydato.android.xml.types.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads and writes alert rows in the myalerts table through mdb. Every lookup, update and delete
 * is keyed by product identifier plus event id.
 */
public class MyAlertsDBAdapter extends AbstractDBAdapter {

    public static class AlertRecord {
        public String productId;
        public String eventId;
        public int    alertValue;

        /**
         * Package-private, so only this package builds records; MyAlertsDBAdapter_mys reuses it.
         */
        AlertRecord (String productId, String eventId, int alertValue) {
            this.productId = productId;
            this.eventId = eventId;
            this.alertValue = alertValue;
        }
    }

    public static final String KEY_PRODIDENT = "prodident";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_EVENTID = "eventId";
    public static final String KEY_EVENTTITLE = "eventtitle";
    public static final String KEY_EVENTSTART = "eventstart";
    public static final String KEY_EVENTEND = "eventend";
    public static final String KEY_ALERTTIME = "alerttime";

    private static final String DATABASE_TABLE = "myalerts";

    /**
     * Constructor
     *
     * @param ctx context
     */
    public MyAlertsDBAdapter(Context ctx) {
        super (ctx);
    }

    /**
     * Create a new alert. If the alert is successfully created return the new
     * rowId for that alert, otherwise return a -1 to indicate failure.
     */

    public long createAlert(String prodIdent, String eventId,
            String title, Date startTime, Date endTime, int alertTime) {
        String startDateString = DateUtil.dateToIso8601String(startTime);
        // The end time is optional. When it is null, eventend is stored as SQL NULL, which the
        // range test in getDaysReminders never matches.
        String endDateString = null;
        if (endTime != null)
            endDateString = DateUtil.dateToIso8601String(endTime);

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PRODIDENT, prodIdent);
        initialValues.put(KEY_EVENTID, eventId);
        initialValues.put(KEY_EVENTTITLE, title);
        initialValues.put(KEY_EVENTSTART, startDateString);
        initialValues.put(KEY_EVENTEND, endDateString);
        initialValues.put(KEY_ALERTTIME, alertTime);

        return mdb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the alert with the given aProdIdent, eventId
     *
     * @param aProdIdent product identifier to identify the alert row
     *
     * @param eventId identifier of event whose alert is deleted
     *
     * @return number of rows deleted
     */
    public int deleteAlert(String aProdIdent, String eventId) {

        // String.valueOf turns a null argument into the text "null", so a null id matches rows
        // holding that text, never SQL NULL rows.
        return mdb.delete(DATABASE_TABLE, KEY_PRODIDENT + "=? AND " + KEY_EVENTID + "=?",
                new String[]{String.valueOf(aProdIdent), String.valueOf(eventId)});
    }

    /**
     * Delete all alerts associated with aProdIdent
     *
     * @param aProdIdent product identifier
     *
     * @return number of rows deleted
     */
    public int deleteEventsAlerts(String aProdIdent) {
        return mdb.delete(DATABASE_TABLE, KEY_PRODIDENT + "=?",
                new String[]{String.valueOf(aProdIdent)});
    }

    /**
     * Takes preformatted strings, unlike createAlert, and rewrites only start and end; alerttime
     * is left unchanged. Returns the number of rows updated.
     */
    public int updateAlertTime(String prodIdent, String eventId, String eventStart, String eventEnd) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_EVENTSTART, eventStart);
        cv.put(KEY_EVENTEND, eventEnd);

        return mdb.update(DATABASE_TABLE, cv, KEY_PRODIDENT + "=? AND " + KEY_EVENTID + "=?",
                new String[]{String.valueOf(prodIdent), String.valueOf(eventId)});
    }

    /**
     * Return a Cursor over the list of all alerts in the database
     *
     * @return Cursor over all alerts
     * @throws SQLException if the query returns nothing
     */
    public Cursor getAllAlerts() throws SQLException {

        Cursor mCursor = mdb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
                KEY_PRODIDENT, KEY_EVENTID, KEY_EVENTSTART, KEY_EVENTTITLE, KEY_ALERTTIME},
                null, null, null, null, null, null);
        if (mCursor == null) {
            throw new SQLException("Nothing found at all: null returned");
        }
        // An empty table throws instead of giving an empty cursor, so callers must catch
        // SQLException. On success the cursor already sits on the first row.
        if ((!mCursor.moveToFirst()) || (mCursor.getCount() == 0)) {
            throw new SQLException("Problem with all events query");
        }
        return mCursor;
    }

    /**
     * Return a Cursor over the list of all alerts of a product
     *
     * @param aProdIdent product identifier
     * 
     * @return Cursor over the product's alerts
     * @throws SQLException if the query returns nothing
     */
    public Cursor getAllMyAlerts(String aProdIdent) throws SQLException {
    Cursor mCursor = mdb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
                    KEY_PRODIDENT, KEY_EVENTID + " as eventId", KEY_EVENTTITLE, KEY_EVENTSTART + " as eventstart"},
                             KEY_PRODIDENT + "=?", new String[]{String.valueOf(aProdIdent)}, null, null, null, null);
        if (mCursor == null) {
            throw new SQLException("Nothing found at all: null returned");
        }

        // Same contract as getAllAlerts: a product with no alerts throws SQLException.
        if ((!mCursor.moveToFirst()) || (mCursor.getCount() == 0)) {
            throw new SQLException("Problem with all events query for: " + aProdIdent); 
        }
        return mCursor;
    }
    
    public Cursor getMyAlert(String prodIdent, String eventId) throws SQLException { 
        final String[] columns = new String[] { KEY_ROWID, KEY_PRODIDENT, KEY_EVENTID,
                KEY_ALERTTIME};
        Cursor mCursor = mdb.query(DATABASE_TABLE, columns, 
                KEY_PRODIDENT + "=? AND " + KEY_EVENTID + "=?",
                new String[]{String.valueOf(prodIdent), String.valueOf(eventId)}, null, null, null);
        
        if (mCursor != null) { 
            // A missing alert gives an empty cursor, not null or an exception. Callers check
            // getCount before reading and close the cursor.
            mCursor.moveToFirst();
        }
        return mCursor; 
    }

    public ArrayList<AlertRecord> getAlertsForProduct (String prodIdent) {
        ArrayList<AlertRecord> result = new ArrayList<AlertRecord>();
        Cursor cur = mdb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_EVENTID, KEY_ALERTTIME},
                                KEY_PRODIDENT + "=?", new String[]{String.valueOf(prodIdent)}, null, null, null);
        if (cur == null) {
            Log.e("Guidebook", "Unable to open cursor to alert database!");
        }
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cur.moveToFirst();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            // Column 1 is eventId and column 2 is alerttime; _id at index 0 is not read.
            AlertRecord ar = new AlertRecord(prodIdent, cur.getString(1), cur.getInt(2));
            result.add(ar);
        }
        cur.close();

        return result;
    }

    /** 
     * Return true if the given item is in MyAlerts
     *
     * @param aProdIdent product identifier of the alert row
     *
     * @param eventId identifier of the event to check in MyAlerts
     *
     * @return true if a matching alert exists, false otherwise
     *
     */
    public boolean inMyAlerts(String aProdIdent, String eventId) throws SQLException {
        Cursor mCursor = mdb.query(DATABASE_TABLE, new String[] { KEY_PRODIDENT, KEY_EVENTID}, 
                                        KEY_PRODIDENT + "=? AND " + KEY_EVENTID + "=?",
                                        new String[]{String.valueOf(aProdIdent), String.valueOf(eventId)}, null, null, null);
        boolean isInAlerts;
        // The cursor is closed on both branches, so it is never left open.
        if ((mCursor.moveToFirst()) && (mCursor.getCount() != 0)) {
            mCursor.close(); 
            isInAlerts = true; 
        } else {
            mCursor.close(); 
            isInAlerts = false;
        }
        return isInAlerts; 
    }

    /**
     * Returns a cursor pointing to all Alerts for the specified day. We catch alerts that started on the previous day,
     * but are still running. We also catch alerts whose end time is '1900-1-1T00:00:00Z'.
     *
     * @param day The day to query
     * @param hoursOffset not used
     * @param tz The timezone of the event, which will typically be different than the device's current timezone
     * @return cursor over the day's alerts, or null if the database is not open
     */
    public Cursor getDaysReminders (Date day, int hoursOffset, TimeZone tz) {
        Calendar temp = Calendar.getInstance();
        temp.setTimeZone(tz); // Events' timezones are specified by the event's timezone, not the device timezone
        temp.setTime(day);
        // Calendar.MONTH is zero-based, hence the +1. Fields are read in the event's timezone yet
        // carry a Z suffix and no zero padding, so day 3 of month 4 gives "-4-3T".
        String startOfDay = (temp.get(Calendar.YEAR)) + "-" + (temp.get(Calendar.MONTH) + 1) + "-" + temp.get(Calendar.DAY_OF_MONTH) + "T00:00:00Z";
        // The range runs from 04:00 of the day to 04:00 of the next day
        String startTimeAdjusted = (temp.get(Calendar.YEAR)) + "-" + (temp.get(Calendar.MONTH) + 1) + "-" + temp.get(Calendar.DAY_OF_MONTH) + "T04:00:00Z";
        // Calendar.add rolls over, so the last day of a month becomes day 1 of the next month, and
        // likewise across a year end.
        temp.add(Calendar.DAY_OF_MONTH, 1);
        String endTimeAdjusted = (temp.get(Calendar.YEAR)) + "-" + (temp.get(Calendar.MONTH) + 1) + "-" + temp.get(Calendar.DAY_OF_MONTH) + "T04:00:00Z";

        Cursor cursor = null;
        // Returns null when the database is closed. Otherwise the caller owns the cursor and must
        // close it.
        if (mdb.isOpen()) {
            // Values are compared as text. This matches rows starting in [start, end), rows
            // started earlier that end after start, and rows with the fixed end value. A NULL
            // eventend fails the second test.
            cursor = mdb.query(true, DATABASE_TABLE, new String[]{
                    KEY_EVENTID + " as eventId",
                    KEY_EVENTSTART + " as eventstart", KEY_ALERTTIME + " as alerttime"
            }, "(" + KEY_EVENTSTART + " >= ? AND " + KEY_EVENTSTART + " < ?) OR" +
                    "(" + KEY_EVENTSTART + " < ? AND " + KEY_EVENTEND + " > ?) OR" +
                    "(" + KEY_EVENTEND + " = '1900-1-1T00:00:00Z')",
                            new String[]{startTimeAdjusted, endTimeAdjusted, startTimeAdjusted,
                                    startTimeAdjusted}, null, null, null, null);

            cursor.moveToFirst();
        }
        return cursor;
    }
}
