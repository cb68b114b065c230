/*
 * Mutable holder for the connection an edit request concerns. It stays null until setConnection is
 * called.
 */
package com.sydato.android.app.connection.request.edit;

import com.sydato.android.Connection;

/**
 * The connection that a edit request is about.
 */
public class EditConnectionData {
    private Connection connection;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}
