/*
 * Read-only view of an alert scheduled for an event: its ids, product, alert time, and the event's
 * title and local start and end strings.
 */
package com.sydato.android.app.alerts;

public interface EventAlert {

    Long getId();

    String getEventIdString();
    
    String getProductIdentifier();

    Integer getAlertTime();

    String getEventLocalStartString();
    
    String getEventLocalEndString();

    String getEventTitle();

}
