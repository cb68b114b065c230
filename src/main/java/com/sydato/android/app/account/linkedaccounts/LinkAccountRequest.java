/*
 * A request-queue job that links a provider account. execute calls the link API with the provider
 * and credentials and turns any exception into an error response carrying its message. onSuccess
 * saves the account from the server response to local persistence. onPreExecute and onError do
 * nothing, so a failed link leaves stored accounts unchanged.
 */
package com.sydato.android.app.account.linkedaccounts;

import com.sydato.android.ProviderAccount;
import com.sydato.android.app.account.ProviderAccountsPersistence;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.api.user.LinkAccountResponse;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;

public class LinkAccountRequest implements Request<LinkAccountResponse, String> {

    private final String provider;
    private final Credentials credentials;

    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;

    @Override
    public Response<LinkAccountResponse, String> execute() {
        try {
            LinkAccountResponse response = api.linkAccount(provider, credentials);

            return Response.success(response);
        } catch (Exception e) {
            // e.getMessage() can return null, so the error payload may be null.
            return Response.error(e.getMessage());
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(LinkAccountResponse data) {
        // store the linked account returned by the server
        ProviderAccount account = data.getData();

        // Stored only on success; the saved account is the server's copy, not one built from the
        // credentials.
        persistence.insert(account);
    }

    @Override
    public void onError(String message) {
    }

    public LinkAccountRequest(String provider, Credentials credentials, LinkedAccountsApi api,
                              ProviderAccountsPersistence persistence) {
        this.provider = provider;
        this.credentials = credentials;
        this.api = api;
        this.persistence = persistence;
    }

}
