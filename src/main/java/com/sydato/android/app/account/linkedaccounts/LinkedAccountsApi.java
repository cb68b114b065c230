/*
 * A thin client for linking and unlinking provider accounts: each call reads the session token
 * from SessionState and sends it, with its arguments, through the API built in the constructor.
 * Linking also sends the app's package name and the credentials as a query string, each wrapped as
 * a TypedString.
 */
package com.sydato.android.app.account.linkedaccounts;

import android.content.Context;

import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.user.LinkAccountResponse;

import retrofit.mime.TypedString;

public class LinkedAccountsApi {

    private final Context context;
    private final Api api;

    public LinkAccountResponse linkAccount(String provider, Credentials credentials) {
        String bundle = context.getPackageName();
        // The token is read on every call, so a session change applies from the next request on.
        String token = SessionState.getInstance(context).getData();

        return api.linkAccount(token, new TypedString(provider), new TypedString(bundle),
                new TypedString(credentials.toQuery()));
    }

    public void unlinkAccount(String provider, String uuid) {
        String token = SessionState.getInstance(context).getData();

        api.unlinkAccount(token, provider, uuid);
    }

    public LinkedAccountsApi(Context context) {
        this.context = context;
        this.api = ApiUtil.newApi(context);
    }

}
