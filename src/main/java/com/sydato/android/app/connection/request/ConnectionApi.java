/*
 * Declares the server calls for a connection's lifecycle: create or accept a connection with its
 * shared card ids, edit a connection's note, and delete it.
 */
package com.sydato.android.app.connection.request;

import com.sydato.android.Connection;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.api.connection.ConnectionSync;
import com.sydato.android.app.connection.request.create.CreateConnectionRequestData;
import com.sydato.android.app.connection.request.delete.DeleteConnectionData;
import com.sydato.android.app.connection.request.edit.EditConnectionData;

public interface ConnectionApi {

    /**
     * Takes the same request data as createConnection; the implementation sends it without the
     * guide id and greeting.
     */
    public ConnectionSync acceptConnection(CreateConnectionRequestData info);

    public ConnectionSync createConnection(CreateConnectionRequestData info);

    Connection editConnection(EditConnectionData editConnectionData);

    ServerResponseImpl deleteConnection(DeleteConnectionData data);
}
