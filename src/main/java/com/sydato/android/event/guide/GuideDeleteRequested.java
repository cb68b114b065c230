/*
 * Request to delete one Guide; the static post builds the event and passes it to Bus.post, since
 * the constructor is protected.
 */
package com.sydato.android.event.guide;

import com.sydato.android.bus.Bus;
import com.sydato.android.guide.Guide;

public class GuideDeleteRequested {

    public static void post(Guide guide) {
        Bus.post(new GuideDeleteRequested(guide));
    }

    public final Guide guide;

    protected GuideDeleteRequested(Guide guide) {
        this.guide = guide;
    }
}
