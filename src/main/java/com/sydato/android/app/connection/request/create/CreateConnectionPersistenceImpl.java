/*
 * Writes a create-connection request's local records at each stage, through a DatabaseHelper built
 * over the given database, then tells the shared ConnectionState's observers. Each stage stamps
 * the connection and every shared card with a request status before storing them: 0 at begin, 1 at
 * success and -1 at error. Success also stores the cards the server returned.
 */
package com.sydato.android.app.connection.request.create;

import com.sydato.android.Card;
import com.sydato.android.Connection;
import com.sydato.android.SharedCard;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.connection.request.DatabaseHelper;
import com.sydato.android.database.GuidebookDatabase;

import java.util.List;

public class CreateConnectionPersistenceImpl implements CreateConnectionPersistence {

    private final DatabaseHelper databaseHelper;
    private final ConnectionState state;

    @Override
    public void begin(Connection connection, List<SharedCard> sharedCards) {
        connection.setRequestStatus(0);
        databaseHelper.insert(connection);

        for (SharedCard sharedCard : sharedCards) {
            sharedCard.setRequestStatus(0);
            databaseHelper.insert(sharedCard);
        }

        // Observers are told only after all rows are written, so they read the new status for the
        // connection and for all its shared cards.
        state.notifyObservers();
    }

    @Override
    public void success(Connection connection, List<SharedCard> sharedCards, List<Card> cards) {
        connection.setRequestStatus(1);
        databaseHelper.insert(connection);

        for (SharedCard sharedCard : sharedCards) {
            sharedCard.setRequestStatus(1);
            databaseHelper.insert(sharedCard);
        }

        // Persist the cards returned by the server.
        for (Card card : cards) {
            databaseHelper.insert(card);
        }

        state.notifyObservers();
    }

    @Override
    public void error(Connection connection, List<SharedCard> sharedCards) {
        connection.setRequestStatus(-1);
        // Unlike the other two stages, the failed connection goes through insertClearTimestamp
        // rather than insert, while its shared cards are still stored with plain insert.
        databaseHelper.insertClearTimestamp(connection);

        for (SharedCard sharedCard : sharedCards) {
            sharedCard.setRequestStatus(-1);
            databaseHelper.insert(sharedCard);
        }

        state.notifyObservers();
    }

    public CreateConnectionPersistenceImpl(ConnectionState state, GuidebookDatabase database) {
        this.databaseHelper = new DatabaseHelper(database);
        this.state = state;
    }

}
