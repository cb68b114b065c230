/*
 * Shared base for sign-in style requests. It holds the provider, bundle id and credentials as
 * multipart strings for a subclass's executeRequest to send.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.app.api.ApiRequestImpl;

import retrofit.mime.TypedString;

public abstract class CurrentUserRequest extends ApiRequestImpl<UserSignInResponse> {

    protected TypedString provider;
    protected TypedString bundleId;
    protected TypedString credentials;

    /**
     * Each field stays null until its setter runs.
     */
    public void setProvider(String provider) {
        this.provider = new TypedString(provider);
    }

    public void setBundleId(String bundleId) {
        this.bundleId = new TypedString(bundleId);
    }

    public void setCredentials(String credentials) {
        this.credentials = new TypedString(credentials);
    }

}
