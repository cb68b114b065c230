/*
 * Records a per-guide attendance flag in one JSON object, keyed by guide id and stored as a string
 * in SharedPreferences, and publishes that object to observers after each change. Reads go
 * straight to the stored string rather than to the published data.
 */
package com.sydato.android.app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.app.mvvm.SmartObservable;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserAttendingEvents extends SmartObservable<JSONObject> {

    private static final String PREF_NAME = "ATTENDING_EVENTS";
    private static final String PREF_KEY = "ATTENDING";

    private static CurrentUserAttendingEvents ourInstance;

    public static CurrentUserAttendingEvents getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new CurrentUserAttendingEvents(context);
        }
        return ourInstance;
    }

    private SharedPreferences pref;

    public void setAttendance(int guideId, boolean attending) {

        JSONObject events;

        try {

            // A missing or unparsable stored value falls back to an empty object, so the write
            // still succeeds; for example setAttendance(42, true) with nothing usable stored saves
            // {"42":true}.
            String eventsString = pref.getString(PREF_KEY, "{}");
            events = new JSONObject(eventsString);

        } catch (Exception e) {

            e.printStackTrace();
            events = new JSONObject();
        }

        try {

            events.put(String.valueOf(guideId), attending);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // commit writes synchronously, so a getAttendance call right after this sees the new
        // value.
        pref.edit().putString(PREF_KEY, events.toString()).commit();
        super.setData(events);
    }

    public boolean getAttendance(int guideId) {

        try {

            String eventsString = pref.getString(PREF_KEY, null);
            JSONObject events = new JSONObject(eventsString);
            String key = String.valueOf(guideId);

            // Any failure to read or parse the stored value, and any guide id never set, both
            // answer false.
            if (events.has(key)) {

                return events.getBoolean(key);

            } else {

                return false;
            }

        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void clearData() {
        pref.edit().putString(PREF_KEY, null).commit();
        super.clearData();
    }

    private CurrentUserAttendingEvents(Context context) {

        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, 0);
    }
}
