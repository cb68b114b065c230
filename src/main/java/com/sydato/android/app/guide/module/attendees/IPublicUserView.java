/*
 * Row view contract that PublicUserAdapter binds each user to: avatar, name, and an action button
 * with its listener.
 */
package com.sydato.android.app.guide.module.attendees;

public interface IPublicUserView {

    void setAvatar(String avatarUrl, String gender);

    void setName(String name);

    void showActionButton(ActionButtonState state);

    void setActionListener(Action.Listener listener);

    void hideActionButton();

}
