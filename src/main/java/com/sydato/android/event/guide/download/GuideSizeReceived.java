/*
 * Carries a size reported for one product's guide save; post sends it on the default EventBus, as
 * the inherited version already does.
 */
package com.sydato.android.event.guide.download;

import de.greenrobot.event.EventBus;

public class GuideSizeReceived extends GuideSaveEvent {

    public final int size;

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    public GuideSizeReceived(String productIdentifier, int size) {
        super(productIdentifier);
        this.size = size;
    }
}
