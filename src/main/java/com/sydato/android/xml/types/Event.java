/*
 * Search item of type event that adds start and end dates to the id, name and category or track id
 * kept by GBObject.
 */
package com.sydato.android.xml.types;

import java.util.Date;

/**
 * A guide's event (session), with its start and end in real time.
 */
public class Event extends GBObject {

    public final Date startDate;
    public final Date endDate;

    public Event(long id, String name, Date startDate, Date endDate, String catTrack) {
        super("event", id, name, catTrack);
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
