/*
 * Mutable holder that collects, through its setters, the initial profile data, the provider and
 * the provider's credentials. It returns them unchanged through the CreateUserData getters, and
 * any field never set stays null.
 */
package com.sydato.android.app.account.signin.login;

import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.api.ErrorResponse;

/**
 * CreateUserData filled in by the sign-in screen.
 */
public class CreateUserDataImpl implements CreateUserData {
    /**
     * Initial profile values carried by the server's does-not-exist error, used to prefill the
     * sign-up form.
     */
    private ErrorResponse.ErrorDoesNotExistData.InitialData data;
    private Provider provider;
    /**
     * Kept so that, once the form is filled in, the new account can be created with the same
     * credentials.
     */
    private Credentials credentials;

    @Override
    public ErrorResponse.ErrorDoesNotExistData.InitialData getInitialData() {
        return data;
    }

    @Override
    public Provider getProvider() {
        return provider;
    }

    @Override
    public Credentials getCredentials() {
        return credentials;
    }

    public void setData(ErrorResponse.ErrorDoesNotExistData.InitialData data) {
        this.data = data;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
}
