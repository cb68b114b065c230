/*
 * Marks the start of a guide save, adding a guide id and a name to the inherited product
 * identifier; its post override posts on the default EventBus, as the base does.
 */
package com.sydato.android.event.guide.download;

import de.greenrobot.event.EventBus;

public class GuideSaveStarted extends GuideSaveEvent {

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    public final String name;
    public final int guideId;

    public GuideSaveStarted(String productIdentifier, int guideId, String name) {
        super(productIdentifier);
        this.name = name;
        this.guideId = guideId;
    }
}
