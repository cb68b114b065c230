/*
 * Builds a Connection from one JSON object by hand, copying each known key through its setter.
 * Each optional key is read only when it is present and not JSON null. A missing field keeps
 * whatever value Connection starts with.
 */
package com.sydato.android.app.api.connection;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.Connection;

import java.lang.reflect.Type;

public class ConnectionDeserializer implements JsonDeserializer<Connection> {

    private static final String USER_ID = "user_id";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String GENDER = "gender";
    private static final String STATUS = "status";
    private static final String AVATAR_URL = "avatar";
    private static final String COVER_URL = "cover";
    private static final String NOTE = "note";
    private static final String STATE = "state";

    @Override
    public Connection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        // getAsJsonObject throws IllegalStateException when the element is an array or a
        // primitive, so the input must be a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        Connection connection = new Connection();

        // user_id is read whenever the key is present. getAsString also accepts a JSON number, so
        // 42 becomes the id "42".
        if (jsonObject.has(USER_ID)) {
            connection.setId(jsonObject.get(USER_ID).getAsString());
        }

        // The JSON-null check matters because getAsString on JsonNull throws. Without it,
        // {"firstName": null} would abort the whole parse.
        if (jsonObject.has(FIRST_NAME) && !jsonObject.get(FIRST_NAME).isJsonNull()) {
            connection.setFirstName(jsonObject.get(FIRST_NAME).getAsString());
        }

        if (jsonObject.has(LAST_NAME) && !jsonObject.get(LAST_NAME).isJsonNull()) {
            connection.setLastName(jsonObject.get(LAST_NAME).getAsString());
        }

        if (jsonObject.has(GENDER) && !jsonObject.get(GENDER).isJsonNull()) {
            connection.setGender(jsonObject.get(GENDER).getAsString());
        }

        if (jsonObject.has(STATUS) && !jsonObject.get(STATUS).isJsonNull()) {
            connection.setStatus(jsonObject.get(STATUS).getAsString());
        }

        if (jsonObject.has(AVATAR_URL) && !jsonObject.get(AVATAR_URL).isJsonNull()) {
            connection.setAvatarUrl(jsonObject.get(AVATAR_URL).getAsString());
        }

        if (jsonObject.has(COVER_URL) && !jsonObject.get(COVER_URL).isJsonNull()) {
            connection.setCoverUrl(jsonObject.get(COVER_URL).getAsString());
        }

        if (jsonObject.has(NOTE) && !jsonObject.get(NOTE).isJsonNull()) {
            connection.setNote(jsonObject.get(NOTE).getAsString());
        }

        // These state and note values belong to a bare Connection. When the Connection is nested
        // in a sync record, ConnectionSyncDeserializer may later overwrite them with the record's
        // top-level values.
        if (jsonObject.has(STATE) && !jsonObject.get(STATE).isJsonNull()) {
            connection.setState(jsonObject.get(STATE).getAsString());
        }

        return connection;
    }
}
