/*
 * Adapts a local connection and its shared cards to the request data the connection API reads. The
 * connection's request info is parsed once in the constructor, and the guide id and greeting both
 * come from it.
 */
package com.sydato.android.app.connection.request.create;

import com.sydato.android.Connection;
import com.sydato.android.SharedCard;
import com.sydato.android.Util;
import com.sydato.android.app.connection.RequestInfo;

import java.util.List;

public class CreateConnectionRequestDataImpl implements CreateConnectionRequestData {

    private final Connection connection;
    private final List<SharedCard> sharedCards;
    private final RequestInfo requestInfo;

    @Override
    public long getModified() {
        return this.connection.getTimestamp();
    }

    @Override
    public String getConnectionId() {
        return this.connection.getId();
    }

    @Override
    public String getCardIdString() {
        return Util.joinIterable(",", this.sharedCards, new SharedCardIdPrinter());
    }

    @Override
    public Integer getGuideId() {
        // Null when request info is absent or has no guide id, which is the same test
        // CreateConnectionRequest uses to choose accept over create.
        if (this.requestInfo == null || this.requestInfo.getGuideId() == null) {
            return null;
        } else {
            return requestInfo.getGuideId();
        }
    }

    @Override
    public String getGreeting() {
        String greeting = this.requestInfo != null ? this.requestInfo.getGreeting() : null;

        // A missing request info and a request info without a greeting both give an empty greeting
        // instead of null.
        if (greeting == null) {
            greeting = "";
        }

        return greeting;
    }

    public CreateConnectionRequestDataImpl(Connection connection, List<SharedCard> sharedCards) {
        this.connection = connection;
        this.requestInfo = RequestInfo.parse(connection.getRequestInfo());
        this.sharedCards = sharedCards;
    }

    private static class SharedCardIdPrinter implements Util.Printer<SharedCard> {
        @Override
        public String toString(SharedCard input) {
            return input.getCardId();
        }
    }


}
