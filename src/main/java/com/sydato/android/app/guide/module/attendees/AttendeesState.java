/*
 * Keeps, for each guide, the time of the last attendee sync in shared preferences and tells
 * registered listeners when it changes. Instances are cached per guide id in a static map, so all
 * callers for a guide share one object and one listener list. The guide id, as a string, is used
 * as the preference key.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeesState {
    private static final String PREFERENCES = "ATTENDEES_SYNC";
    /**
     * The first context passed for a guide id is the one kept for the life of the process. Later
     * calls reuse the cached instance.
     */
    private static final Map<Integer, AttendeesState> STATES = new HashMap<Integer, AttendeesState>();

    public static AttendeesState getInstance(int guideId, Context context) {
        if (!STATES.containsKey(guideId)) {
            STATES.put(guideId, new AttendeesState(context, guideId));
        }
        return STATES.get(guideId);
    }

    private final SharedPreferences prefs;
    private final String guideId;
    private List<Listener> listeners = new ArrayList<Listener>();

    private AttendeesState(Context context, int guideId) {
        this.prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The guide id is stored as a string because it serves as the preferences key.
        this.guideId = String.valueOf(guideId);
    }

    public long getSince() {
        // It returns 0 when the guide has never been synced or after remove(). Callers can treat
        // that as "sync everything".
        return prefs.getLong(guideId, 0);
    }

    public void updated(long since) {
        setSince(since);

        // The new value is committed before listeners run, so a listener calling getSince() sees
        // the updated time.
        for (Listener listener : listeners) {
            listener.update();
        }
    }

    /**
     * Removal does not notify listeners, unlike updated().
     */
    public void remove() {
        prefs.edit().remove(guideId).commit();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void setSince(long since) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(guideId, since);
        edit.commit();
    }

    public static interface Listener {
        void update();
    }
}
