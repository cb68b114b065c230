/*
 * A request-queue job that unlinks a provider account. execute calls the unlink API with the
 * account's provider and uuid and turns any exception into an error. Local persistence is changed
 * before the call and again on error, so stored accounts show the expected outcome while the
 * request runs. onSuccess has nothing left to do.
 */
package com.sydato.android.app.account.linkedaccounts;

import com.sydato.android.ProviderAccount;
import com.sydato.android.app.account.ProviderAccountsPersistence;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;

public class UnlinkAccountRequest implements Request<Object, String> {

    private final ProviderAccount account;

    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;

    @Override
    public Response<Object, String> execute() {
        try {
            api.unlinkAccount(account.getProvider(), account.getUuid());

            return Response.success(new Object());
        } catch (Exception e) {
            // Concatenating with "" turns a null message into the string "null", so the error
            // payload is never null.
            return Response.error("" + e.getMessage());
        }
    }

    // the account is removed up front and restored if the request fails
    @Override
    public void onPreExecute() {
        persistence.delete(account);
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onError(String message) {
        persistence.insert(account);
    }

    public UnlinkAccountRequest(ProviderAccount account, LinkedAccountsApi api,
                              ProviderAccountsPersistence persistence) {
        this.account = account;
        this.api = api;
        this.persistence = persistence;
    }

}
