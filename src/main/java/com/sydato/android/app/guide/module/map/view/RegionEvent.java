/*
 * Event tied to a Context; matches compares by identity, so only that exact instance matches.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;

import com.sydato.android.event.Event;

public class RegionEvent extends Event {
    private final Context context;

    public boolean matches(Context context) {
        return this.context == context;
    }

    public RegionEvent(Context context) {
        this.context = context;
    }
}
