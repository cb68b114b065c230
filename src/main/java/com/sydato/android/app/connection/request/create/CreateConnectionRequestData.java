/*
 * Fields handed to the connection API's create and accept calls.
 */
package com.sydato.android.app.connection.request.create;

public interface CreateConnectionRequestData {
    long getModified();

    String getConnectionId();

    String getCardIdString();

    String getGreeting();

    Integer getGuideId();
}
