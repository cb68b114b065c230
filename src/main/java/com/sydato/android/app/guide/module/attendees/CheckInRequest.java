/*
 * Groups the API requests that read and set whether the current user attends a guide's event.
 * GetAttendance fetches the flag through the async API helper and stores it in
 * CurrentUserAttendingEvents. SetAttendance is a queue request: on success it stores the new flag
 * locally and starts a refresh of the attendees for that guide. On a not-authorized error it signs
 * the user out. Both send the current session data with the request.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserAttendingEvents;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequest;
import com.sydato.android.app.api.ApiRequestAsync;
import com.sydato.android.app.api.ApiRequestImpl;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;

import retrofit.RetrofitError;

public class CheckInRequest {
    /**
     * Only calls the API. Storing the result is left to GetAttendance.
     */
    public static class GetAttendanceRequest extends ApiRequestImpl<AttendanceResponse> {

        private final String guideId;
        private final String gbst;

        public GetAttendanceRequest(int guideId, String gbst) {
            // The API takes the guide id as a string, so it is converted once here.
            this.guideId = String.valueOf(guideId);
            this.gbst = gbst;
        }

        @Override
        protected AttendanceResponse executeRequest(Api api) {
            return api.getAttendance(guideId, gbst);
        }
    }

    public static class GetAttendance extends ApiRequestAsync<AttendanceResponse> {
        private static final String TAG = "Get Attendance";

        private final Context context;
        private final GetAttendanceRequest request;
        private final int guideId;

        public GetAttendance(Context context, int guideId) {
            this.context = context.getApplicationContext();
            this.guideId = guideId;
            // The session data is read when the object is built, not when it runs, so a later
            // sign-in is not picked up by this instance.
            String gbst = SessionState.getInstance(context).getData();
            request = new GetAttendanceRequest(guideId, gbst);
        }

        @Override
        protected ApiRequest<AttendanceResponse> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(AttendanceResponse attendanceResponse) {
            // A null response leaves the stored attendance unchanged.
            if(attendanceResponse != null) {
                CurrentUserAttendingEvents.getInstance(context).setAttendance(guideId, attendanceResponse.getAttending());
            }
        }

        @Override
        protected void onError(ErrorResponse errorResponse) {
            LogUtil.e(TAG, errorResponse);
        }

        @Override
        protected void onCancel() {
        }
    }

    public static class AttendanceResponse extends ServerResponseImpl {
        public static class Data {
            public boolean attending;
        }

        private Data data;

        public boolean getAttending() {
            return data.attending;
        }
    }

    /**
     * Sends the attendance flag for a guide through a request queue. execute() does the network
     * call and turns it into a success or error Response. The queue then calls onSuccess or
     * onError with that result.
     */
    public static class SetAttendance implements Request<ServerResponseImpl, ErrorResponse> {
        private final Context context;
        private final int guideId;
        private final boolean attending;
        private final String gbst;
        private Api api;

        public SetAttendance(Context context, int guideId, boolean attending) {
            this.context = context.getApplicationContext();
            this.guideId = guideId;
            this.gbst = SessionState.getInstance(context).getData();
            this.attending = attending;
            // The same Api instance is later reused for the attendee refresh in onSuccess.
            api = ApiUtil.newApi(this.context);
        }

        @Override
        public Response<ServerResponseImpl, ErrorResponse> execute() {
            Response<ServerResponseImpl, ErrorResponse> response;

            try {
                // The flag is sent as the string "true" or "false".
                ServerResponseImpl serverResponse = api.setAttendance(String.valueOf(guideId), gbst, String.valueOf(attending));
                response = Response.success(serverResponse);
            } catch (RetrofitError e) {
                e.printStackTrace();
                ErrorResponse errorResponse = ApiUtil.parseError(e);
                response = Response.error(errorResponse);
            }

            return response;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(ServerResponseImpl data) {
            // The local flag is only updated after the server accepts it, so a failed call leaves
            // the earlier value in place.
            CurrentUserAttendingEvents.getInstance(context).setAttendance(guideId, attending);
            Guide guide = GuideSet.get().getDownloadedWithId(guideId);

            // Refreshing the attendees keeps the attendee list in step with the new attendance.
            new RefreshAttendees(guide, context.getApplicationContext()).execute(api);
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            // Only a not-authorized error has an effect: the user sees a toast and is signed out.
            // Other errors are ignored here.
            if (errorResponse.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED) {
                ToastUtil.showToastCenter(context, R.string.NOT_AUTHORIZED_SIGN_OUT);
                Util.setUserSignedOut(context);
            }
        }
    }
}
