/*
 * Immutable pair of a connection and the cards shared with it, the local form of a request to
 * create that connection. The list reference is kept as given, so later changes by the caller show
 * through.
 */
package com.sydato.android.app.connection.request.create;

import com.sydato.android.Connection;
import com.sydato.android.SharedCard;

import java.util.List;

/**
 * A connection request as kept on the device: the connection and the cards shared with it.
 */
public class CreateConnectionData {
    private final Connection connection;
    private final List<SharedCard> sharedCards;

    public CreateConnectionData(Connection connection, List<SharedCard> sharedCards) {
        this.connection = connection;
        this.sharedCards = sharedCards;
    }

    public Connection getConnection() {
        return connection;
    }

    public List<SharedCard> getSharedCards() {
        return sharedCards;
    }
}
