/*
 * Reply envelope whose data field holds one provider account. ChangePasswordRequest reads it after
 * a successful change.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.ProviderAccount;
import com.sydato.android.app.api.ServerResponseImpl;

public class ProviderAccountObjectResponse extends ServerResponseImpl {

    private ProviderAccount data;

    public ProviderAccount getData() {
        return data;
    }
}
