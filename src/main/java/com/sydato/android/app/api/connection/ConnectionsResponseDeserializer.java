/*
 * Parses the connections-list reply by hand. code and server_time go into the inherited envelope
 * fields. Each element of the "data" array is handed back to the context as a ConnectionSync. Any
 * of the three keys may be absent, and an absent key leaves its field unset.
 */
package com.sydato.android.app.api.connection;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConnectionsResponseDeserializer implements JsonDeserializer<ConnectionsResponse> {

    private static final String CODE = "code";
    private static final String SERVER_TIME = "server_time";
    private static final String CONNECTIONS = "data";

    @Override
    public ConnectionsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        ConnectionsResponse response = new ConnectionsResponse();

        JsonObject jsonObject = json.getAsJsonObject();

        if (jsonObject.has(CODE)) {
            response.setCode(jsonObject.get(CODE).getAsInt());
        }

        if (jsonObject.has(SERVER_TIME)) {
            response.setServerTime(jsonObject.get(SERVER_TIME).getAsLong());
        }

        // A missing "data" key leaves connections null rather than empty, so callers must check
        // for null. A "data" value that is present but not an array makes getAsJsonArray throw
        // ClassCastException.
        if (jsonObject.has(CONNECTIONS)) {
            response.setConnections(makeConnections(jsonObject.getAsJsonArray(CONNECTIONS), jsonDeserializationContext));
        }

        return response;
    }

    private List<ConnectionSync> makeConnections(JsonArray jsonArray, JsonDeserializationContext jsonDeserializationContext) {
        List<ConnectionSync> connections = new ArrayList<ConnectionSync>();

        // Each record is parsed by whatever deserializer the context holds for ConnectionSync. The
        // result list keeps the array order.
        for (JsonElement jsonElement : jsonArray){
            ConnectionSync connectionSync = jsonDeserializationContext.deserialize(jsonElement, ConnectionSync.class);
            connections.add(connectionSync);
        }

        return connections;
    }

}
