/*
 * Runs card save and delete API calls asynchronously and applies the outcome to the current user's
 * card state. Save copies the server-assigned id onto the local card before reporting success to
 * CurrentUserCardsState, and Delete reports the removal the same way. On failure both set the
 * card's request status to -1 unless the error is a network error, then log and show a failure
 * toast. onStart does nothing, and onCancel only logs.
 */
package com.sydato.android.app.account.cards.request;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sydato.android.Card;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.api.ApiRequest;
import com.sydato.android.app.api.ApiRequestAsync;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.api.card.CardResponse;
import com.sydato.android.app.api.card.DeleteCardRequest;
import com.sydato.android.app.api.card.SaveCardRequest;

/**
 * This class encapsulates:
 *   1. Calling the HTTP request.
 *   2. Following success/error callbacks.
 *   3. Updating the CurrentUserCardsState.
 */
@Deprecated
public class CardApiRequestAsync {

    private static final String TAG = "CardApiRequestAsync";

    @Deprecated
    public static class Save extends ApiRequestAsync<CardResponse> {

        private final SaveCardRequest request;
        private final Context context;
        /**
         * This card object is mutated in onSuccess and passed on to the shared state, so the
         * caller's instance sees the new id.
         */
        private final Card card;

        public Save(SaveCardRequest request, Context context, Card card) {
            this.request = request;
            this.context = context;
            this.card = card;
        }

        @Override
        protected ApiRequest<CardResponse> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(CardResponse response) {
            // The response carries the card as the server stored it; after a create its id can
            // differ from the local one.
            Card newCard = response.getData();
            // Only the id is taken from the server copy; the local card keeps its other fields and
            // is the object passed on.
            if (!card.getId().equals(newCard.getId())) {
                card.setId(newCard.getId());
            }
            // The state instance is looked up by the current user's id, so the update lands in
            // that user's cards.
            CurrentUserCardsState.getInstance(
                    CurrentUserState.getUserId(context), context).onCreateOrUpdateRequestSuccess(card);

            Log.d(TAG, "Card create/update success. response: " + response);
            Toast.makeText(context, context.getString(R.string.SAVED), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onError(ErrorResponse error) {
            // A card set to -1 is no longer picked up by CardRequestRestorer, which requeues only
            // status 0; a network error leaves the status as it was, e.g. 0 stays 0 and is queued
            // again on the next restore.
            if (error.getType() != ErrorResponse.TYPE.NETWORK_ERROR) {
                // Network errors leave the status unchanged; other errors mark the card as failed.
                CurrentUserCardsState.getInstance(
                        CurrentUserState.getUserId(context), context).setRequestStatus(card, -1);
            }

            // The failure toast is shown for every error type, network errors included.
            Log.e(TAG, "Card create/update error. message: " + error.getMessage());
            Log.e(TAG, "Card create/update error. type: " + error.getType());
            Toast.makeText(context, context.getString(R.string.SERVER_REQUEST_FAIL), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onCancel() {
            // Cancellation leaves the card's request status as it was.
            Log.d(TAG, "Card create/update onCancel");
        }
    }

    @Deprecated
    public static class Delete extends ApiRequestAsync<ServerResponseImpl> {

        private final DeleteCardRequest request;
        private Context context;
        private Card card;

        public Delete(DeleteCardRequest request, Context context, Card card) {
            this.request = request;
            this.context = context;
            this.card = card;
        }

        @Override
        protected ApiRequest<ServerResponseImpl> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(final ServerResponseImpl response) {
            // Nothing is read from the delete response; only the local card is passed to the
            // state.
            CurrentUserCardsState.getInstance(
                    CurrentUserState.getUserId(context), context).onDeleteRequestSuccess(card);

            Log.d(TAG, "Card delete success. response: " + response);
            Toast.makeText(context, context.getString(R.string.DELETED), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onError(ErrorResponse error) {
            // Same status rule as Save: -1 on any non-network error, unchanged otherwise.
            if (error.getType() != ErrorResponse.TYPE.NETWORK_ERROR) {
                // Network errors leave the status unchanged; other errors mark the card as failed.
                CurrentUserCardsState.getInstance(
                        CurrentUserState.getUserId(context), context).setRequestStatus(card, -1);
            }
            Log.e(TAG, "Card delete error. message: " + error.getMessage());
            Log.e(TAG, "Card delete error. type: " + error.getType());
            Toast.makeText(context, context.getString(R.string.SERVER_REQUEST_FAIL), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onCancel() {
            // As with Save, cancelling does not touch the card's request status.
            Log.d(TAG, "Card delete onCancel");
        }
    }
}
