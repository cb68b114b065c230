/*
 * Reply envelope whose connections list holds the parsed sync records.
 * ConnectionsResponseDeserializer fills it through the setter.
 */
package com.sydato.android.app.api.connection;

import com.sydato.android.app.api.ServerResponseImpl;

import java.util.List;

public class ConnectionsResponse extends ServerResponseImpl {

    /**
     * Stays null when the payload has no "data" key.
     */
    private List<ConnectionSync> connections;

    public List<ConnectionSync> getConnections() {
        return connections;
    }

    public void setConnections(List<ConnectionSync> connections) {
        this.connections = connections;
    }

}
