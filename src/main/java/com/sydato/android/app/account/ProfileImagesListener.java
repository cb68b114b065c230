/*
 * Click callbacks for the profile avatar and cover images.
 */
package com.sydato.android.app.account;

public interface ProfileImagesListener {
    void onAvatarClicked();
    void onCoverClicked();
}
