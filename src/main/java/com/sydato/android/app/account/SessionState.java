/*
 * Keeps the session token in SharedPreferences and publishes it to observers. setData writes the
 * value first with commit, so it is stored before observers hear of it.
 */
package com.sydato.android.app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.app.mvvm.SmartObservable;

public class SessionState extends SmartObservable<String> {

    private static String KEY = "GB_SESSION_TOKEN";

    private static SessionState ourInstance;

    public static SessionState getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new SessionState(context);
        }
        return ourInstance;
    }

    private final SharedPreferences prefs;

    @Override
    public void setData(String data) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, data);
        editor.commit();

        super.setData(data);
    }

    @Override
    public void clearData() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY);
        editor.commit();

        super.clearData();
    }

    private SessionState(Context context) {

        prefs = context.getSharedPreferences("SessionToken", 0);

        // Loads the stored token, or null when there is none, and publishes it; setData writes the
        // same value back.
        setData(prefs.getString(KEY, null));
    }
}
