/*
 * Carries the Guide whose save finished; post sends this instance straight to the default
 * EventBus.
 */
package com.sydato.android.event.guide.download;

import com.sydato.android.guide.Guide;

import de.greenrobot.event.EventBus;

public class GuideSaveComplete {

    public final Guide guide;

    public GuideSaveComplete(Guide guide) {
        this.guide = guide;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
