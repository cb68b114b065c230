/*
 * Callbacks that record each stage of a create-connection request locally: begin before the call,
 * then success with the server's cards, or error.
 */
package com.sydato.android.app.connection.request.create;

import com.sydato.android.Card;
import com.sydato.android.Connection;
import com.sydato.android.SharedCard;

import java.util.List;

public interface CreateConnectionPersistence {

    void begin(Connection connection, List<SharedCard> sharedCards);

    void success(Connection connection, List<SharedCard> sharedCards, List<Card> cards);

    void error(Connection connection, List<SharedCard> sharedCards);

}
