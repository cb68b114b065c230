/*
 * Save progress for one product identifier; post is inherited from GuideSaveEvent, so it goes on
 * the default EventBus.
 */
package com.sydato.android.event.guide.download;

public class GuideSaveProgress extends GuideSaveEvent {

    public final int downloaded;

    public GuideSaveProgress(String productIdentifier, int downloaded) {
        super(productIdentifier);
        this.downloaded = downloaded;
    }
}
