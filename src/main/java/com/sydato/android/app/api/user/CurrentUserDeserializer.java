/*
 * Builds a CurrentUser from a JSON object by hand. user_id is required. The name, gender, status
 * and image fields are optional and are skipped when absent or JSON null. Keys such as cards or
 * accounts in the same object are ignored here; the reply deserializers read them separately.
 */
package com.sydato.android.app.api.user;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.CurrentUser;

import java.lang.reflect.Type;

public class CurrentUserDeserializer implements JsonDeserializer<CurrentUser> {

    private static final String USER_ID = "user_id";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String GENDER = "gender";
    private static final String STATUS = "status";
    private static final String AVATAR_URL = "avatar";
    private static final String COVER_URL = "cover";

    @Override
    public CurrentUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        CurrentUser currentUser = new CurrentUser();

        // JsonObject.get returns null for a missing key, so an object without user_id throws
        // NullPointerException here. A JSON null value makes getAsString throw instead.
        currentUser.setId(jsonObject.get(USER_ID).getAsString());

        // An absent or null value leaves the field as CurrentUser starts it.
        if (jsonObject.has(FIRST_NAME) && !jsonObject.get(FIRST_NAME).isJsonNull()) {
            currentUser.setFirstName(jsonObject.get(FIRST_NAME).getAsString());
        }

        if (jsonObject.has(LAST_NAME) && !jsonObject.get(LAST_NAME).isJsonNull()) {
            currentUser.setLastName(jsonObject.get(LAST_NAME).getAsString());
        }

        if (jsonObject.has(GENDER) && !jsonObject.get(GENDER).isJsonNull()) {
            currentUser.setGender(jsonObject.get(GENDER).getAsString());
        }

        if (jsonObject.has(STATUS) && !jsonObject.get(STATUS).isJsonNull()) {
            currentUser.setStatus(jsonObject.get(STATUS).getAsString());
        }

        if (jsonObject.has(AVATAR_URL) && !jsonObject.get(AVATAR_URL).isJsonNull()) {
            currentUser.setAvatarUrl(jsonObject.get(AVATAR_URL).getAsString());
        }

        if (jsonObject.has(COVER_URL) && !jsonObject.get(COVER_URL).isJsonNull()) {
            currentUser.setCoverUrl(jsonObject.get(COVER_URL).getAsString());
        }

        return currentUser;
    }

}
