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
 * Same operations as MyAlertsDBAdapter, on the myalerts_mys table with the same column names.
 * Records are built as MyAlertsDBAdapter.AlertRecord.
 */
public class MyAlertsDBAdapter_mys extends AbstractDBAdapter {

    public static final String KEY_PRODIDENT = "prodident";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_EVENTID = "eventId";
    public static final String KEY_EVENTTITLE = "eventtitle";
    public static final String KEY_EVENTSTART = "eventstart";
    public static final String KEY_EVENTEND = "eventend";
    public static final String KEY_ALERTTIME = "alerttime";

    private static final String DATABASE_TABLE = "myalerts_mys";

    /**
     * Constructor
     *
     * @param ctx context
     */
    public MyAlertsDBAdapter_mys(Context ctx) {
        super (ctx);
    }

    /**
     * Create a new alert. If the alert is successfully created return the new
     * rowId for that alert, otherwise return a -1 to indicate failure.
     */

    public long createAlert(String prodIdent, String eventId,
            String title, Date startTime, Date endTime, int alertTime) {
        String startDateString = DateUtil.dateToIso8601String(startTime);
        // The end time may be null, in which case eventend holds SQL NULL and the day query's
        // range test cannot match it.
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

        // String.valueOf makes a null argument the text "null", so null ids match rows storing
        // that text, never NULL rows.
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
     * Takes already formatted strings, unlike createAlert, and changes only start and end, not
     * alerttime. Returns the count of rows updated.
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
        // An empty table throws rather than returning an empty cursor, so callers catch
        // SQLException. A returned cursor is on its first row.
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

        // Throws SQLException when the product has no alerts, as getAllAlerts does.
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
            // A missing alert yields an empty cursor, not null or an exception. Callers test
            // getCount before reading and close it.
            mCursor.moveToFirst();
        }
        return mCursor; 
    }

    public ArrayList<MyAlertsDBAdapter.AlertRecord> getAlertsForProduct (String prodIdent) {
        ArrayList<MyAlertsDBAdapter.AlertRecord> result = new ArrayList<MyAlertsDBAdapter.AlertRecord>();
        Cursor cur = mdb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_EVENTID, KEY_ALERTTIME},
                                KEY_PRODIDENT + "=?", new String[]{String.valueOf(prodIdent)}, null, null, null);
        if (cur == null) {
            Log.e("Guidebook", "Unable to open cursor to alert database!");
        }
        // With no rows the cursor is already after the last row, so the loop does not run and the
        // list stays empty.
        cur.moveToFirst();
        for (; !cur.isAfterLast(); cur.moveToNext()) {
            // Index 1 is eventId and index 2 is alerttime; _id is not read.
            MyAlertsDBAdapter.AlertRecord ar = new MyAlertsDBAdapter.AlertRecord(prodIdent, cur.getString(1), cur.getInt(2));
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
        // The cursor is closed whichever answer is returned.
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
        // Calendar.MONTH is zero-based, hence the +1. Fields come from the event's timezone but
        // get a Z suffix and no zero padding, so day 3 of month 4 yields "-4-3T".
        String startOfDay = (temp.get(Calendar.YEAR)) + "-" + (temp.get(Calendar.MONTH) + 1) + "-" + temp.get(Calendar.DAY_OF_MONTH) + "T00:00:00Z";
        // The range runs from 04:00 of the day to 04:00 of the next day
        String startTimeAdjusted = (temp.get(Calendar.YEAR)) + "-" + (temp.get(Calendar.MONTH) + 1) + "-" + temp.get(Calendar.DAY_OF_MONTH) + "T04:00:00Z";
        // Calendar.add rolls over, so the last day of a month moves to day 1 of the next month,
        // and across a year end.
        temp.add(Calendar.DAY_OF_MONTH, 1);
        String endTimeAdjusted = (temp.get(Calendar.YEAR)) + "-" + (temp.get(Calendar.MONTH) + 1) + "-" + temp.get(Calendar.DAY_OF_MONTH) + "T04:00:00Z";

        Cursor cursor = null;
        // Returns null when the database is closed. Otherwise the caller must close the returned
        // cursor.
        if (mdb.isOpen()) {
            // Comparisons are on text. Matched rows either start in [start, end), or started
            // earlier and end after start, or carry the fixed end value. A NULL eventend never
            // passes the second test.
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
