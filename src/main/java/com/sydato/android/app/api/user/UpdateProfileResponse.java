/*
 * Reply envelope for a profile update. Data adds nothing to UserProfileResponse.Data, but it is
 * the type CurrentUserResponseDataDeserializer produces.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.app.api.ServerResponseImpl;

public class UpdateProfileResponse extends ServerResponseImpl {

    public static class Data extends UserProfileResponse.Data {}

    private Data data;

    public Data getData() {
        return data;
    }
}
