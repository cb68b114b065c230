/*
 * Handles a tap on a connection row. An active connection whose request status is null or 1 opens
 * its profile. A status of -1 rebuilds the failed request and queues it again. Any other
 * combination does nothing.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;

import com.sydato.android.Connection;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.ConnectionProfileActivity;
import com.sydato.android.app.connection.request.ConnectionRequestRestorer;
import com.sydato.android.app.requestqueue.Request;

public class ConnectionListener implements UserListener<Connection> {

    private final Context context;

    public ConnectionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onUserClicked(Connection user) {
        // For example, state "inbound" with status -1 is queued again, while "active" with status
        // 0 matches neither branch and the tap is ignored.
        boolean isActive = "active".equals(user.getState()),
                isSuccessful = user.getRequestStatus() == null || 1 == user.getRequestStatus(),
                isError = user.getRequestStatus() != null && user.getRequestStatus() == -1;
        if (isActive && isSuccessful) {
            ConnectionProfileActivity.start(context, user);
        } else if (isError){
            Request request = (new ConnectionRequestRestorer(context)).restore(user);
            RequestQueue.getInstance().queue(request);
        }
    }

}
