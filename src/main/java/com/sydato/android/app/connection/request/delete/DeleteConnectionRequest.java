/*
 * Queues the deletion of one connection on the server and ties the outcome to
 * DeleteConnectionPersistence. The static make factory builds every collaborator from an Android
 * Context. execute maps API exceptions to success, retry or error responses, and the callbacks
 * pass the same data object to the persistence stages.
 */
package com.sydato.android.app.connection.request.delete;

import android.content.Context;

import com.sydato.android.Connection;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.connection.request.ConnectionApi;
import com.sydato.android.app.connection.request.ConnectionApiImpl;
import com.sydato.android.app.connection.request.Error;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.database.GuidebookDatabase;

public class DeleteConnectionRequest implements
        Request<ServerResponseImpl, Error> {

    private final DeleteConnectionData data;
    private final ConnectionApi api;
    private final DeleteConnectionPersistence persistence;

    public static DeleteConnectionRequest make(Connection connection, Context context) {
        final Api rawApi = ApiUtil.newApi(context);
        final String gbst = SessionState.getInstance(context).getData();
        final ConnectionState state = ConnectionState.getInstance(context);
        final GuidebookDatabase database = new GuidebookDatabase(context);

        final DeleteConnectionData data = new DeleteConnectionData();

        // The timestamp is set to the current time on the caller's own connection object before it
        // is wrapped, so this time is already on the object when pending stores it.
        connection.setTimestamp(System.currentTimeMillis());

        data.setConnection(connection);

        // Session data from SessionState is handed to the API wrapper as gbst, together with the
        // raw Api.
        final ConnectionApi api = new ConnectionApiImpl(rawApi, gbst);
        final DeleteConnectionPersistence persistence = new DeleteConnectionPersistence(database, state);

        return new DeleteConnectionRequest(data, api, persistence);
    }

    @Override
    public Response<ServerResponseImpl, Error> execute() {
        try {
            return Response.success(this.api.deleteConnection(data));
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
    public void onSuccess(ServerResponseImpl result) {
        // The server response is not used; success always removes the local row for the connection
        // held in the request data.
        persistence.success(data);
    }

    @Override
    public void onError(Error reason) {
        persistence.error(data);
    }

    public DeleteConnectionRequest(DeleteConnectionData data,
                                   ConnectionApi api,
                                   DeleteConnectionPersistence persistence) {
        this.data = data;
        this.api = api;
        this.persistence = persistence;
    }
}
