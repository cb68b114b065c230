/*
 * Rebuilds queued work for cards whose last request never finished. It opens a database session,
 * selects cards with request status 0, turns each card's request type into a create, update or
 * delete CardRequest, and puts that request on the shared RequestQueue. Cards with any other
 * request type are skipped.
 */
package com.sydato.android.app.account.cards.request;

import android.content.Context;

import com.sydato.android.Card;
import com.sydato.android.CardDao;
import com.sydato.android.DaoSession;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.card.CardRequest;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.database.GuidebookDatabase;

import java.util.List;

/**
 * Reloads any card requests that were not completed to the request queue.
 */
public class CardRequestRestorer {

    private final CardDao cardDao;
    private final GuidebookDatabase guidebookDatabase;
    private final Context context;
    /**
     * The singleton queue, the same instance LinkAccountFragmentView posts link requests to.
     */
    private final RequestQueue requestQueue = RequestQueue.getInstance();

    public static void restoreRequests(Context context) {
        new CardRequestRestorer(context).restoreRequests();
    }

    public CardRequestRestorer(Context context) {
        // Each restorer makes its own GuidebookDatabase and DAO session, so every call to the
        // static restoreRequests opens a new one.
        this.guidebookDatabase = new GuidebookDatabase(context);
        DaoSession daoSession = guidebookDatabase.newGearsSession();
        cardDao = daoSession.getCardDao();
        this.context = context;
    }

    public void restoreRequests() {
        // request status 0: incomplete
        List<Card> cards = cardDao.queryBuilder().where(
                CardDao.Properties.RequestStatus.eq(0)).list();

        Request nextRequest;
        for (Card card : cards) {
            // Requests are queued in the order the query returns cards; a null from restore marks
            // an unknown type and is dropped.
            nextRequest = restore(card);
            if (nextRequest != null) {
                requestQueue.queue(nextRequest);
            }
        }
    }

    // request types: 0 create, 1 update, 2 delete
    public Request restore(Card card) {
        // Example: a card with status 0 and type 1 becomes a CardRequest.Update on the queue.
        if (2 == card.getRequestType()) {
            return makeDeleteRequest(card);
        } else if (0 == card.getRequestType()) {
            return makeCreateRequest(card);
        } else if (1 == card.getRequestType()) {
            return makeUpdateRequest(card);
        } else {
            return null; // unsupported...
        }
    }

    private Request makeDeleteRequest(Card card) {
        return new CardRequest.Delete(context, card);
    }

    private Request makeCreateRequest(Card card) {
        return new CardRequest.Create(context, card);
    }

    private Request makeUpdateRequest(Card card) {
        return new CardRequest.Update(context, card);
    }

}
