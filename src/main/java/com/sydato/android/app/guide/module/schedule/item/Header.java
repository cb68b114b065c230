/*
 * Display text plus an id that groups and sorts items; ALL_DAY and ENDING are negative sentinel
 * ids.
 */
package com.sydato.android.app.guide.module.schedule.item;

public class Header {

    final static long ALL_DAY = -2;

    final static long ENDING = -1;

    public final long id;

    public final String text;

    public Header(final long id, final String text) {
        this.id = id;
        this.text = text;
    }

}
