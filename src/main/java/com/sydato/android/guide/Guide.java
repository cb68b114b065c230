/*
 * Wraps a guide's file bundle and its parsed summary, and derives identifiers, name and database
 * handles from them. Identifiers and name come straight from the summary. getDatabase and
 * getAppDatabasePath resolve paths inside the bundle, so both need a non-null bundle.
 */
package com.sydato.android.guide;

import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.xml.types.GuideSummary;

/**
 * A downloaded guide: its bundle of files and the summary read from that bundle.
 */
public class Guide {

    /**
     * The guide's own database file inside its bundle.
     */
    public static final String DATABASE_FILE = "guide.db";
    /**
     * The per-guide app database (attendees, photos), kept beside the guide's files.
     */
    public static final String APP_DATABASE_FILE = "app.db";

    private final GuideBundle bundle;
    private final GuideSummary summary;

    public Guide(GuideBundle bundle, GuideSummary summary) {
        this.bundle = bundle;
        this.summary = summary;
    }

    public GuideSummary getSummary() {
        return summary;
    }

    public GuideBundle getBundle() {
        return bundle;
    }

    public String getProductIdentifier() {
        return summary.productIdentifier;
    }

    public int getGuideId() {
        // The summary holds the id as text; a non-numeric id throws NumberFormatException here.
        return Integer.parseInt(summary.id);
    }

    public String getName() {
        return summary.getName();
    }

    public GuideDatabase getDatabase() {
        // Each call builds a new GuideDatabase over the bundle's guide.db path; nothing is cached.
        return new GuideDatabase(bundle.getFilePath(DATABASE_FILE));
    }

    /**
     * Creates the file and its tables first when they are missing.
     */
    public String getAppDatabasePath() {
        String path = bundle.getFilePath(APP_DATABASE_FILE);
        // openOrCreateDatabase makes an empty file when none exists, and createAllTables with true
        // adds only the tables that are missing, so repeated calls keep existing data. The handle
        // is then closed, and callers open their own from the returned path.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        com.sydato.android.appguidedatabase.DaoMaster.createAllTables(db, true);
        db.close();
        return path;
    }
}
