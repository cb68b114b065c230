/*
 * Mutable value holder for one track row. hasColor tells "no colour set" apart from an explicit
 * colour, so even setColor(Color.TRANSPARENT) counts as set.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.graphics.Color;

/**
 * A schedule track of an event: its name, the gb URI that opens the schedule on it, and its
 * colour. Until a colour is set, hasColor is false and getColor gives the default.
 */
public class Track {
    private String name;
    private String gbUri;
    private int color = Color.TRANSPARENT;
    private boolean hasColor = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGbUri() {
        return gbUri;
    }

    public void setGbUri(String gbUri) {
        this.gbUri = gbUri;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        hasColor = true;
    }

    public boolean hasColor() {
        return hasColor;
    }
}
