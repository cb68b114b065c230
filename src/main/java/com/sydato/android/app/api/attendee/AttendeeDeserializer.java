/*
 * Builds an Attendee model from one JSON object using Gson, mapping short wire keys to the model's
 * setters. The user id is read unconditionally, and each other field is copied only when its key
 * holds a value.
 */
package com.sydato.android.app.api.attendee;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.appguidedatabase.Attendee;

import java.lang.reflect.Type;

/**
 * Gson calls deserialize once per attendee element it meets, so registering this adapter decides
 * how every Attendee in a payload is built.
 */
public class AttendeeDeserializer implements JsonDeserializer<Attendee> {

    private static final String USER_ID = "uid";
    private static final String FIRST_NAME = "f";
    private static final String LAST_NAME = "l";
    private static final String STATUS = "status";
    private static final String GENDER = "g";
    private static final String AVATAR_URL = "av";
    private static final String COVER_URL = "cover";

    @Override
    public Attendee deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is an array, primitive or
        // JSON null.
        JsonObject json = jsonElement.getAsJsonObject();

        Attendee model = new Attendee();

        // The id is required: a missing "uid" makes get return null and this call fail with a
        // NullPointerException.
        model.setId(json.get(USER_ID).getAsString());

        // Optional keys are copied only when present. An absent key or one holding JSON null keeps
        // the model's default.
        if (json.has(FIRST_NAME) && !json.get(FIRST_NAME).isJsonNull()) {
            // getAsString also accepts numbers and booleans, returning their text, so a numeric
            // value such as 5 is stored as "5".
            model.setFirstName(json.get(FIRST_NAME).getAsString());
        }
        if (json.has(LAST_NAME) && !json.get(LAST_NAME).isJsonNull()) {
            model.setLastName(json.get(LAST_NAME).getAsString());
        }
        if (json.has(GENDER) && !json.get(GENDER).isJsonNull()) {
            model.setGender(json.get(GENDER).getAsString());
        }
        if (json.has(STATUS) && !json.get(STATUS).isJsonNull()) {
            model.setStatus(json.get(STATUS).getAsString());
        }
        if (json.has(AVATAR_URL) && !json.get(AVATAR_URL).isJsonNull()) {
            model.setAvatarUrl(json.get(AVATAR_URL).getAsString());
        }
        if (json.has(COVER_URL) && !json.get(COVER_URL).isJsonNull()) {
            model.setCoverUrl(json.get(COVER_URL).getAsString());
        }

        return model;
    }
}
