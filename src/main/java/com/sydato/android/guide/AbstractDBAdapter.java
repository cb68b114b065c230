/*
 * Opens one SQLite database through a helper, then brings older data into line with the current
 * layout before returning. open() first gets a writable handle, falling back to read-only. It then
 * adds the eventend column to the alerts table if a probe query shows it missing. Finally it
 * copies rows from the legacy guidebooktasks and guidebookalerts database files into empty tasks
 * and myalerts tables, and deletes those files. Subclasses reach the shared handle through the
 * protected mdb field, so open() must run before they query; close() releases the helper.
 */
package com.sydato.android.guide;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.sydato.android.database.GuidebookDatabase;

import java.util.Arrays;

public abstract class AbstractDBAdapter {

    private static final String DATABASE_NAME = "data";
    private static final int DATABASE_VERSION = 7;
    private static final String TASK_DATABASE_TABLE = "tasks";
    private static final String TASK_MYS_DATABASE_TABLE = "tasks_mys";
    private static final String TASK_DATABASE_CREATE = "create table " + TASK_DATABASE_TABLE + " (_id integer primary key autoincrement, prodident text not null, name text not null, status int not null, attach_type text, attach_id string, attach_text text);";
    private static final String TASK_MYS_DATABASE_CREATE = "create table IF NOT EXISTS " + TASK_MYS_DATABASE_TABLE + " (_id integer primary key autoincrement, prodident text not null, name text not null, status int not null, attach_type text, attach_id string, attach_text text);";
    private static final String ALERT_DATABASE_TABLE = "myalerts";
    private static final String ALERT_MYS_DATABASE_TABLE = "myalerts_mys";
    private static final String ALERT_MYS_DATABASE_CREATE = "create table IF NOT EXISTS " + ALERT_MYS_DATABASE_TABLE + " (_id integer primary key autoincrement, prodident text not null, eventid text not null, eventtitle text not null, eventstart text not null, eventend text, alerttime int);";
    private static final String ALERT_DATABASE_CREATE = "create table " + ALERT_DATABASE_TABLE + " (_id integer primary key autoincrement, prodident text not null, eventid text not null, eventtitle text not null, eventstart text not null, eventend text, alerttime int);";

    private final Context context;
    /**
     * Shared with subclasses and null until open() first assigns it; close() does not reset it,
     * which is why open() also checks isOpen().
     */
    protected SQLiteDatabase mdb;
    private com.sydato.android.DaoMaster.OpenHelper mDBHelper;

    public AbstractDBAdapter(Context ctx) {
        this.context = ctx;
    }

    public Context getContext() {
        return context;
    }

    public AbstractDBAdapter open() {
        // A new connection is opened only when no handle exists or the previous one was closed, so
        // repeated open() calls reuse the live connection; the column check and migration below
        // still run on every call.
        if (mdb == null || !mdb.isOpen()) {
            Log.d("Guidebook", "Opening DB");
            try {
                mDBHelper = new GuidebookDatabase.OpenHelper(this.context);
                mdb = mDBHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                // If no writable handle can be obtained, a read-only one is used so data can still
                // be read; the write steps further down can then fail.
                mdb = mDBHelper.getReadableDatabase();
            }
        }
        if (mdb != null) {
            // add the eventend column to the alerts table if it is missing
            Cursor c = null;
            try {
                // LIMIT 0,1 fetches at most one row; the cursor's column list is known even when
                // the table is empty, and that is all the check needs.
                c = mdb.rawQuery("SELECT * FROM "+ALERT_DATABASE_TABLE+" LIMIT 0,1", new String[]{});
                int columnIndex = c.getColumnIndex("eventend");
                if (columnIndex == -1) {
                    // SQLite only accepts an added NOT NULL column when it has a non-null default,
                    // and that default also fills the column for rows already present.
                    mdb.execSQL("ALTER TABLE "+ALERT_DATABASE_TABLE+" ADD COLUMN eventend text not null DEFAULT '1900-1-1T00:00:00Z'");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        // migrate the old database files into the current database
        long rowCount = fetchTableRowCount(TASK_DATABASE_TABLE);
        // The empty-table check keeps the copy from running again and duplicating rows; select *
        // needs the legacy table's columns to match this table's in count and order.
        if (Arrays.asList(context.databaseList()).contains("guidebooktasks") && rowCount == 0) {//if tasks table is empty and old file exists, fill it
            // The file path is bound as a parameter and the file is attached under an alias, so
            // the copy can name its table as guidebooktasks.tasks.
            mdb.execSQL("ATTACH DATABASE ? AS guidebooktasks", new String[] {context.getDatabasePath("guidebooktasks").getPath()});
            try {
                mdb.execSQL("insert into " + TASK_DATABASE_TABLE + " select * from guidebooktasks." + TASK_DATABASE_TABLE);
            } catch (SQLException e) {
                Log.e("Guidebook", e.toString());
                e.printStackTrace();
            }
        }
        rowCount = fetchTableRowCount(ALERT_DATABASE_TABLE);
        // The same steps as for tasks, applied to the alerts table and its legacy file.
        if (Arrays.asList(context.databaseList()).contains("guidebookalerts") && rowCount == 0) {//if table is empty and old file exists, fill it
            mdb.execSQL("ATTACH DATABASE ? AS guidebookalerts", new String[] {context.getDatabasePath("guidebookalerts").getPath()});
            try {
                mdb.execSQL("insert into "+ALERT_DATABASE_TABLE+" select * from guidebookalerts."+ALERT_DATABASE_TABLE);
            } catch (SQLException e) {
                Log.e("Guidebook", e.toString());
                e.printStackTrace();
            }
        }
        // Both legacy files are deleted whether or not a copy ran or succeeded, so a failed copy
        // is not retried on a later open().
        context.deleteDatabase("guidebooktasks");
        context.deleteDatabase("guidebookalerts");
        return this;
    }

    /**
     * Returns COUNT(*) through a compiled single-value query; mdb must be open and the table must
     * exist, or the SQLite call throws.
     */
    private long fetchTableRowCount(String tableName) {
        String sql = "SELECT COUNT(*) FROM " + tableName;
        SQLiteStatement statement = mdb.compileStatement(sql);
        return statement.simpleQueryForLong();
    }

    public void close() {
        if (mDBHelper != null) {
            // Locking the helper keeps this close from overlapping any other code that
            // synchronizes on the same helper object.
            synchronized (mDBHelper) {
                mDBHelper.close();
            }
        }
        try {
            if (mdb != null && !mdb.isOpen()) {
                mdb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
