package com.sydato.android.event;

import de.greenrobot.event.EventBus;

/**
 * A base event meant to be posted over the global EventBus
 */
public class Event {

    /**
     * Posts to the default EventBus. Subscribers match on this instance's runtime subclass.
     */
    public void post() {
        EventBus.getDefault().post(this);
    }
}
