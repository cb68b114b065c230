/*
 * Sign-in request that sends only the inherited provider, bundle id and credentials to the login
 * call.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.app.api.Api;

public class LoginRequest extends CurrentUserRequest {

    @Override
    protected UserSignInResponse executeRequest(Api api) {
        return api.loginIn(provider, bundleId, credentials);
    }

}
