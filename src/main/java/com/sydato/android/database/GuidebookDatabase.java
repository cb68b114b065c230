/*
 * Holds the app's main SQLite database as one static connection shared by every instance, wrapped
 * by two greenDAO DaoMasters from different generated packages. initialize renames a database file
 * stored under the old name to the current name, so it should run before the first instance opens
 * the file. runWithAttachedDb attaches a second database file under a fixed alias, runs caller
 * code and detaches it, serialised by a static lock. resetDb drops the shared reference so that
 * the next constructor opens a new connection.
 */
package com.sydato.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoSession;
import com.sydato.android.appguidedatabase.DaoMaster;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class GuidebookDatabase {

    /**
     * Shared by all instances, and a constructor opens it only when it is null.
     */
    private static SQLiteDatabase db;
    private static final String DATABASE_NAME = "data";
    private static final String ATTACHED_DATABASE_NAME = "ATTACHED_DB";
    private static final String OLD_DATABASE_NAME = "guidebookdata";
    /**
     * Static because db is static: two attaches under the same alias at the same time would clash.
     */
    private static final Object ATTACHED_DB_LOCK = new Object();

    private final DaoMaster appMaster;
    private final com.sydato.android.DaoMaster gearsMaster;

    /*
     * Creates any missing tables on upgrade.
     */
    public static class OpenHelper extends com.sydato.android.DaoMaster.OpenHelper {
        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null);
        }
        @Override
        public void onUpgrade(SQLiteDatabase sqlDatabase, int oldVersion, int newVersion) {
            // Passing true creates only the tables that do not exist yet, so existing tables and
            // their rows survive the upgrade.
            com.sydato.android.DaoMaster.createAllTables(sqlDatabase, true);
        }
    }

    public static void resetDb() {
        db = null;
    }

    public static String getPath(final Context context) {
        // Returns the path of the shared connection, so a constructor must have opened db first.
        return db.getPath();
    }

    public static void initialize(final Context context) {
        renameOldDbIfExists(context);
    }

    private static void renameOldDbIfExists(final Context context) {
        File oldDbFile = context.getDatabasePath(OLD_DATABASE_NAME);
        File newDbFile = context.getDatabasePath(DATABASE_NAME);

        // Any file at the new name is deleted first so that the move does not meet an existing
        // destination. If the delete or the move throws, the error is only printed.
        if (oldDbFile.exists()) {
            try {
                // delete any existing new db file
                if (newDbFile.exists()) {
                    FileUtils.forceDelete(newDbFile);
                }

                // rename the old db file to the new db file
                FileUtils.moveFile(oldDbFile, newDbFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface SqlRunnable<T> {
        public T run();
    }

    /**
     * Attaches the file, runs the callback, and detaches in finally, so the alias is released even
     * when the callback throws. SQL inside the callback reaches the attached tables as
     * ATTACHED_DB.tablename. If attaching fails, the error is printed and the callback still runs.
     */
    public <T> T runWithAttachedDb(SqlRunnable<T> runnable, String attachDbPath) {
        synchronized (ATTACHED_DB_LOCK) {
            try {
                attachDatabase(attachDbPath);
                return runnable.run();
            } finally {
                detachDatabase();
            }
        }
    }

    public DaoSession newGearsSession() {
        return gearsMaster.newSession();
    }

    public com.sydato.android.appguidedatabase.DaoSession newAppSession() {
        return appMaster.newSession();
    }

    public GuidebookDatabase(Context context) {
        // Later instances reuse the existing connection whatever context they are given. Only the
        // first construction, or the first after resetDb, opens through OpenHelper.
        db = db == null ? new OpenHelper(context).getWritableDatabase() : db;
        appMaster = new DaoMaster(db);
        gearsMaster = new com.sydato.android.DaoMaster(db);
    }

    public GuidebookDatabase(String path) {
        // The path is used only when no connection exists yet. createAllTables with true then adds
        // any missing tables on every construction.
        db = db == null ? SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY) : db;
        com.sydato.android.DaoMaster.createAllTables(db, true);
        appMaster = new DaoMaster(db);
        gearsMaster = new com.sydato.android.DaoMaster(db);
    }

    private void attachDatabase(final String dbPath) {
        try {
            File file = new File(dbPath);
            String absolutePath = file.getAbsolutePath();
            // The path is bound as a parameter, and only the constant alias is concatenated into
            // the SQL.
            db.execSQL("attach database ? as " + ATTACHED_DATABASE_NAME + ";", new Object[]{absolutePath});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void detachDatabase() {
        try {
            db.execSQL("detach database " + ATTACHED_DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
