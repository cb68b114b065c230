/*
 * Plain value object for a guide item. Everything is fixed at construction except the title flag,
 * which callers set afterwards.
 */
package com.sydato.android.xml.types;

/**
 * One item of a guide (an event or a point of interest) as a search lists it. An item with
 * title set starts a section; catTrack is the id of its category or track.
 */
public class GBObject {

    public final long id;
    public final String name;
    /**
     * False by default, so only items explicitly marked start a section.
     */
    public boolean title = false;
    private final String type;
    private final String catTrack;

    public GBObject(String type, long id, String name, String catTrack) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.catTrack = catTrack;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The numeric id as text: 42 gives 42 as a string.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public String getCatTrack() {
        return catTrack;
    }
}
