/*
 * Reply envelope carrying one provider account in its data field, or null when the reply has none.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.ProviderAccount;
import com.sydato.android.app.api.ServerResponseImpl;

public class LinkAccountResponse extends ServerResponseImpl {

    private ProviderAccount data;

    public ProviderAccount getData() {
        return data;
    }
}
