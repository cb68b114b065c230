/*
 * Changes the email and/or password of a linked provider account and reports progress through its
 * Boolean observable. The value is true from construction until the call finishes, then false.
 * Everything the call needs, including the session token, is captured in the constructor, so
 * execute only sends it. A failure is mapped to an ErrorResponse with no retry. On success, the
 * server's copy of the account updates and persists the local one before the activity closes.
 */
package com.sydato.android.app.api.user;

import android.app.Activity;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.app.account.ProviderAccountsPersistence;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.signin.GuidebookCredentials;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.util.ToastUtil;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

public class ChangePasswordRequest extends SmartObservable<Boolean>
        implements Request<ProviderAccountObjectResponse, ErrorResponse> {

    private final Api api;
    private final Activity activity;
    private final String gbst;
    private final TypedString bundle;
    private final TypedString providerName;
    private final TypedString newPassword;
    private final TypedString newEmail;
    private final TypedString credentials;

    private final ProviderAccount providerAccount;

    /**
     * The current password is turned into the credentials query together with the account's uuid.
     * A null new email or new password is sent as an empty string, so the server receives both
     * fields on every call.
     */
    public ChangePasswordRequest(Activity activity, ProviderAccount providerAccount, String password, String newEmail, String newPassword) {
        setData(true);

        this.activity = activity;
        // The token is read once here, so a session change after construction does not affect this
        // request.
        gbst = SessionState.getInstance(activity).getData();
        this.providerAccount = providerAccount;
        bundle = new TypedString(activity.getPackageName());
        credentials = new TypedString(new GuidebookCredentials(providerAccount.getUuid(), password).toQuery());
        providerName = new TypedString(providerAccount.getProvider());
        this.newEmail = newEmail == null ? new TypedString("") : new TypedString(newEmail);
        this.newPassword = newPassword == null ? new TypedString("") : new TypedString(newPassword);
        api = ApiUtil.newApi(activity);
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Response<ProviderAccountObjectResponse, ErrorResponse> execute() {
        Response<ProviderAccountObjectResponse, ErrorResponse> response;

        try {

            ProviderAccountObjectResponse data = api.changePassword(gbst, providerName, bundle, credentials, newEmail, newPassword);
            response = Response.success(data);

        } catch (RetrofitError error) {
             // Every RetrofitError, network failures included, ends as an error response rather
             // than a retry.
             response = Response.error(ApiUtil.parseError(error));
        }

        return response;
    }

    @Override
    public void onSuccess(ProviderAccountObjectResponse data) {
        ToastUtil.showToastCenter(activity, R.string.SUCCESS);
        // setData(false) runs before deleteObservers, so the final value is set while observers
        // are still attached.
        setData(false);
        deleteObservers();
        ProviderAccount receivedAccount = data.getData();

        // Only uuid, name and url are copied from the server's account; the provider and other
        // local fields stay as they were. When the reply carries no account, nothing is stored,
        // but the activity still finishes.
        if (receivedAccount != null) {
            providerAccount.setUuid(receivedAccount.getUuid());
            providerAccount.setName(receivedAccount.getName());
            providerAccount.setUrl(receivedAccount.getUrl());

            new ProviderAccountsPersistence(activity).insertOrReplace(providerAccount);
        }

        activity.finish();
    }

    @Override
    public void onError(ErrorResponse error) {
        // Unlike onSuccess, this path leaves the activity open.
        ToastUtil.showToastCenter(activity, activity.getString(error.getStringId()));
        setData(false);
        deleteObservers();

    }

}
