/*
 * Guide item whose GBObject type is always the string "poi".
 */
package com.sydato.android.xml.types;

/**
 * A guide's point of interest (exhibitor, sponsor, place ...).
 */
public class POI extends GBObject {

    public POI(long id, String name, String catTrack) {
        super("poi", id, name, catTrack);
    }
}
