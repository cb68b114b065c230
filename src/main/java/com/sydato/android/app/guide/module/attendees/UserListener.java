/*
 * Callback for a tap on a user row, typed by the kind of user the list shows.
 */
package com.sydato.android.app.guide.module.attendees;

import com.sydato.android.app.account.PublicUser;

public interface UserListener<T extends PublicUser> {
    void onUserClicked(T user);
}
