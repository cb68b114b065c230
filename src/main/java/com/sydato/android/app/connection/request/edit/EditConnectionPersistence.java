/*
 * Writes an edited connection to the local connection DAO before and after the server call and
 * notifies ConnectionState observers each time. A failed edit leaves the local row as it was
 * written while pending.
 */
package com.sydato.android.app.connection.request.edit;

import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.database.GuidebookDatabase;

public class EditConnectionPersistence {

    private final ConnectionDao dao;
    private final ConnectionState state;

    public void pending(EditConnectionData data) {
        final Connection connection = data.getConnection();

        dao.insertOrReplace(connection);
        state.notifyObservers();
    }

    public void success(EditConnectionData data) {
        final Connection connection = data.getConnection();

        dao.insertOrReplace(connection);
        state.notifyObservers();
    }

    public void error(EditConnectionData data) {
        // no fallback
    }

    public EditConnectionPersistence(GuidebookDatabase database, ConnectionState state) {
        // The DAO comes from a new session opened on the given database when this object is built.
        this.dao = database.newGearsSession().getConnectionDao();
        this.state = state;
    }
}
