/*
 * Turns a tap on an attendee's connect button into a new outbound connection. The attendee's
 * public profile fields are copied into a fresh Connection stamped with the current time, its
 * state is set to "outbound", and it is passed to a ConnectionCreator bound to the guide and
 * fragment. The hosting fragment must forward onActivityResult here.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.Connection;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.connection.ConnectionCreator;
import com.sydato.android.appguidedatabase.Attendee;

public class OtherUserListener implements OtherAdapter.Listener {

    private final ConnectionCreator creator;

    /**
     * Copies only the profile fields listed here and stamps the current time. The caller sets the
     * state, and request status and card list keep the Connection's defaults.
     */
    private static Connection fromUser(PublicUser user) {
        Connection connection = new Connection();
        connection.setId(user.getId());
        connection.setFirstName(user.getFirstName());
        connection.setLastName(user.getLastName());
        connection.setGender(user.getGender());
        connection.setStatus(user.getStatus());
        connection.setAvatarUrl(user.getAvatarUrl());
        connection.setCoverUrl(user.getCoverUrl());
        connection.setTimestamp(System.currentTimeMillis());
        return connection;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return creator.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnect(Attendee user) {
        Connection connection = fromUser(user);
        connection.setState("outbound");
        creator.create(connection);
    }

    public OtherUserListener(int guideId, Fragment fragment) {
        creator = new ConnectionCreator(guideId, fragment);
    }
}
