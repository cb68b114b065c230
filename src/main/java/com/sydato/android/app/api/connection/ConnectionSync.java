/*
 * Data holder for one entry of the connection sync reply, pairing a connection with the other
 * user's id, note, state and shared cards. The only logic is isDeleted, which is also the only
 * place the state is read.
 */
package com.sydato.android.app.api.connection;

import com.sydato.android.Card;
import com.sydato.android.Connection;

import java.util.List;

/**
 * One entry of the connection sync: the other user as a Connection, the connection's state and
 * note, and the cards that user shares.
 */
public class ConnectionSync {
    private Connection connection;
    private String userId;
    private String note;
    private String state;
    private List<Card> cards;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    /**
     * True when the server reports the connection as removed.
     */
    public boolean isDeleted() {
        // Exact, case-sensitive match. A null state, or any other value, counts as not deleted.
        return "deleted".equals(state);
    }
}
