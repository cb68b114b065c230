/*
 * Shared base for queued connection requests that return ErrorResponse on failure. It gives
 * subclasses a fresh database session with its ConnectionDao, an Api, the gbst value from
 * SessionState and the ConnectionState singleton, all fixed at construction.
 */
package com.sydato.android.app.connection.request;

import android.content.Context;

import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.database.GuidebookDatabase;

public abstract class ConnectionRequestBase<T> implements Request<T, ErrorResponse> {

    protected final DaoSession session;
    protected final Api api;
    protected final ConnectionDao dao;
    protected final String gbst;
    protected final ConnectionState state;

    /**
     * Each instance opens its own session, so a subclass's database work does not share entity
     * caches with other requests. The gbst value is read once here, so a request built before the
     * session changes keeps the old value.
     */
    protected ConnectionRequestBase(Context context) {
        this.session = new GuidebookDatabase(context).newGearsSession();
        this.api = ApiUtil.newApi(context);
        this.dao = session.getConnectionDao();
        this.gbst = SessionState.getInstance(context).getData();
        this.state = ConnectionState.getInstance(context);
    }

    /**
     * Opens only the database at the given path; api, session token and state stay null.
     */
    /* package */ ConnectionRequestBase(String path) {
        this.session = new GuidebookDatabase(path).newGearsSession();
        this.dao = session.getConnectionDao();
        this.api = null;
        this.gbst = null;
        this.state = null;
    }

}
