/*
 * Builds a Card from one server JSON object, copying user and card ids unconditionally and other
 * fields only when their keys exist. The nested details object is kept as its JSON text. A card
 * flagged as deleted is returned with its request type and status set, so callers can tell it
 * apart from a live card.
 */
package com.sydato.android.app.api.card;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.Card;

import java.lang.reflect.Type;

public class CardDeserializer implements JsonDeserializer<Card> {

    private static final String CARD_ID = "card_id";
    private static final String USER_ID = "user_id";
    private static final String PRIMARY_TITLE = "title";
    private static final String SECONDARY_TITLE = "company";
    private static final String IMAGE_URL = "image";
    private static final String DELETED = "deleted";
    private static final String DETAILS = "details";
    private static final String RANK = "rank";
    private static final String TIMESTAMP = "modified";

    @Override
    public Card deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Card model = new Card();

        JsonObject json = jsonElement.getAsJsonObject();

        // Both ids are required; a missing "user_id" or "card_id" leaves get returning null and
        // fails here with a NullPointerException.
        model.setUserId(json.get(USER_ID).getAsString());
        model.setId(json.get(CARD_ID).getAsString());

        if (json.has(PRIMARY_TITLE)) {
            model.setTitlePrimary(json.get(PRIMARY_TITLE).getAsString());
        }

        if (json.has(SECONDARY_TITLE)) {
            model.setTitleSecondary(json.get(SECONDARY_TITLE).getAsString());
        }

        if (json.has(IMAGE_URL)) {
            model.setImageUrl(json.get(IMAGE_URL).getAsString());
        }

        if (json.has(DETAILS)) {
            // details must be a JSON object and is stored as its serialized text, so {"phone":"1"}
            // is saved as that exact string for later parsing.
            model.setDetails(json.get(DETAILS).getAsJsonObject().toString());
        }

        if (json.has(RANK)) {
            // rank is read as an int and "modified" as a long; a non-numeric string in either
            // throws NumberFormatException.
            model.setRank(json.get(RANK).getAsInt());
        }

        if (json.has(TIMESTAMP)) {
            model.setTimestamp(json.get(TIMESTAMP).getAsLong());
        }

        // A "deleted" value of false, or no key at all, leaves the request type and status at the
        // Card's defaults.
        if (json.has(DELETED)) {
            boolean isDeleted = json.get(DELETED).getAsBoolean();
            if (isDeleted) {
                // mark the card's request state for a server-side deletion
                model.setRequestType(2);
                model.setRequestStatus(1);
            }
        }

        return model;
    }
}
