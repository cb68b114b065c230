/*
 * Carries out the accept, reject and cancel actions for connection rows. Accepting marks the
 * connection active and hands it to a ConnectionCreator. Reject and cancel both build the same
 * delete-connection request and queue it on the shared RequestQueue. The hosting fragment must
 * forward its onActivityResult calls here so the creator can finish work it started through the
 * fragment.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.Connection;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.ConnectionCreator;
import com.sydato.android.app.connection.request.delete.DeleteConnectionRequest;

public class ConnectedUserListener implements ConnectedUserAdapter.Listener {

    private final Context context;
    private final ConnectionCreator creator;

    @Override
    public void onAccept(Connection attendee) {
        // The state is set before create, so the creator receives the connection already marked
        // active.
        attendee.setState("active");
        creator.create(attendee);
    }

    @Override
    public void onReject(Connection attendee) {
        DeleteConnectionRequest request = DeleteConnectionRequest.make(attendee, context);
        RequestQueue.getInstance().queue(request);
    }

    @Override
    public void onCancel(Connection attendee) {
        DeleteConnectionRequest request = DeleteConnectionRequest.make(attendee, context);
        RequestQueue.getInstance().queue(request);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return creator.onActivityResult(requestCode, resultCode, data);
    }

    public ConnectedUserListener(Fragment fragment) {
        // Needs the fragment to be attached to an activity when this is built. Only the
        // application context is kept for the requests built later.
        this.context = fragment.getActivity().getApplicationContext();
        this.creator = new ConnectionCreator(fragment);
    }
}
