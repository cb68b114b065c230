/*
 * Runs one create-connection call as a queue request and maps its outcome onto the persistence
 * stages. onPreExecute records the pending rows, and execute calls the API and turns its
 * exceptions into a response. onSuccess or onError then records the final state.
 */
package com.sydato.android.app.connection.request.create;

import com.sydato.android.app.api.connection.ConnectionSync;
import com.sydato.android.app.connection.RequestInfo;
import com.sydato.android.app.connection.request.ConnectionApi;
import com.sydato.android.app.connection.request.Error;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;

public class CreateConnectionRequest implements
        Request<ConnectionSync, Error> {

    private final CreateConnectionData data;
    private final ConnectionApi api;
    private final CreateConnectionPersistence persistence;

    @Override
    public Response<ConnectionSync, Error> execute() {
        try {
            // RequestInfo is parsed from the connection's stored request info string, and the same
            // string is parsed again inside each CreateConnectionRequestDataImpl.
            final RequestInfo requestInfo = RequestInfo.parse(data.getConnection().getRequestInfo());

            // A null guide id, or request info that is missing or unreadable, sends acceptConnection,
            // otherwise createConnection; both get the same request data.
            if (requestInfo == null || requestInfo.getGuideId() == null) {
                return Response.success(this.api.acceptConnection(new CreateConnectionRequestDataImpl(data.getConnection(), data.getSharedCards())));
            } else {
                return Response.success(this.api.createConnection(new CreateConnectionRequestDataImpl(data.getConnection(), data.getSharedCards())));
            }
        } catch (Error.Network e) {
            // A network failure asks for a retry rather than an error, so nothing here marks the
            // rows written in onPreExecute as failed.
            return Response.retry();
        } catch (Error.AlreadyExists e) {
            // The connection already exists on the server; use the server's version.
            final ConnectionSync sync = e.getSync();
            return Response.success(sync);
        } catch (Error.Unrecoverable e) {
            return Response.error(e);
        }
    }

    @Override
    public void onPreExecute() {
        persistence.begin(data.getConnection(), data.getSharedCards());
    }

    @Override
    public void onSuccess(ConnectionSync result) {
        // The stored connection is the server's copy from the result, while the shared cards are
        // the locally held list that was sent.
        persistence.success(result.getConnection(),
                this.data.getSharedCards(),
                result.getCards());
    }

    @Override
    public void onError(Error reason) {
        // On error the locally held connection, not any server copy, is marked failed along with
        // its shared cards.
        persistence.error(data.getConnection(), data.getSharedCards());
    }

    public CreateConnectionRequest(CreateConnectionData data,
                                   ConnectionApi api,
                                   CreateConnectionPersistence persistence) {
        this.data = data;
        this.api = api;
        this.persistence = persistence;
    }

}
