/*
 * Sends one connection edit through ConnectionApi and routes the outcome to
 * EditConnectionPersistence, retrying on network errors and reporting unrecoverable ones.
 */
package com.sydato.android.app.connection.request.edit;

import com.sydato.android.Connection;
import com.sydato.android.app.connection.request.ConnectionApi;
import com.sydato.android.app.connection.request.Error;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;

/**
 * Request to edit a connection
 */
public class EditConnectionRequest implements Request<Connection, Error> {

    private final EditConnectionData data;
    private final ConnectionApi api;
    private final EditConnectionPersistence persistence;

    @Override
    public Response<Connection, Error> execute() {
        try {
            Connection result = api.editConnection(data);

            return Response.success(result);
        } catch (Error.Network e) {
            return Response.retry();
        } catch (Error.Unrecoverable e) {
            return Response.error(e);
        }
    }

    @Override
    public void onPreExecute() {
        persistence.pending(data);
    }

    @Override
    public void onSuccess(Connection result) {
        // The connection returned by the server is ignored; success stores the locally edited
        // connection from the request data again.
        persistence.success(data);
    }

    @Override
    public void onError(Error reason) {
        // Error hands the data to persistence, whose error stage writes nothing.
        persistence.error(data);
    }

    public EditConnectionRequest(EditConnectionData data,
                                 ConnectionApi api,
                                 EditConnectionPersistence persistence) {
        this.data = data;
        this.api = api;
        this.persistence = persistence;
    }
}
