/*
 * Logs the session out on the server through the request queue. The token is captured when the
 * request is built, and execute sends it. A network failure asks the queue to retry, and any other
 * failure becomes an error. Both result callbacks do nothing, so no outcome reaches the caller.
 */
package com.sydato.android.app.api.user;

import android.content.Context;

import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;

import retrofit.RetrofitError;

public class LogoutUser implements Request<ServerResponseImpl, ErrorResponse> {

    private final Context context;
    private final String gbst;

    /**
     * Returns as soon as the request is queued; the caller cannot observe the result.
     */
    public static void logout(Context context) {
        Request<ServerResponseImpl, ErrorResponse> request = new LogoutUser(context);
        RequestQueue.getInstance().queue(request);
    }

    private Api api;

    public LogoutUser(Context context) {
        this.context = context;
        gbst = SessionState.getInstance(context).getData();

        api = ApiUtil.newApi(this.context);
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Response<ServerResponseImpl, ErrorResponse> execute() {

        Response<ServerResponseImpl, ErrorResponse>  ret = null;

        try {
            ServerResponseImpl response = api.logout(gbst);
            ret = Response.success(response);
        } catch (RetrofitError error) {
            // Only connection-level failures return Response.retry(). HTTP error replies are
            // parsed into an ErrorResponse.
            if (error.isNetworkError()) {
                return Response.retry();
            }

            error.printStackTrace();
            ret = Response.error(ApiUtil.parseError(error));
        }

        return ret;
    }

    @Override
    public void onSuccess(ServerResponseImpl data) {

    }

    @Override
    public void onError(ErrorResponse error) {

    }

}
