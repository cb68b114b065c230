/*
 * Base event tagged with a guide id; matches lets subscribers keep only events for the guide they
 * show.
 */
package com.sydato.android.app.guide.update;

import com.sydato.android.event.Event;

public class GuideUpdateEvent extends Event {

    private final int guideId;

    public boolean matches(int guideId) {
        return this.guideId == guideId;
    }

    public GuideUpdateEvent(int guideId) {
        this.guideId = guideId;
    }

}
