/*
 * Fetches the signed-in user's profile as a queued request and stores it through
 * Util.setUserProfile on success.
 */
package com.sydato.android.app.account;

import android.content.Context;

import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.user.UserProfileResponse;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;

import retrofit.RetrofitError;

public class GetMyProfileRequest implements Request<UserProfileResponse, ErrorResponse> {

    private final Context context;
    private final String gbst;
    private final Api api;

    public GetMyProfileRequest(Context context) {
        // Only the application context is kept, so the request does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.api = ApiUtil.newApi(this.context);
        // The token is captured once here, so a later sign-in does not change this request.
        this.gbst = SessionState.getInstance(this.context).getData();
    }

    @Override
    public void onPreExecute() {}

    @Override
    public Response<UserProfileResponse, ErrorResponse> execute() {

        try {
            UserProfileResponse data = api.getMyProfile(gbst);
            return Response.success(data);

        } catch (RetrofitError error) {
            // Network failures ask the queue to retry. Other failures become an error, which
            // onError ignores, so the stored profile stays as it was.
            return error.isNetworkError() ?
                Response.<UserProfileResponse, ErrorResponse>retry():
                Response.<UserProfileResponse, ErrorResponse>error(ApiUtil.parseError(error));
        }
    }

    @Override
    public void onSuccess(UserProfileResponse data) {
        Util.setUserProfile(data.getData(), context);
    }

    @Override
    public void onError(ErrorResponse error) {}
}
