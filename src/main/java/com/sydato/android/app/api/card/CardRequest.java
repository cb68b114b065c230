/*
 * Groups queued card operations that keep the local card state and the server in step. Each
 * request first changes CurrentUserCardsState in onPreExecute, then execute makes the Api call and
 * turns the outcome into a success, retry or error Response. Finally onSuccess or onError reports
 * back to the same state. Core holds what all of them share: application context, session token,
 * Api instance, the card and a flag that silences toasts once a network retry has been requested.
 */
package com.sydato.android.app.api.card;

import android.content.Context;

import com.sydato.android.Card;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.GetMyProfileRequest;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

public class CardRequest {

    protected static final String CRTAG = "CardRequest";

    /**
     * Base for card requests; the session token and Api are fixed at construction, so a request
     * keeps the token that was current when it was created.
     */
    public static abstract class Core<T> implements Request<T, ErrorResponse> {

        protected Context context;
        protected final String gbst;
        protected Api api;
        protected Card card;
        protected boolean isRetry = false;

        public Core(Context aContext, Card aCard) {
            // The application context is kept instead of the caller's, so a queued request does
            // not hold on to an Activity.
            context = aContext.getApplicationContext();

            gbst = SessionState.getInstance(context).getData();
            api = ApiUtil.newApi(context);

            card = aCard;
        }

        /**
         * Returns true only for NOT_AUTHORIZED, after toasting and signing the user out; callers
         * then skip their own error handling for that error.
         */
        protected boolean consumeAuthorizationError(ErrorResponse error) {
            if (error.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED) {
                makeToast(R.string.NOT_AUTHORIZED_SIGN_OUT);
                Util.setUserSignedOut(context);
                return true;
            }

            return false;
        }

        public void makeToast(int stringResourceId) {
            makeToast(context.getString(stringResourceId));
        }

        public void makeToast(ErrorResponse error) {
            makeToast(error.getReason());
        }

        /**
         * Once isRetry is set, every later toast from this request is suppressed, so a retried
         * request does not show messages again.
         */
        public void makeToast(String message) {
            if (!isRetry) {
                ToastUtil.showToastCenter(context, message);
            }
        }

    }

    /**
     * Shared create/update logic; subclasses supply onPreExecute to apply the change locally
     * before the server call.
     */
    public static abstract class Save extends Core<CardResponse> {

        protected static final String TAG = "CardRequest.Save";

        private TypedString cardId;
        private TypedString title;
        private TypedString company;
        private TypedString details;

        public abstract void onPreExecute();

        public Save(Context aContext, Card incomingCard) {
            super(aContext, incomingCard);

            // Id, title, company and details are captured as form values here, with null turned
            // into "", so later edits to the card are not sent. The timestamp, by contrast, is
            // read from the card when execute runs.
            String cardId = (incomingCard.getId() == null ? "" : incomingCard.getId());
            this.cardId = new TypedString(cardId);

            String cardTitle = (incomingCard.getTitlePrimary() == null ? "" : incomingCard.getTitlePrimary());
            this.title = new TypedString(cardTitle);

            String cardCompany = (incomingCard.getTitleSecondary() == null ? "" : incomingCard.getTitleSecondary());
            this.company = new TypedString(cardCompany);

            String cardDetails = (incomingCard.getDetails() == null ? "" : incomingCard.getDetails());
            this.details = new TypedString(cardDetails);
        }

        @Override
        public Response<CardResponse, ErrorResponse> execute() {
            Response<CardResponse, ErrorResponse> response;

            try {
                CardResponse cardResponse;

                if (cardId == null) { // must be a creation
                    cardResponse = api.createCard(gbst, card.getTimestamp(), title, company, details);
                } else { // create or update
                    cardResponse = api.createOrUpdateCard(gbst, card.getTimestamp(), cardId, title, company, details);
                }

                response = Response.success(cardResponse);

            } catch (RetrofitError e) {
                e.printStackTrace();

                if (e.isNetworkError()) {
                    isRetry = true;
                    response = Response.retry();

                } else {
                    ErrorResponse errorResponse = ApiUtil.parseError(e);
                    response = Response.error(errorResponse);
                }

            }

            return response;
        }

        @Override
        public void onSuccess(CardResponse data) {
            // The local card, not the returned CardResponse data, is passed back to the state.
            CurrentUserCardsState.getInstance(context).onCreateOrUpdateRequestSuccess(card);

        }

        @Override
        public void onError(ErrorResponse error) {
            LogUtil.e(TAG, error);

            // After an authorization error the card state is left as it is, since the user is
            // signed out.
            if (!consumeAuthorizationError(error)) {
                CurrentUserCardsState.getInstance(context).onCreateOrUpdateRequestError(card);
                makeToast(error);
            }

        }

    }

    /**
     * Adds the card to the local state before the server call.
     */
    public static class Create extends Save {

        private static final String TAG = CRTAG + ".Create";

        public Create(Context aContext, Card incomingCard) {
            super(aContext, incomingCard);
        }

        public void onPreExecute() {
            CurrentUserCardsState.getInstance(context).createCard(card);
        }

    }

    /**
     * Applies the edited card to the local state before the server call.
     */
    public static class Update extends Save {

        private static final String TAG = CRTAG + ".Update";

        public Update(Context aContext, Card incomingCard) {
            super(aContext, incomingCard);
        }

        public void onPreExecute() {
            CurrentUserCardsState.getInstance(context).updateCard(card);
        }

    }

    /**
     * Removes the card locally first, then asks the server to delete it by id and timestamp.
     */
    public static class Delete extends Core<ServerResponseImpl> {

        private static final String TAG = CRTAG + ".Delete";

        public Delete(Context aContext, Card incomingCard) {
            super(aContext, incomingCard);
        }

        @Override
        public void onPreExecute() {
            CurrentUserCardsState.getInstance(context).deleteCard(card);
        }

        @Override
        public Response<ServerResponseImpl, ErrorResponse> execute() {
            Response<ServerResponseImpl, ErrorResponse> response;

            try {
                ServerResponseImpl serverResponse = api.deleteCard(card.getId(), gbst, card.getTimestamp());
                response = Response.success(serverResponse);

            } catch (RetrofitError e) {
                e.printStackTrace();

                if (e.isNetworkError()) {
                    // Unlike Save, this path does not set isRetry.
                    response = Response.retry();

                } else {
                    ErrorResponse errorResponse = ApiUtil.parseError(e);
                    response = Response.error(errorResponse);
                }

            }

            return response;
        }

        @Override
        public void onSuccess(ServerResponseImpl data) {
            CurrentUserCardsState.getInstance(context).onDeleteRequestSuccess(card);

        }

        @Override
        public void onError(ErrorResponse error) {
            LogUtil.e(TAG, error);

            if (!consumeAuthorizationError(error)) {

                // A card the server no longer has counts as deleted, so the local removal stands.
                if (error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST) {
                    CurrentUserCardsState.getInstance(context).onDeleteRequestSuccess(card);
                } else { // failed delete
                    // The local deletion is still confirmed, and a profile request is queued so
                    // the user's cards are fetched from the server again.
                    CurrentUserCardsState.getInstance(context).onDeleteRequestSuccess(card);
                    RequestQueue.getInstance().queue(new GetMyProfileRequest(context));
                }

            }

        }

    }

}
