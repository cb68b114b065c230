/*
 * Sign-in reply envelope. Its Data adds the session token, gbst, to the profile data that
 * UserSignInResponseDataDeserializer fills in.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.app.api.ServerResponseImpl;

public class UserSignInResponse extends ServerResponseImpl {

    public static class Data extends UserProfileResponse.Data {

        private String gbst;

        public String getGbst() {
            return gbst;
        }

        public void setGbst(String gbst) {
            this.gbst = gbst;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
