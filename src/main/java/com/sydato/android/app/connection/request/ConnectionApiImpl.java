/*
 * Turns connection request data into calls on the Retrofit-based Api and converts each failure
 * into one of the Error subclasses in this package. Every call passes the same gbst value given at
 * construction. Callers can tell the cases apart by type: Error.Network for connectivity failures,
 * Error.AlreadyExists (create and accept only) carrying the server's ConnectionSync, and
 * Error.Unrecoverable for everything else.
 */
package com.sydato.android.app.connection.request;

import com.sydato.android.Connection;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.api.connection.ConnectionSync;
import com.sydato.android.app.connection.RequestInfo;
import com.sydato.android.app.connection.request.create.CreateConnectionRequestData;
import com.sydato.android.app.connection.request.delete.DeleteConnectionData;
import com.sydato.android.app.connection.request.edit.EditConnectionData;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

public class ConnectionApiImpl implements ConnectionApi {

    private final Api api;
    /**
     * Sent as the second argument of editConnection and deleteConnection and the first of the
     * other two calls; ConnectionRequestRestorer fills it from SessionState.
     */
    private final String gbst;

    @Override
    public ConnectionSync createConnection(CreateConnectionRequestData info) {
        long modified = info.getModified();
        TypedString connectionId = new TypedString(info.getConnectionId());
        TypedString cardIds = new TypedString(info.getCardIdString());
        int guideId = info.getGuideId();
        TypedString note = new TypedString(info.getGreeting());

        try {
           // Only the data part of the server response is returned to the caller.
           return api.createConnection(gbst, modified, connectionId, cardIds, guideId, note).getData();
        } catch (RetrofitError e) {
            // Error here is this package's RuntimeException subclass, not java.lang.Error, because
            // a type in the same package hides the java.lang one.
            if (e.isNetworkError()) {
                throw new Error.Network();
            } else {
                ErrorResponse errorResponse = ApiUtil.parseError(e);
                // The cast below depends on a parsed error of type ALREADY_EXISTS_DATA being an
                // ErrorAlreadyExistsData; its payload lets the caller reuse the server's existing
                // record.
                if (errorResponse.getType() == ErrorResponse.TYPE.ALREADY_EXISTS_DATA) {
                    ErrorResponse.ErrorAlreadyExistsData data = (ErrorResponse.ErrorAlreadyExistsData) errorResponse;
                    throw new Error.AlreadyExists(data.getData());
                } else {
                    throw new Error.Unrecoverable();
                }
            }
        } catch (RuntimeException re) {
            throw new Error.Unrecoverable();
        }
    }

    @Override
    public ConnectionSync acceptConnection(CreateConnectionRequestData info) {
        long modified = info.getModified();
        TypedString connectionId = new TypedString(info.getConnectionId());
        TypedString cardIds = new TypedString(info.getCardIdString());

        try {
           // Unlike createConnection, no guide id or note is sent.
           return api.acceptConnection(gbst, modified, connectionId, cardIds).getData();
        } catch (RetrofitError e) {
            if (e.isNetworkError()) {
                throw new Error.Network();
            } else {
                ErrorResponse errorResponse = ApiUtil.parseError(e);
                if (errorResponse.getType() == ErrorResponse.TYPE.ALREADY_EXISTS_DATA) {
                    ErrorResponse.ErrorAlreadyExistsData data = (ErrorResponse.ErrorAlreadyExistsData) errorResponse;
                    throw new Error.AlreadyExists(data.getData());
                } else {
                    throw new Error.Unrecoverable();
                }
            }
        } catch (RuntimeException re) {
            throw new Error.Unrecoverable();
        }
    }

    @Override
    public Connection editConnection(EditConnectionData editConnectionData) {
        Connection connection = editConnectionData.getConnection();
        RequestInfo.parse(connection.getRequestInfo());
        String id = connection.getId();
        long modified = connection.getTimestamp();
        // The endpoint takes the action as a string; deleteConnection sends "delete" in the same
        // position.
        String action = "edit";
        TypedString note = new TypedString(connection.getNote());
        try {
            return api.editConnection(id, gbst, modified, action, note).getData().getConnection();
        } catch (RetrofitError e) {
            if (e.isNetworkError()) {
                throw new Error.Network();
            } else {
                // Edit has no already-exists case: every non-network server error is
                // Unrecoverable.
                throw new Error.Unrecoverable();
            }
        } catch (RuntimeException e) {
            throw new Error.Unrecoverable();
        }
    }

    @Override
    public ServerResponseImpl deleteConnection(DeleteConnectionData data) {
        // Reading the connection is inside the try, so a missing connection or id also surfaces as
        // Error.Unrecoverable.
        try {
            String id = data.getConnection().getId();
            long modified = data.getConnection().getTimestamp();
            String action = "delete";
            return api.deleteConnection(id, gbst, modified, action);
        } catch (RetrofitError e) {
            if (e.isNetworkError()) {
                throw new Error.Network();
            } else {
                throw new Error.Unrecoverable();
            }
        } catch (RuntimeException re) {
            throw new Error.Unrecoverable();
        }
    }

    public ConnectionApiImpl(Api api, String gbst) {
        this.api = api;
        this.gbst = gbst;
    }

}
