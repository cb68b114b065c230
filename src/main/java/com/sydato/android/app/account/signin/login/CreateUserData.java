/*
 * Read-only bundle passed on to the create-user step, holding the provider, the credentials it
 * produced and the initial data taken from the server's error reply.
 */
package com.sydato.android.app.account.signin.login;

import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.api.ErrorResponse;

public interface CreateUserData {
    ErrorResponse.ErrorDoesNotExistData.InitialData getInitialData();
    Provider getProvider();
    Credentials getCredentials();
}
