/*
 * Queued request that fetches connections changed since the time stored in ConnectionState and
 * applies them locally. On success, one database transaction deletes or replaces each connection
 * and its cards by user id, and the response's server time is then passed to
 * ConnectionState.update.
 */
package com.sydato.android.app.connection.request;

import android.content.Context;

import com.sydato.android.CardDao;
import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.connection.ConnectionSync;
import com.sydato.android.app.api.connection.ConnectionsResponse;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.requestqueue.Response;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Gets a list of all updated connections since the latest sync.
 */
public class RefreshConnections extends ConnectionRequestBase<ConnectionsResponse> {

    /**
     * Captured at construction, so a request waiting in the queue still uses the value read when
     * it was created.
     */
    private final long since;

    private final CardDao cardDao;

    public static void queue(Context context) {
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.queue(new RefreshConnections(context));
    }

    public RefreshConnections(Context context) {
        // Uses the application context, so the queued request holds no reference to the caller's
        // context.
        super(context.getApplicationContext());
        this.cardDao = session.getCardDao();
        this.since = ConnectionState.getInstance(context).getSince();
    }

    @Override
    public Response<ConnectionsResponse, ErrorResponse> execute() {
        Response<ConnectionsResponse, ErrorResponse> result;
        try {
            ConnectionsResponse response = api.getConnections(gbst, since);
            result = Response.success(response);
        } catch (RetrofitError error) {
            if (error.isNetworkError()) {
                // A network failure asks the queue to retry; any other Retrofit error is parsed
                // into an ErrorResponse. Other runtime exceptions are not caught here.
                result = Response.retry();
            } else {
                result = Response.error(ApiUtil.parseError(error));
            }
        }

        return result;
    }

    @Override
    public void onPreExecute() {
        // nothing
    }

    @Override
    public void onSuccess(ConnectionsResponse response) {
        // Running the inserts in one transaction means a failure part-way leaves no partial
        // update.
        session.runInTx(new Insert(response.getConnections()));

        // Runs only after the transaction returns; the constructor reads since from the same
        // ConnectionState.
        state.update(response.getServerTime());
    }

    @Override
    public void onError(ErrorResponse error) {

    }

    private class Insert implements Runnable {

        private final List<ConnectionSync> syncs;

        private Insert(List<ConnectionSync> syncs) {
            this.syncs = syncs;
        }

        @Override
        public void run() {
            for (ConnectionSync connectionSync : syncs) {
                // Stored connections are looked up by the sync's user id, which the code treats as
                // the connection's primary key.
                Connection current = dao.load(connectionSync.getUserId());

                // The timestamp check also gates deletions, so an older delete does not remove a
                // newer stored connection.
                if (DatabaseHelper.shouldUpdate(connectionSync.getConnection(), current)) {

                    if (connectionSync.isDeleted()) {
                        // Deletes by query rather than by entity, so the sync needs no loaded
                        // instance; the user's cards are removed along with the connection.
                        dao.queryBuilder()
                                .where(ConnectionDao.Properties.Id.eq(connectionSync.getUserId()))
                                .buildDelete()
                                .executeDeleteWithoutDetachingEntities();

                        cardDao.queryBuilder()
                                .where(CardDao.Properties.UserId.eq(connectionSync.getUserId()))
                                .buildDelete()
                                .executeDeleteWithoutDetachingEntities();

                    } else {

                        // Writes the connection and then its cards with replace semantics, so
                        // repeating the same sync leaves the same rows.
                        dao.insertOrReplace(connectionSync.getConnection());
                        cardDao.insertOrReplaceInTx(connectionSync.getCards());

                    }
                }
            }
        }

    }

}
