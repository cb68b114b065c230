/*
 * Parses the data part of a sign-in reply. gbst sits at the top level, while cards and accounts
 * sit inside the "user" object. That object is also handed whole to the context as a CurrentUser.
 * The user must be parsed first, because its id is stamped on every provider account.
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

public class UserSignInResponseDataDeserializer implements JsonDeserializer<UserSignInResponse.Data> {

    private static final String GBST = "gbst";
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
     * Each account's user id is overwritten with the given id, whatever the account JSON held.
     */
    private static List<ProviderAccount> parseAccounts(String userId, JsonArray jsonArray, JsonDeserializationContext context) {

        List<ProviderAccount> accounts = new ArrayList<>();

        for (JsonElement jsonElement : jsonArray) {
            ProviderAccount account = context.deserialize(jsonElement, ProviderAccount.class);
            account.setUserId(userId);
            accounts.add(account);
        }
        return accounts;
    }

    @Override
    public UserSignInResponse.Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // "gbst", "user", "cards" and "accounts" are all required. A missing key gives null and
        // then a NullPointerException, so the whole parse fails rather than returning partial
        // data.
        JsonObject userJson = jsonObject.getAsJsonObject(USER);
        UserSignInResponse.Data data = new UserSignInResponse.Data();

        String gbst = jsonObject.get(GBST).getAsString();
        CurrentUser user = context.deserialize(userJson, CurrentUser.class);
        List<Card> cards = parseCards(userJson.getAsJsonArray(CARDS), context);
        // Example: user_id "42" with two accounts yields two ProviderAccounts whose user id is
        // "42".
        List<ProviderAccount> accounts = parseAccounts(user.getId(), userJson.getAsJsonArray(ACCOUNTS), context);

        data.setGbst(gbst);
        data.setUser(user);
        data.setCards(cards);
        data.setAccounts(accounts);

        return data;
    }
}
