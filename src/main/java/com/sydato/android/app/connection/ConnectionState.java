/*
 * Keeps one process-wide object holding a "since" value in private SharedPreferences and a DAO
 * over the stored connections. Observers are notified when the value is updated or when everything
 * is cleared.
 */
package com.sydato.android.app.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.database.GuidebookDatabase;

/**
 * Maintains ground truth for each connection.
 */
public class ConnectionState extends SmartObservable {

    // PUBLIC

    public static ConnectionState getInstance(Context context) {
        // Created lazily from the first caller's context and shared from then on.
        if(ourInstance == null) {
            ourInstance = new ConnectionState(context);
        }
        return ourInstance;
    }

    @Override
    public void addObserver(SmartObserver o) {
        super.addObserver(o);
    }

    public long getSince() {
        // Returns 0 until `update` has stored a value.
        return prefs.getLong(SINCE, 0);
    }

    public void update(Long since) {
        // Saves the value before notifying, so observers that read `getSince` see the new one.
        setSince(since);
        notifyObservers();
    }

    public void clear() {
        // Wipes the stored value and every connection row, then notifies observers.
        prefs.edit().clear().commit();
        dao.deleteAll();
        notifyObservers();
    }

    public Connection getConnection(String id) {
        // Clearing greenDAO's identity cache makes each call read from the database and return a
        // new instance. The query returns null when no row matches, and greenDAO's `unique` throws
        // if more than one does.
        session.clear();
        return dao.queryBuilder()
                .where(ConnectionDao.Properties.Id.eq(id))
                .unique();
    }

    // MEMBERS

    private final SharedPreferences prefs;
    private static final String PREFERENCES = "CONNECTIONS";
    private static final String SINCE = "SINCE";
    private static ConnectionState ourInstance;
    private final DaoSession session;
    private final ConnectionDao dao;

    // METHODS

    private ConnectionState(Context context) {
        GuidebookDatabase db = new GuidebookDatabase(context);
        session = db.newGearsSession();
        prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        dao = session.getConnectionDao();
    }

    private void setSince(long since) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SINCE, since);
        // `commit` writes synchronously, so the value is saved before `update` notifies observers.
        editor.commit();
    }
}
