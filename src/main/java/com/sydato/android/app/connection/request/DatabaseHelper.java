/*
 * Writes connections, shared cards and cards into the local database, keeping a stored connection
 * or card when the incoming copy is older. The static shouldUpdate rule compares timestamps
 * against the stored row and is also used by RefreshConnections. All instance writes use the one
 * DaoSession opened in the constructor.
 */
package com.sydato.android.app.connection.request;

import com.sydato.android.Card;
import com.sydato.android.CardDao;
import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.SharedCard;
import com.sydato.android.SharedCardDao;
import com.sydato.android.database.GuidebookDatabase;

public class DatabaseHelper {

    protected final DaoSession session;
    protected final ConnectionDao connectionDao;
    protected final SharedCardDao sharedCardDao;
    protected final CardDao cardDao;

    /**
     * Returns true when no row is stored or the stored timestamp is null. An incoming null
     * timestamp wins only over a stored 0. Otherwise the incoming copy wins when it is not older:
     * incoming 7 vs stored 7 gives true, incoming 5 vs stored 7 gives false.
     */
    public static boolean shouldUpdate(Connection connection, Connection current) {
        boolean result = true;
        if (current != null) {
            if (current.getTimestamp() != null) {
                if (connection.getTimestamp() == null) {
                    result = current.getTimestamp() == 0;
                } else {
                    result = !(connection.getTimestamp() < current.getTimestamp());
                }
            }
        }
        return result;
    }

    /**
     * Same rule as the Connection version, applied to cards.
     */
    private static boolean shouldUpdate(Card card, Card current) {
        boolean result = true;
        if (current != null) {
            if (current.getTimestamp() != null) {
                if (card.getTimestamp() == null) {
                    result = current.getTimestamp() == 0;
                } else {
                    result = !(card.getTimestamp() < current.getTimestamp());
                }
            }
        }
        return result;
    }

    public void insert(Connection connection) {
        insert(connection, false);
    }

    /**
     * Stores the connection with timestamp 0 after the newer-or-equal check passes. Because a
     * later incoming copy with a null timestamp beats a stored 0, such a copy can still replace
     * it.
     */
    public void insertClearTimestamp(Connection connection) {
        insert(connection, true);
    }

    /**
     * Deletion passes only the same timestamp check as an insert, so an older copy cannot remove a
     * newer stored connection. Its shared cards are removed only when the connection is removed.
     */
    public void delete(Connection connection) {
        Connection current = connectionDao.load(connection.getId());
        if (DatabaseHelper.shouldUpdate(connection, current)) {
            connectionDao.delete(connection);

            // delete all shared cards of the deleted connection.
            sharedCardDao.queryBuilder()
                    .where(SharedCardDao.Properties.ConnectionId.eq(connection.getId()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Shared cards are written unconditionally, with no timestamp check.
     */
    public void insert(SharedCard sharedCard) {
        sharedCardDao.insertOrReplace(sharedCard);
    }

    public void insert(Card card) {

        // Clearing the session's entity cache makes the load below read the stored row, not a
        // cached entity that may already hold the incoming values.
        session.clear();

        Card current = cardDao.load(card.getId());
        if (DatabaseHelper.shouldUpdate(card, current))
            cardDao.insertOrReplace(card);
    }

    private void insert(Connection connection, boolean clearTimestamp) {
        session.clear();

        Connection current = connectionDao.load(connection.getId());

        if (DatabaseHelper.shouldUpdate(connection, current)) {
            if (clearTimestamp) {
                // reset the timestamp to 0
                connection.setTimestamp(0L);
            }
            // insertOrReplace overwrites the whole stored row, not just changed fields.
            connectionDao.insertOrReplace(connection);
        }
    }

    public DatabaseHelper(GuidebookDatabase guidebookDatabase) {
        this.session = guidebookDatabase.newGearsSession();
        this.connectionDao = this.session.getConnectionDao();
        this.sharedCardDao = this.session.getSharedCardDao();
        this.cardDao = this.session.getCardDao();
    }

}
