/*
 * Request that creates a user account. It sends profile text fields and optional avatar and cover
 * images, together with the provider, bundle id and credentials inherited from CurrentUserRequest.
 * It returns the server's sign-in response.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.app.api.Api;

import java.io.File;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class CreateUserRequest extends CurrentUserRequest {

    private static final String IMAGE_MIME_TYPE = "";

    private TypedString firstName;
    private TypedString lastName;
    private TypedString gender;
    private TypedFile avatar;
    private TypedFile cover;

    /**
     * Avatar and cover stay null unless their setters are called.
     */
    public void setAvatar(File avatar) {
        this.avatar = new TypedFile(IMAGE_MIME_TYPE, avatar);
    }

    public void setCover(File cover) {
        this.cover = new TypedFile(IMAGE_MIME_TYPE, cover);
    }

    public void setFirstName(String firstName) {
        // A null name is sent as an empty string. A setter that is never called leaves its field
        // null instead.
        this.firstName = firstName == null ? new TypedString("") : new TypedString(firstName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? new TypedString("") : new TypedString(lastName);
    }

    public void setGender(String gender) {
        this.gender  = gender == null ? new TypedString("") : new TypedString(gender);
    }

    @Override
    protected UserSignInResponse executeRequest(Api api) {
        return api.createUser(avatar, cover, firstName, lastName, gender, provider, bundleId, credentials);
    }

}
