/*
 * Update event for one guide, carrying a progress count and the total it counts toward, both
 * public.
 */
package com.sydato.android.app.guide.update;

public class GuideUpdateProgress extends GuideUpdateEvent {

    public final int progress;
    public final int total;

    public GuideUpdateProgress(int progress, int total, int guideId) {
        super(guideId);
        this.progress = progress;
        this.total = total;
    }

}
