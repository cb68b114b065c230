/*
 * Event marking that the update of the guide with this id has ended.
 */
package com.sydato.android.app.guide.update;

public class GuideUpdateFinished extends GuideUpdateEvent {

    public GuideUpdateFinished(int guideId) {
        super(guideId);
    }
}
