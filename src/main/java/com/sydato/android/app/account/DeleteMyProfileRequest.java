/*
 * Asks the server to delete the signed-in user's profile as a queued request, using the session
 * token read when the request is built. On success the user is signed out and the calling activity
 * finishes with RESULT_DELETE, so the screen that started it can react.
 */
package com.sydato.android.app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.util.ToastUtil;

import retrofit.RetrofitError;

public class DeleteMyProfileRequest implements Request<ServerResponseImpl, ErrorResponse> {

    private static final String TAG = "DeleteMyProfileRequest";

    /**
     * Result code that finishActivity sets on the activity.
     */
    public static final int RESULT_DELETE = 10;
    private final Context context;
    private final Activity activity;
    private final String gbst;
    private final Api api;

    public DeleteMyProfileRequest(Activity activity) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.api = ApiUtil.newApi(context);
        this.gbst = SessionState.getInstance(context).getData();
    }

    @Override
    public void onPreExecute() { }

    @Override
    public Response<ServerResponseImpl, ErrorResponse> execute() {

        try {
            ServerResponseImpl data = api.deleteMyProfile(gbst);
            return Response.success(data);

        } catch (RetrofitError error) {
            return Response.error(ApiUtil.parseError(error));
        }
    }

    @Override
    public void onSuccess(ServerResponseImpl data) {
        Util.setUserSignedOut(context);
        finishActivity();
    }

    @Override
    public void onError(ErrorResponse error) {

        // A profile that no longer exists is handled the same way as a completed delete.
        if (error.getType() == ErrorResponse.TYPE.DOES_NOT_EXIST) {
            Util.setUserSignedOut(context);
            finishActivity();

        } else if (error.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
            ToastUtil.showToastBottom(context, R.string.NO_DATA_CONNECTION);

        } else if (error.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED) {
            ToastUtil.showToastBottom(context, R.string.NOT_AUTHORIZED_SIGN_OUT);
            Util.setUserSignedOut(context);
        }
    }

    private void finishActivity() {
        // The result must be set before finish so it reaches the caller.
        activity.setResult(DeleteMyProfileRequest.RESULT_DELETE, new Intent());
        activity.finish();
    }
}
