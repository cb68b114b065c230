/*
 * Stores one boolean in a private SharedPreferences file recording whether the shared-card dialog
 * has been seen; it reads as false until setHasSeenDialog runs, and nothing here sets it back.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedCardDialogPreferences
{
    private static final String FILE = "SHARED_CARD";
    private final SharedPreferences prefs;
    private static final String KEY = "SEEN";


    public boolean hasSeenDialog()
    {
        return prefs.getBoolean(KEY, false);
    }

    public void setHasSeenDialog()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY, true);
        // commit() writes synchronously, so the flag is on disk by the time this returns.
        editor.commit();
    }


    public SharedCardDialogPreferences(Context context)
    {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
