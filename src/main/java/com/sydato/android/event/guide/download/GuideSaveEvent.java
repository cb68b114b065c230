/*
 * Base of save events keyed by product identifier; subclasses use the protected constructor, and
 * post sends them on the default EventBus.
 */
package com.sydato.android.event.guide.download;

import de.greenrobot.event.EventBus;

public class GuideSaveEvent {

    public final String productIdentifier;

    public void post() {
        EventBus.getDefault().post(this);
    }

    protected GuideSaveEvent(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
