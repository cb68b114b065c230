/*
 * Opens one guide's SQLite database read-only and answers single-row lookups and full-table
 * listings against it. The database file is found through GuideBundleFactory by product
 * identifier. open must run before any query, and close afterwards. Each query closes its cursor
 * in a finally block, so no cursor outlives the call. The application context sits in a static
 * field shared by all instances and is set on first construction if initialize has not run.
 */
package com.sydato.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuidePoiCategoryDao;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.xml.types.DateUtil;
import com.sydato.android.xml.types.Event;
import com.sydato.android.xml.types.POI;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Reads events, points of interest, categories and tracks straight from one guide's guide.db.
 */
public class GuidebookDBAdapter {

    /**
     * Static, so every adapter in the process uses the same stored context.
     */
    private static Context appContext;

    private final String productIdentifier;
    private SQLiteDatabase db;

    /**
     * Keeps the application context, which every adapter then uses to find guide bundles.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public GuidebookDBAdapter(Context context, String productIdentifier) {
        // Only fills an unset context; while appContext is set, the context passed here is not
        // stored.
        if (appContext == null) {
            initialize(context);
        }
        this.productIdentifier = productIdentifier;
    }

    public GuidebookDBAdapter open() throws SQLException {
        // A second open reuses an open database; a closed one is reopened from the bundle path.
        if (db == null || !db.isOpen()) {
            String path = GuideBundleFactory.get(productIdentifier, appContext).getFilePath(Guide.DATABASE_FILE);
            // NO_LOCALIZED_COLLATORS means the file needs no locale metadata table, which matters
            // because a read-only database cannot have one created.
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return this;
    }

    public void close() {
        if (db != null) {
            // db stays assigned after closing, so a later open sees it is not open and reopens it.
            db.close();
        }
    }

    /**
     * The event with this id, its times read in the guide's zone; null if there is none.
     */
    public Event createEvent(TimeZone timeZone, String eventId) {
        // Columns are read by index 0 to 4 in this order, so the projection and the getters must
        // change together.
        Cursor c = db.query(GuideEventDao.TABLENAME,
                new String[] { "id", "name", "startTime", "endTime", "tracks" },
                "id=?", new String[] { eventId }, null, null, null);
        try {
            // An unknown id matches no row and gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            return new Event(c.getLong(0), c.getString(1), parseDate(c.getString(2), timeZone),
                    parseDate(c.getString(3), timeZone), c.getString(4));
        } finally {
            c.close();
        }
    }

    /**
     * The point of interest with this id; null if there is none.
     */
    public POI createPOI(String poiId) {
        Cursor c = db.query(GuidePoiDao.TABLENAME, new String[] { "id", "name", "categories" },
                "id=?", new String[] { poiId }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new POI(c.getLong(0), c.getString(1), c.getString(2));
        } finally {
            c.close();
        }
    }

    /**
     * Category id to category name.
     */
    public HashMap<String, String> getCategoryTitles() {
        HashMap<String, String> titles = new HashMap<String, String>();
        Cursor c = db.query(GuidePoiCategoryDao.TABLENAME, new String[] { "id", "name" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // If an id appears twice, the name read last wins.
                titles.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return titles;
    }

    /**
     * Each track as (id, (name, hex colour)).
     */
    public ArrayList<Pair<String, Pair<String, String>>> getTrackTitleColors() {
        ArrayList<Pair<String, Pair<String, String>>> tracks = new ArrayList<Pair<String, Pair<String, String>>>();
        // No ORDER BY, so tracks come back in whatever order SQLite returns them.
        Cursor c = db.query(GuideTrackDao.TABLENAME, new String[] { "id", "name", "hexValue" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                tracks.add(new Pair<String, Pair<String, String>>(c.getString(0),
                        new Pair<String, String>(c.getString(1), c.getString(2))));
            }
        } finally {
            c.close();
        }
        return tracks;
    }

    private static Date parseDate(String time, TimeZone timeZone) {
        // A null time stays null, and a time that fails to parse also gives null instead of an
        // exception.
        if (time == null) {
            return null;
        }
        try {
            // The value is trimmed, and a 'T' between the date and the time becomes a space before
            // parsing in the guide's zone.
            return DateUtil.getGuideDate(time.trim().replace('T', ' '), timeZone);
        } catch (ParseException e) {
            return null;
        }
    }
}
