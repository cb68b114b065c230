/*
 * Pending server change for a connection, stored as JSON text. parse reads that text back and
 * toString writes it, so the two round-trip through the same Gson instance. guideId appears as
 * guide_id in the JSON.
 */
package com.sydato.android.app.connection;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * What is still to be sent to the server for a connection: its kind, and for a new request the
 * guide it was made in and the greeting. Kept as JSON text in Connection.requestInfo.
 */
public class RequestInfo {

    /**
     * Gson stores a constant by its name, for example "PUT".
     */
    public enum TYPE {
        PUT, EDIT, DELETE
    }

    /**
     * One shared instance. Gson is thread-safe, so parse and toString may run on any thread.
     */
    private static final Gson GSON = new Gson();

    private TYPE type;
    @SerializedName("guide_id")
    private Integer guideId;
    private String greeting;

    /**
     * @return the request info kept in text, or null when there is none or it cannot be read
     */
    public static RequestInfo parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return GSON.fromJson(text, RequestInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    @Override
    public String toString() {
        // This JSON is the stored form, so a change here also changes what parse has to read back.
        return GSON.toJson(this);
    }
}
