/*
 * Holder for the two sections of one attendee search: connected users as Connection rows and
 * everyone else as Attendee rows. Both fields stay null until their setters run;
 * SearchAttendees.search fills both.
 */
package com.sydato.android.app.guide.module.attendees;

import com.sydato.android.Connection;
import com.sydato.android.appguidedatabase.Attendee;

public class SearchResult {

    private SectionResult<Connection> connectedAttendees;
    private SectionResult<Attendee> otherAttendees;

    public SearchResult() {
    }

    public SectionResult<Connection> getConnectedAttendees() {
        return connectedAttendees;
    }

    public void setConnectedAttendees(SectionResult<Connection> connectedAttendees) {
        this.connectedAttendees = connectedAttendees;
    }

    public SectionResult<Attendee> getOtherAttendees() {
        return otherAttendees;
    }

    public void setOtherAttendees(SectionResult<Attendee> otherAttendees) {
        this.otherAttendees = otherAttendees;
    }
}
