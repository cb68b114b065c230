/*
 * Gson-mapped sync entry for one user, holding the user id, a numeric attending flag and an
 * optional nested Attendee.
 */
package com.sydato.android.app.api.attendee;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.appguidedatabase.Attendee;

public class AttendeeSync {
    @SerializedName("uid")
    private String userId;
    @SerializedName("a")
    private int attending;
    @SerializedName("usr")
    private Attendee attendee;

    public boolean isAttending() {
        // Only exactly 1 counts as attending; 0, any other number, or an absent key (int default
        // 0) all give false.
        return attending == 1;
    }

    public String getUserId() {
        return userId;
    }

    public Attendee getAttendee() {
        return attendee;
    }
}
