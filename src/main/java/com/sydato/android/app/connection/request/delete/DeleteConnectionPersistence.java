/*
 * Records a connection deletion locally at each stage and notifies ConnectionState observers after
 * every write. Pending marks the stored connection as a delete in progress, and success removes
 * its row. Error keeps the deleted state but flags the request as failed.
 */
package com.sydato.android.app.connection.request.delete;

import com.sydato.android.Connection;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.connection.RequestInfo;
import com.sydato.android.app.connection.request.DatabaseHelper;
import com.sydato.android.database.GuidebookDatabase;

public class DeleteConnectionPersistence {

    private final DatabaseHelper helper;
    private final ConnectionState state;

    public void pending(DeleteConnectionData data) {
        final Connection connection = data.getConnection();

        RequestInfo request = RequestInfo.parse(connection.getRequestInfo());
        // Connections without readable request info get a fresh RequestInfo, so the DELETE type
        // can always be written back.
        if (request == null) {
            request = new RequestInfo();
        }
        request.setType(RequestInfo.TYPE.DELETE);
        connection.setRequestInfo(request.toString());
        // The row is kept with state "deleted" and status 0 until the server answers.
        connection.setState("deleted");
        connection.setRequestStatus(0);
        helper.insert(connection);

        state.notifyObservers();
    }

    public void success(DeleteConnectionData data) {
        final Connection connection = data.getConnection();
        helper.delete(connection);

        state.notifyObservers();
    }

    public void error(DeleteConnectionData data) {
        final Connection connection = data.getConnection();

        connection.setRequestStatus(-1);
        helper.insertClearTimestamp(connection);

        state.notifyObservers();
    }

    public DeleteConnectionPersistence(GuidebookDatabase database, ConnectionState state) {
        this.helper = new DatabaseHelper(database);
        this.state = state;
    }
}
