/*
 * Reads a venue JSON object into three nullable strings and formats them for display. Only the
 * parts that are non-empty are joined, with ", " between them, so no stray comma appears when a
 * part is missing.
 */
package com.sydato.android.xml.types;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The place a guide is held: its venue's street, city and state.
 */
public class Location {

    public final String street;
    public final String city;
    public final String state;

    public Location(JSONObject venue) {
        street = optString(venue, "street");
        city = optString(venue, "city");
        state = optString(venue, "state");
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case leaves the field
     * null; any other value comes back in its string form.
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public boolean hasStreet() {
        return !TextUtils.isEmpty(street);
    }

    public boolean hasCityOrState() {
        return !TextUtils.isEmpty(city) || !TextUtils.isEmpty(state);
    }

    public String getCityStateString() {
        if (TextUtils.isEmpty(city)) {
            return TextUtils.isEmpty(state) ? "" : state;
        }
        return TextUtils.isEmpty(state) ? city : city + ", " + state;
    }

    /**
     * Example: street "1 Main", no city and state "ME" give "1 Main, ME"; with no street the
     * result is just "ME".
     */
    public String formattedAddress() {
        if (!hasStreet()) {
            return getCityStateString();
        }
        return hasCityOrState() ? street + ", " + getCityStateString() : street;
    }
}
