/*
 * Reports a failed guide save by product identifier and guide id; it does not extend
 * GuideSaveEvent, and post sends it on the default EventBus.
 */
package com.sydato.android.event.guide.download;

import de.greenrobot.event.EventBus;

public class GuideSaveFailed {

    public final String productIdentifier;
    public final int guideId;

    public GuideSaveFailed(String productIdentifier, int guideId) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
