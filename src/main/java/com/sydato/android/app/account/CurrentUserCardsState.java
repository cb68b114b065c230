/*
 * Holds one user's cards as an observable list backed by the Card table, with one instance per
 * user id cached in a static map. Local edits stamp a card with the current time and a pending
 * status, and server callbacks later mark it succeeded or failed. Most writes pass a timestamp
 * check so an older or unstamped copy does not replace a newer stored one. After a write the list
 * is reloaded from the database, which hides cards typed for deletion.
 */
package com.sydato.android.app.account;

import android.content.Context;

import com.sydato.android.Card;
import com.sydato.android.CardDao;
import com.sydato.android.DaoSession;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.database.GuidebookDatabase;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentUserCardsState extends SmartObservable<List<Card>>{

    /**
     * Keyed by user id; a null id is a valid key, and its instance shows the cards that have no
     * user.
     */
    private static final Map<String, CurrentUserCardsState> STATES = new HashMap<>();

    public static CurrentUserCardsState getInstance(String userId, Context context) {

        if (!STATES.containsKey(userId)) {
            STATES.put(userId, new CurrentUserCardsState(userId, context));
        }

        return STATES.get(userId);
    }

    /**
     * Resolves the id through CurrentUserState, so with nobody signed in this returns the instance
     * for the null id.
     */
    public static CurrentUserCardsState getInstance(Context context) {

        String userId = CurrentUserState.getUserId(context);

        if (!STATES.containsKey(userId)) {
            STATES.put(userId, new CurrentUserCardsState(userId, context));
        }

        return STATES.get(userId);
    }

    private final String userId;
    private final DaoSession session;
    private final CardDao dao;

    /**
     * Deletes directly instead of through the timestamp check, since the row is removed whatever
     * its stamp.
     */
    public void onDeleteRequestSuccess(Card card) {
        card.setRequestStatus(1);
        dao.delete(card);
        super.setData(loadUserCards());
    }

    public void deleteCard(Card card) {
        card.setTimestamp(System.currentTimeMillis());
        card.setRequestStatus(0);
        card.setRequestType(2);
        insertOrReplaceCard(card);
    }

    public void onCreateOrUpdateRequestSuccess(Card card) {
        card.setRequestStatus(1);
        insertOrReplaceCard(card);
    }

    /**
     * Clears the timestamp and writes with insertOrReplace directly, because the timestamp check
     * would reject a null stamp whenever the stored row has one.
     */
    public void onCreateOrUpdateRequestError(Card card) {
        card.setRequestStatus(-1);
        card.setTimestamp(null);
        dao.insertOrReplace(card);
        super.setData(loadUserCards());
    }

    public void createCard(Card card) {
        card.setTimestamp(System.currentTimeMillis());
        card.setRequestStatus(0);
        card.setRequestType(0);
        insertOrReplaceCard(card);
    }

    public void updateCard(Card card) {
        card.setTimestamp(System.currentTimeMillis());
        card.setRequestStatus(0);
        // A card whose create is still pending keeps its create type, so it stays a pending create
        // instead of becoming an update.
        if (!card.isPendingCreate()) {
            card.setRequestType(1);
        }
        insertOrReplaceCard(card);
    }

    public void setRequestStatus(Card card, int status) {
        card.setRequestStatus(status);
        insertOrReplaceCard(card);
    }

    /**
     * Observers are notified only when the card was accepted.
     */
    public void insertOrReplaceCard(Card card) {
        if (timestampAwareInsert(card)) {
            super.setData(loadUserCards());
        }
    }

    /**
     * Returns false when a stored row has a timestamp and the incoming card has none or an older
     * one, so stale data never overwrites local edits. A confirmed delete (type 2, status 1) removes the stored row rather than saving
     * it.
     */
    private boolean timestampAwareInsert(Card card) {

        boolean result = true;
        Card dbCard = getCard(card.getId());

        // Example: with a stored stamp of 1000, an incoming stamp of 900 or null is rejected,
        // while 1000 or 1100 passes; any card passes when the stored row has no stamp.
        if (dbCard != null && dbCard.getTimestamp() != null &&
            (card.getTimestamp() == null || card.getTimestamp() < dbCard.getTimestamp())) {
            result = false;

        } else if (Integer.valueOf(2).equals(card.getRequestType())
                && Integer.valueOf(1).equals(card.getRequestStatus())) {
            if (dbCard != null) {
                dao.delete(dbCard);
            }

        } else {
            dao.insertOrReplace(card);
        }

        return result;
    }

    @Override
    public void setData(List<Card> data) {

        for (Card card : data) {
            timestampAwareInsert(card);
        }

        super.setData(loadUserCards());
    }

    @Override
    public void clearData() {
        dao.deleteAll();
        super.setData(new ArrayList<Card>());
    }

    private void deleteUserCards() {
        dao.queryBuilder()
            .where(CardDao.Properties.UserId.eq(userId))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }

    public List<Card> loadUserCards() {

        QueryBuilder<Card> qb = dao.queryBuilder();

        // RequestType notEq(2) alone would drop rows whose type is null, because SQL compares NULL
        // as unknown; the isNull branch keeps them.
        WhereCondition isUser = userId == null
            ? CardDao.Properties.UserId.isNull()
            : CardDao.Properties.UserId.eq(userId);
        WhereCondition isNull = CardDao.Properties.RequestType.isNull();
        WhereCondition notDelete = CardDao.Properties.RequestType.notEq(2);
        return dao.queryBuilder()
            .where(qb.and(isUser, qb.or(isNull, notDelete)))
            .build()
            .list();
    }

    /**
     * Not filtered by user, so this returns the pending cards of all users.
     */
    public List<Card> getPendingCards() {
        return dao.queryBuilder()
            .where(CardDao.Properties.RequestStatus.eq(0))
            .list();
    }

    public Card getCard(String id) {

        Card card;

        try {
            // Clearing the session's cache makes the query build a fresh entity, so a caller's
            // card that is the same cached instance, already edited, is compared against the
            // stored values and not against itself.
            session.clear();
            card = dao.queryBuilder()
                .where(CardDao.Properties.Id.eq(id))
                .build()
                .unique();
        } catch (Exception e) {
            e.printStackTrace();
            card = null;
        }

        return card;
    }

    private CurrentUserCardsState(String userId, Context context) {

        this.userId = userId;

        this.session = new GuidebookDatabase(context).newGearsSession();
        this.dao = session.getCardDao();
        // Publishes through super so the rows just loaded are not merged back in.
        super.setData(loadUserCards());
    }
}
