/*
 * Builds and queues a request that creates or accepts a connection, in two steps joined by the
 * `connection` field. `create` stores the connection and opens SelectCardActivity through the
 * fragment. The fragment must then pass its result to `onActivityResult`. When a matching card
 * result arrives, `onCardSelected` stamps the stored connection as an outbound PUT and pairs it
 * with the chosen card loaded from the card DAO. It queues a CreateConnectionRequest with its own
 * API and persistence objects, then clears the field. Whether a guide id was given at construction
 * decides between the accept path and the new-request path.
 */
package com.sydato.android.app.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.Card;
import com.sydato.android.CardDao;
import com.sydato.android.Connection;
import com.sydato.android.DaoSession;
import com.sydato.android.SharedCard;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.cards.SelectCardActivity;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.request.ConnectionApi;
import com.sydato.android.app.connection.request.ConnectionApiImpl;
import com.sydato.android.app.connection.request.create.CreateConnectionData;
import com.sydato.android.app.connection.request.create.CreateConnectionPersistence;
import com.sydato.android.app.connection.request.create.CreateConnectionPersistenceImpl;
import com.sydato.android.app.connection.request.create.CreateConnectionRequest;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionality to initiate and complete the act of creating a new connection. The
 * initiation process includes selecting the card to send (starting with Select Card activity),
 * while the completion process maps the outcome of the select card activity to a create connection
 * request.
 */
public class ConnectionCreator {

    /**
     * Marks results that come back from SelectCardActivity, so `onActivityResult` can ignore
     * results meant for other requests.
     */
    private final static int SELECT_CARD_REQUEST_CODE = 100;
    /**
     * Null selects `acceptConnection`; any value selects `makeConnection`, which puts this id and
     * the greeting into the request info.
     */
    private final Integer guideId;
    private final Context context;
    private final Api api;
    private final Fragment fragment;
    private final CardDao cardDao;
    /**
     * Holds the connection between `create` and the card result. It is null before the first
     * `create` and again after a result has been handled, so a repeated result is rejected.
     */
    private Connection connection;

    public ConnectionCreator(Fragment fragment) {
        // Passes no guide id, so every request built by this instance takes the accept path.
        this(null, fragment);
    }

    public ConnectionCreator(Integer guideId, Fragment fragment) {
        this.guideId = guideId;
        // The fragment must be attached here, since `getActivity()` is dereferenced; the
        // application context is kept instead of the activity.
        this.context = fragment.getActivity().getApplicationContext();
        this.api = ApiUtil.newApi(context);
        this.fragment = fragment;
        GuidebookDatabase db = new GuidebookDatabase(context);
        DaoSession gearsSession = db.newGearsSession();
        cardDao = gearsSession.getCardDao();
    }

    private CreateConnectionRequest createRequest(String cardId, String greeting) {
        // For example, with guideId 5 and greeting "Hi", `makeConnection` writes both into the
        // request info; with a null guideId any greeting is dropped.
        Connection connection = guideId == null? acceptConnection(): makeConnection(greeting);
        CreateConnectionData requestData = makeData(connection, cardId);
        ConnectionApi api = makeApi();
        CreateConnectionPersistence persistence = makePersistence();
        return new CreateConnectionRequest(requestData, api, persistence);
    }

    private CreateConnectionData makeData(Connection connection, String cardId) {
        // Loads the chosen card by the id returned from SelectCardActivity and wraps it as the
        // only shared card of the request.
        Card card = cardDao.load(cardId);
        SharedCard sharedCard = SharedCard.create(card, connection, 0);
        List<SharedCard> sharedCardList = new ArrayList<>();
        sharedCardList.add(sharedCard);
        return new CreateConnectionData(connection, sharedCardList);
    }

    private CreateConnectionPersistence makePersistence() {
        ConnectionState connectionState = ConnectionState.getInstance(context);
        GuidebookDatabase db = new GuidebookDatabase(context);
        return new CreateConnectionPersistenceImpl(connectionState, db);
    }

    private ConnectionApi makeApi() {
        // Reads the current session data at the moment the request is built, not when this object
        // was constructed.
        String gbst = SessionState.getInstance(context).getData();
        return new ConnectionApiImpl(api, gbst);
    }

    public void create(Connection connection) {
        // Replaces any connection still pending from an earlier call, so only the latest one can
        // match a result.
        this.connection = connection;
        Intent intent = new Intent(fragment.getActivity(), SelectCardActivity.class);
        intent.putExtra("userName", LocaleUtil.getName(connection.getFirstName(), connection.getLastName()));
        intent.putExtra("avatarUrl", connection.getAvatarUrl());
        intent.putExtra("userId", connection.getId());
        intent.putExtra("gender", connection.getGender());
        // The extras carry display data and the id that `onCardSelected` later compares against
        // the returned "userId".
        intent.putExtra("getGreeting", false);
        fragment.startActivityForResult(intent, SELECT_CARD_REQUEST_CODE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other request code, so the caller can offer the result elsewhere.
        // A result with this code that is not RESULT_OK counts as handled and leaves `connection`
        // as it is. An OK result is handled only if `onCardSelected` accepts it.
        return requestCode == SELECT_CARD_REQUEST_CODE && (resultCode != Activity.RESULT_OK || onCardSelected(data.getExtras()));
    }

    private boolean onCardSelected(Bundle extras) {

        boolean processed = false;
        // All three are needed: a pending connection, a chosen card and the id of the user the
        // card was picked for.
        if(connection != null && extras.containsKey("cardId") && extras.containsKey("userId")) {
            String id = extras.getString("userId");
            // Ignores a result picked for a different user than the pending connection, and
            // returns false for it.
            if(id.equals(connection.getId())) {
                processed = true;
                String cardId = extras.getString("cardId");
                // The greeting is optional and stays null when the activity sent none.
                String greeting = extras.containsKey("greeting")? extras.getString("greeting"): null;
                CreateConnectionRequest request = createRequest(cardId, greeting);
                RequestQueue.getInstance().queue(request);
                // don't process this more than once
                connection = null;
            }
        }

        return processed;
    }

    /**
     * Changes the stored connection object itself rather than a copy. It marks the connection as
     * an outbound PUT with no guide id or greeting, stamped with the current time.
     */
    private Connection acceptConnection() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setType(RequestInfo.TYPE.PUT);
        connection.setRequestInfo(requestInfo.toString());
        connection.setTimestamp(System.currentTimeMillis());
        connection.setState("outbound");
        return connection;
    }

    private Connection makeConnection(final String greeting) {

        // Same stamping as `acceptConnection`, but the request info also carries the guide id and
        // the greeting chosen in SelectCardActivity.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setType(RequestInfo.TYPE.PUT);
        requestInfo.setGuideId(guideId);
        requestInfo.setGreeting(greeting);
        connection.setRequestInfo(requestInfo.toString());
        connection.setTimestamp(System.currentTimeMillis());
        connection.setState("outbound");
        return connection;

    }



}
