/*
 * Runs an asynchronous login call. It builds a LoginRequest from the credentials, the provider
 * name and the app package name, then sends the outcome to its Listener. On success the user is
 * marked signed in. A DOES_NOT_EXIST_DATA failure from any provider other than "guidebook" becomes
 * a create-user request carrying the server's initial data, and every other outcome ends with
 * onFinished.
 */
package com.sydato.android.app.account.signin.login;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.api.ApiRequest;
import com.sydato.android.app.api.ApiRequestAsync;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.user.LoginRequest;
import com.sydato.android.app.api.user.UserSignInResponse;
import com.sydato.android.util.ToastUtil;

public class GetSession extends ApiRequestAsync<UserSignInResponse> {

    private final Credentials credentials;
    private final Provider provider;
    private final Listener listener;
    private final Context context;

    @Override
    protected void onStart() {
    }

    public GetSession(Credentials credentials, Provider provider, Listener listener, Context context) {
        this.credentials = credentials;
        this.provider = provider;
        this.listener = listener;
        this.context = context;
    }

    public interface Listener {
        public void onNeedCreateUser(CreateUserData data);

        public void onFinished();
    }

    @Override
    protected ApiRequest<UserSignInResponse> getRequest() {
        return makeRequest(credentials);
    }

    @Override
    protected void onSuccess(UserSignInResponse response) {
        // The listener hears onFinished before the signed-in state is stored from the response
        // data.
        listener.onFinished();
        Util.setUserSignedIn(response.getData(), context);
    }

    @Override
    protected void onError(ErrorResponse error) {
        // The connection toast is shown for every provider, even when no listener is set.
        if (error.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
            ToastUtil.showToastCenter(context, R.string.ERROR_CHECK_CONNECTION);
        }
        if (listener != null) {
            // For the "guidebook" email/password provider, NOT_AUTHORIZED, DOES_NOT_EXIST and
            // INVALID_INPUT all show the same incorrect-credentials toast, and every guidebook
            // error then finishes.
            if (provider.getProvider().equals("guidebook")) {
                if (error.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED
                        || error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST
                        || error.getType() == ErrorResponse.TYPE.INVALID_INPUT) {
                    ToastUtil.showToastCenter(context, R.string.INCORRECT_CREDENTIALS);
                }
                listener.onFinished();
            } else {
                if (error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST_DATA) {
                    // The cast relies on DOES_NOT_EXIST_DATA errors being ErrorDoesNotExistData
                    // instances.
                    ErrorResponse.ErrorDoesNotExistData.InitialData data = ((ErrorResponse.ErrorDoesNotExistData) error).getData();
                    CreateUserDataImpl createUserData = new CreateUserDataImpl();
                    createUserData.setProvider(provider);
                    createUserData.setCredentials(credentials);
                    createUserData.setData(data);
                    listener.onNeedCreateUser(createUserData);
                } else {
                    listener.onFinished();
                }
            }
        }
    }

    @Override
    protected void onCancel() {
        listener.onFinished();
    }

    /**
     * Credentials are sent in their query form, and the bundle id is the app's package name, so
     * context must not be null.
     */
    private LoginRequest makeRequest(Credentials credentials) {
        final LoginRequest request = new LoginRequest();
        request.setCredentials(credentials.toQuery());
        request.setProvider(provider.getProvider());
        request.setBundleId(context.getPackageName());
        return request;
    }
}
