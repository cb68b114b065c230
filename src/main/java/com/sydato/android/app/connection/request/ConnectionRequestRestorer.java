/*
 * Rebuilds pending connection requests from stored rows so they can run again, for example after a
 * restart. restoreRequests selects connections whose RequestStatus is 0, maps each by its state
 * string to a delete or create request, and queues the non-null ones on the shared RequestQueue.
 * The database, DAOs, ConnectionState and a ConnectionApiImpl are built once in the constructor
 * and shared by every create request this instance makes.
 */
package com.sydato.android.app.connection.request;

import android.content.Context;

import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.SharedCard;
import com.sydato.android.SharedCardDao;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.connection.request.create.CreateConnectionData;
import com.sydato.android.app.connection.request.create.CreateConnectionPersistence;
import com.sydato.android.app.connection.request.create.CreateConnectionPersistenceImpl;
import com.sydato.android.app.connection.request.create.CreateConnectionRequest;
import com.sydato.android.app.connection.request.delete.DeleteConnectionRequest;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.database.GuidebookDatabase;

import java.util.List;

/**
 * Restores connection requests from the database back into the request queue.
 */
public class ConnectionRequestRestorer {

    private final Context context;

    private final GuidebookDatabase guidebookDatabase;

    private final ConnectionDao connectionDao;

    private final SharedCardDao sharedCardDao;

    private final ConnectionState state;

    private final ConnectionApi api;

    /**
     * The same singleton queue that RefreshConnections.queue uses.
     */
    private final RequestQueue requestQueue = RequestQueue.getInstance();

    public static void restoreRequests(Context context) {
        new ConnectionRequestRestorer(context).restoreRequests();
    }

    /**
     * Builds its ConnectionApi from a new Api and the current SessionState value, so restored
     * create requests use the token available at restore time.
     */
    public ConnectionRequestRestorer(Context context) {
        this.guidebookDatabase = new GuidebookDatabase(context);
        DaoSession daoSession = guidebookDatabase.newGearsSession();
        this.connectionDao = daoSession.getConnectionDao();
        this.sharedCardDao = daoSession.getSharedCardDao();
        this.state = ConnectionState.getInstance(context);
        Api api = ApiUtil.newApi(context);
        String gbst = SessionState.getInstance(context).getData();
        this.api = new ConnectionApiImpl(api, gbst);
        this.context = context;
    }

    public void restoreRequests() {
        List<Connection> connections = connectionDao.queryBuilder()
                .where(ConnectionDao.Properties.RequestStatus.eq(0))
                        .list();

        // Rows whose state has no matching request are skipped rather than queued.
        for (Connection connection : connections) {
            Request request = restore(connection);
            if (null != request) {
                requestQueue.queue(request);
            }
        }
    }

    /**
     * @return null if no request can be restored for the represented database object.
     */
    public Request restore(Connection connection) {
        // The string comparisons are case-sensitive; a null state falls through to the null return
        // without throwing.
        if ("deleted".equals(connection.getState())) {
            return makeDeleteRequest(connection);
        } else if ("outbound".equals(connection.getState()) || "active".equals(connection.getState())){
            // Both "outbound" and "active" rows are resent as create requests.
            return makeInitiateRequest(connection);
        } else {
            return null;
        }
    }

    private Request makeDeleteRequest(Connection connection) {
        // Delete requests are built from the context by DeleteConnectionRequest itself and do not
        // use this instance's api.
        return DeleteConnectionRequest.make(connection, context);
    }

    private Request makeInitiateRequest(Connection connection) {
        // Collects this connection's shared cards whose RequestStatus is set and is not 1; cards
        // with a null status are excluded, so a connection with none still gets a request with an
        // empty list.
        List<SharedCard> sharedCards = sharedCardDao.queryBuilder()
                .where(SharedCardDao.Properties.ConnectionId.eq(connection.getId()),
                        SharedCardDao.Properties.RequestStatus.isNotNull(),
                        SharedCardDao.Properties.RequestStatus.notEq(1)).list();

        // Each restored request gets its own persistence object, but all share the same
        // ConnectionState and database.
        CreateConnectionPersistence persistence = new CreateConnectionPersistenceImpl(state, guidebookDatabase);
        CreateConnectionData data = new CreateConnectionData(connection, sharedCards);
        return new CreateConnectionRequest(data, api, persistence);
    }

}
