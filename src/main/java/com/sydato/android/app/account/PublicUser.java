/*
 * Read-only view of a user's public profile fields, each returned as a string.
 */
package com.sydato.android.app.account;

public interface PublicUser {
    String getId();
    String getName();
    String getFirstName();
    String getLastName();
    String getAvatarUrl();
    String getCoverUrl();
    String getStatus();
    String getGender();
}
