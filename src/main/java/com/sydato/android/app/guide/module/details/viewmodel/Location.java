/*
 * Immutable location value with a name, map pins and a no-location flag. It counts as mappable
 * when it has at least one pin, so pins must be non-null. The flag is stored on its own and is not
 * derived from the pins.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import com.sydato.android.app.guide.module.map.pin.Pin;

import java.util.List;

public class Location {
    private final String name;
    private final List<Pin> pins;
    private final boolean isNoLocation;

    public String getName() {
        return name;
    }

    public boolean isMappable() {
        return !pins.isEmpty();
    }

    public List<Pin> getPins() {
        return pins;
    }

    public boolean getIsNoLocation() {
        return isNoLocation;
    }

    public Location(String name, List<Pin> pins, boolean isNoLocation) {
        this.name = name;
        this.pins = pins;
        this.isNoLocation = isNoLocation;
    }
}
