/*
 * Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.Session.
 * Only the members the app calls. No network and no Facebook app: opening a session for read
 * succeeds at once with a fixed stand-in access token, and the callback hears it.
 */
package com.facebook;

import android.content.Context;
import android.support.v4.app.Fragment;

public class Session {
    /** The access token every stand-in session opens with. */
    public static final String STAND_IN_ACCESS_TOKEN = "stand-in-facebook-access-token";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        /**
         * The fragment is ignored here; the SDK's OpenRequest uses it to start the login activity.
         */
        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void openForRead(OpenRequest request) {
        accessToken = STAND_IN_ACCESS_TOKEN;
        state = SessionState.OPENED;
        if (request.callback != null) {
            request.callback.call(this, state, null);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
