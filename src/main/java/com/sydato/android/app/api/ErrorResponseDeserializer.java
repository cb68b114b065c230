/*
 * Gson deserializer that turns an error body into the ErrorResponse subclass mapped to its numeric
 * code. If the body has no code, or ErrorResponse.getClassForCode returns null, it builds an
 * ErrorUnknown from the message. Otherwise the whole body is deserialized again as the chosen
 * class through the context.
 */
package com.sydato.android.app.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Picks the ErrorResponse subclass by the body's "code". A code without a subclass becomes an
 * ErrorUnknown carrying the body's message.
 */
public class ErrorResponseDeserializer implements JsonDeserializer<ErrorResponse> {

    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    @Override
    public ErrorResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        Class errorClass = null;
        if (jsonObject.has(CODE)) {
            // The code must be a JSON number or a numeric string. getAsInt throws on anything
            // else.
            errorClass = ErrorResponse.getClassForCode(jsonObject.get(CODE).getAsInt());
        }
        if (errorClass == null) {
            String message = null;
            // A missing or JSON-null message leaves message null. For example, a body holding only
            // an unmapped code yields an ErrorUnknown with a null message.
            if (jsonObject.has(MESSAGE) && !jsonObject.get(MESSAGE).isJsonNull()) {
                message = jsonObject.get(MESSAGE).getAsString();
            }
            return new ErrorResponse.ErrorUnknown(message);
        }
        return context.deserialize(json, errorClass);
    }
}
