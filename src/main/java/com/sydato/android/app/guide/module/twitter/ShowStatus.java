/*
 * Event carrying one status; StatusList posts it when that row is tapped.
 */
package com.sydato.android.app.guide.module.twitter;

import com.sydato.android.event.Event;

import twitter4j.Status;

public class ShowStatus extends Event {
    public final Status status;

    public ShowStatus(Status status) {
        this.status = status;
    }
}
