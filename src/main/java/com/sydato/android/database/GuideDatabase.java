/*
 * Opens guide databases by file path and runs map search queries against them with raw SQL.
 * Connections are cached in a static map by path, so every GuideDatabase for the same path shares
 * one SQLiteDatabase, and reopenDatabase swaps in a fresh connection for a path. The constructor
 * also builds a DaoMaster for greenDAO sessions. The query methods return Cursors whose columns
 * follow their select lists.
 */
package com.sydato.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.xml.types.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GuideDatabase {
    /**
     * Holds one open connection per path, shared across instances, and no entry is ever removed.
     */
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<String, SQLiteDatabase>();
    /**
     * Static and replaced by every constructor, so getSession uses the database of the most
     * recently constructed instance.
     */
    private static DaoMaster master;
    private final SQLiteDatabase db;

    public static void reopenDatabase(final String path) {
        // Replaces the cached connection for the path. Instances built earlier keep their own db
        // reference.
        DATABASES.put(path, SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE));
    }

    private static SQLiteDatabase get(final String path) {
        if (!DATABASES.containsKey(path)) {
            DATABASES.put(path, SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE));
        }

        return DATABASES.get(path);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public DaoSession getSession() {
        return master.newSession();
    }

    public GuideDatabase(final String path) {
        db = get(path);
        master = new DaoMaster(db);
    }

    /**
     * Returns distinct events that have location metadata, whose end time is after the current
     * time in the guide's date format, and whose name contains the query. Later start dates come
     * first.
     */
    public Cursor queryMapEventNames(final String query, final Guide guide) {
        String sql =
            "select distinct T.id, T.name, T.startTime, T.endTime " +
            "from guidebook_location_metadata as LMD, guidebook_event as T " +
            "where LMD.obj_type='event' and LMD.obj_id=T.id and datetime(T.endTime) > datetime(?)" +
            "and T.name like ? " +
            "order by date(T.startTime) desc";

        // The values are bound to the ? placeholders in order. A % or _ inside the query still
        // acts as a LIKE wildcard.
        String [] sqlParams = new String []{
            DateUtil.getGuideDateString(new Date(), guide),
            "%" + query + "%"
        };
        return db.rawQuery(sql, sqlParams);
    }
    
    /**
     * Categories are stored as ids joined by '|', so the four tests match the id alone, at the
     * end, at the start or in the middle. For categoryId 7 the patterns are "7", "%|7", "7|%" and
     * "%|7|%", which match "7", "3|7", "7|12" and "3|7|12" but not "17".
     */
    public Cursor queryMapPoiCategory(final String query, final long categoryId) {
        String sql =
            "select distinct T.id, T.name " +
            "from guidebook_location_metadata as LMD, guidebook_poi as T " +
            "where LMD.obj_type='poi' and LMD.obj_id=T.id and (T.categories=? or T.categories like ? or T.categories like ? or T.categories like ?) " +
            "and T.name like ? ";

        String [] sqlParams = new String []{
            String.valueOf(categoryId),
            "%|"+categoryId,
            categoryId+"|%",
            "%|"+categoryId+"|%",
            "%" + query + "%"
        };
        return db.rawQuery(sql, sqlParams);
    }

    /**
     * Returns only locations of type "gb-interactive". The id is aliased to _id, the column name
     * that Android cursor adapters require.
     */
    public Cursor queryMapLocations(final String query) {
        String sql =
            "select distinct L.id as _id, L.name as lname " +
            "from guidebook_location as L " +
            "where L.locType=? and L.name like ?;";

        String [] sqlParams = new String []{
            "gb-interactive",
            "%" + query + "%"
        };
        return db.rawQuery(sql, sqlParams);
    }
}
