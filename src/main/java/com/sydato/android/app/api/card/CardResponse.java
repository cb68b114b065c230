/*
 * Server response that also carries the saved Card, exposed through getData.
 */
package com.sydato.android.app.api.card;

import com.sydato.android.Card;
import com.sydato.android.app.api.ServerResponseImpl;

public class CardResponse extends ServerResponseImpl {

    private Card data;

    public Card getData() {
        return data;
    }

}
