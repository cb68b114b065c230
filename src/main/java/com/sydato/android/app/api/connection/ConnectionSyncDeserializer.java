/*
 * Turns one sync record into a ConnectionSync. The nested "user" object goes to the context, and
 * so to whatever Connection deserializer it holds. user_id, note, state and modified sit at the
 * record's top level. Those top-level values are stored on the ConnectionSync and also pushed down
 * into the nested Connection, so they win over the values inside "user". Cards are handed to the
 * context one element at a time.
 */
package com.sydato.android.app.api.connection;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.Card;
import com.sydato.android.Connection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionSyncDeserializer implements JsonDeserializer<ConnectionSync> {

    private static final String USER_ID = "user_id";
    private static final String CONNECTION = "user";
    private static final String NOTE = "note";
    private static final String STATE = "state";
    private static final String MODIFIED = "modified";

    private static final String CARDS = "cards";

    /**
     * Hands each element to the context as a Card and keeps the array order. An empty array gives
     * an empty, mutable list.
     */
    private static List<Card> makeCards(JsonArray jsonArray, JsonDeserializationContext jsonDeserializerContext) {

        List<Card> cards = new ArrayList<Card>();

        for (JsonElement jsonElement : jsonArray) {

            Card card = jsonDeserializerContext.deserialize(jsonElement, Card.class);
            cards.add(card);
        }
        return cards;
    }

    @Override
    public ConnectionSync deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializerContext) throws JsonParseException {

        ConnectionSync target = new ConnectionSync();
        JsonObject jsonObject = json.getAsJsonObject();

        Connection connection = null;

        // Without a "user" key the connection stays null, and every copy into it further down is
        // skipped.
        if (jsonObject.has(CONNECTION)) {
            connection = jsonDeserializerContext.deserialize(jsonObject.get(CONNECTION), Connection.class);
        }
        target.setConnection(connection);

        String userId = null;
        String state = null;
        String note = null;
        Long modified = null;

        if (jsonObject.has(USER_ID)) {
            userId = jsonObject.get(USER_ID).getAsString();
        }

        if (jsonObject.has(MODIFIED)) {
            modified = jsonObject.get(MODIFIED).getAsLong();
        }

        if (jsonObject.has(NOTE)) {
            note = jsonObject.get(NOTE).getAsString();
        }

        if (jsonObject.has(STATE)) {
            state = jsonObject.get(STATE).getAsString();
        }

        // Setters run only for values that were found, so absent keys leave ConnectionSync's
        // defaults untouched.
        if (userId != null) {
            target.setUserId(userId);
        }

        if (note != null) {
            target.setNote(note);
        }

        if (state != null) {
            target.setState(state);
        }

        // Example: {"user":{"note":"a"},"note":"b","modified":5} yields a Connection with note "b"
        // and timestamp 5. modified is kept only on the Connection, never on the ConnectionSync.
        if (connection != null && modified != null) {
            connection.setTimestamp(modified);
        }

        if (connection != null && state != null) {
            connection.setState(state);
        }

        if (connection != null && note != null) {
            connection.setNote(note);
        }

        if (connection != null && userId != null) {
            connection.setId(userId);
        }

        List<Card> cards;

        if (jsonObject.has(CARDS)) {
            cards = makeCards(jsonObject.getAsJsonArray(CARDS), jsonDeserializerContext);
        } else {
            // Collections.emptyList is immutable. Callers that add to the cards of a record
            // without "cards" get UnsupportedOperationException.
            cards = Collections.emptyList();
        }

        target.setCards(cards);

        return target;
    }

}
