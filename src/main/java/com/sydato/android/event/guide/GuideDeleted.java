/*
 * Announces a deleted guide by its product identifier; the static post builds the event and passes
 * it to Bus.post.
 */
package com.sydato.android.event.guide;

import com.sydato.android.bus.Bus;

public class GuideDeleted {

    public static void post(String productIdentifier) {
        Bus.post(new GuideDeleted(productIdentifier));
    }

    public final String productIdentifier;

    protected GuideDeleted(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
