package com.sydato.android.app.guide.module.attendees;

import com.sydato.android.app.account.PublicUser;

/**
 * Part of MVC setup here.  This is the view object for PublicUser lists.
 */
public interface PublicUserListView<T extends PublicUser> {

    /**
     * Takes a string resource ID for the list title.
     */
    void setTitle(int titleResource);

    void setAdapter(PublicUserAdapter<T> adapter);

    void setUserListener(UserListener<T> listener);

}
