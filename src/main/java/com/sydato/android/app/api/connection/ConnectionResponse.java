/*
 * Reply envelope whose data field holds a single ConnectionSync record.
 */
package com.sydato.android.app.api.connection;

import com.sydato.android.app.api.ServerResponseImpl;

public class ConnectionResponse extends ServerResponseImpl {

    private ConnectionSync data;

    public ConnectionSync getData() {
        return data;
    }
}
