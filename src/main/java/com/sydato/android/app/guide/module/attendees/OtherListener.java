/*
 * Accepts taps on attendee rows and does nothing with them, so tapping a non-connected attendee
 * has no effect.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;

import com.sydato.android.appguidedatabase.Attendee;

public class OtherListener implements UserListener<Attendee> {

    private final Context context;

    public OtherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onUserClicked(Attendee attendee) {
    }

}
