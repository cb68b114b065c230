/*
 * Callbacks through which a provider's getCredentials ends: credentials on success, a
 * cancellation, or an error.
 */
package com.sydato.android.app.account.signin;

import com.sydato.android.app.api.ErrorResponse;

/**
 * Hears how a provider's sign-in ended.
 */
public interface ProviderListener {
    /**
     * The provider is passed back so one listener can serve several providers.
     */
    void onCredentialsReceived(Provider provider, Credentials credentials);

    void onCancelled();

    /**
     * @param type may be null when the kind of error is unknown
     */
    void onError(ErrorResponse.TYPE type, String message);
}
