/*
 * Parses the data part of an update-profile reply. Cards and accounts are read from inside the
 * "user" object, not beside it. That object is also handed whole to the context as a CurrentUser,
 * and each card and account goes through the same context.
 */
package com.sydato.android.app.api.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.Card;
import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CurrentUserResponseDataDeserializer implements JsonDeserializer<UpdateProfileResponse.Data> {

    private static final String USER = "user";
    private static final String CARDS = "cards";
    private static final String ACCOUNTS = "accounts";

    /**
     * Keeps the array order. An empty array gives an empty list.
     */
    private static List<Card> parseCards(JsonArray jsonArray, JsonDeserializationContext context) {

        List<Card> cards = new ArrayList<>();

        for (JsonElement jsonElement : jsonArray) {

            Card card = context.deserialize(jsonElement, Card.class);
            cards.add(card);
        }
        return cards;
    }

    /**
     * Accounts are taken as the context returns them. Unlike the sign-in parser, this one stamps
     * no user id on them.
     */
    private static List<ProviderAccount> parseAccounts(JsonArray jsonArray, JsonDeserializationContext context) {

        List<ProviderAccount> accounts = new ArrayList<>();

        for (JsonElement jsonElement : jsonArray) {
            ProviderAccount account = context.deserialize(jsonElement, ProviderAccount.class);
            accounts.add(account);
        }
        return accounts;
    }



    @Override
    public UpdateProfileResponse.Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // "user", "cards" and "accounts" are all required. getAsJsonObject and getAsJsonArray
        // return null for a missing key, and the next dereference or loop then throws
        // NullPointerException.
        JsonObject userJson = jsonObject.getAsJsonObject(USER);
        UpdateProfileResponse.Data data = new UpdateProfileResponse.Data();

        CurrentUser user = context.deserialize(userJson, CurrentUser.class);
        List<Card> cards = parseCards(userJson.getAsJsonArray(CARDS), context);
        List<ProviderAccount> accounts = parseAccounts(userJson.getAsJsonArray(ACCOUNTS), context);

        data.setUser(user);
        data.setCards(cards);
        data.setAccounts(accounts);

        return data;
    }
}
