/*
 * One-shot Api request that deletes a card on the server, using the card id, the session token and
 * the card's timestamp. The factory reads the token from SessionState and copies the id and
 * timestamp from the card at creation, so later changes to the card are not seen.
 */
package com.sydato.android.app.api.card;

import android.content.Context;

import com.sydato.android.Card;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequestImpl;
import com.sydato.android.app.api.ServerResponseImpl;

@Deprecated
public class DeleteCardRequest extends ApiRequestImpl<ServerResponseImpl> {

    private String cardId;
    private final String gbst;
    private long timestamp;

    public static DeleteCardRequest makeDeleteCardRequest(Context context, Card card) {

        String gbst = SessionState.getInstance(context).getData();

        final DeleteCardRequest request = new DeleteCardRequest(card.getId(), gbst, card.getTimestamp());

        return request;
    }

    public DeleteCardRequest(String aCardId, String aGbst, long aTimestamp) {
        cardId = aCardId;
        gbst = aGbst;
        timestamp = aTimestamp;
    }

    /**
     * Returns whatever the Api returns; any RetrofitError from the call reaches the ApiRequestImpl
     * caller unchanged.
     */
    @Override
    protected ServerResponseImpl executeRequest(Api api) {
        return api.deleteCard(cardId, gbst, timestamp);
    }

}
