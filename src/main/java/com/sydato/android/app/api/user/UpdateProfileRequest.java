/*
 * Profile-update request. It sends optional name and gender strings and optional avatar and cover
 * images with the session token given to the constructor, and returns an UpdateProfileResponse.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequestImpl;

import java.io.File;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class UpdateProfileRequest extends ApiRequestImpl<UpdateProfileResponse> {

    private static final String IMAGE_MIME_TYPE = "";

    private TypedString firstName;
    private TypedString lastName;
    private TypedString gender;
    private TypedFile avatar;
    private TypedFile cover;

    private final String gbst;

    public void setAvatar(File avatar) {
        this.avatar = new TypedFile(IMAGE_MIME_TYPE, avatar);
    }

    public void setCover(File cover) {
        this.cover = new TypedFile(IMAGE_MIME_TYPE, cover);
    }

    /**
     * Null becomes an empty string. That differs from never calling the setter, which leaves the
     * field null.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName == null ? new TypedString("") : new TypedString(firstName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? new TypedString("") : new TypedString(lastName);
    }

    public void setGender(String gender) {
        this.gender  = gender == null ? new TypedString("") : new TypedString(gender);
    }

    /**
     * The token is fixed at construction. The sign-in requests carry credentials instead of a
     * token.
     */
    public UpdateProfileRequest(String gbst) {
        this.gbst = gbst;
    }

    @Override
    protected UpdateProfileResponse executeRequest(Api api) {
        return api.updateProfile(gbst, avatar, cover, firstName, lastName, gender);
    }

}
