/*
 * Mutable holder for the connection a delete request concerns. It stays null until setConnection
 * is called.
 */
package com.sydato.android.app.connection.request.delete;

import com.sydato.android.Connection;

/**
 * The connection that a delete request is about.
 */
public class DeleteConnectionData {
    private Connection connection;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}
