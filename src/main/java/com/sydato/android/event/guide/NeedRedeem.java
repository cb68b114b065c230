/*
 * Field-less signal that the static post method builds and hands to Bus.post.
 */
package com.sydato.android.event.guide;

import com.sydato.android.bus.Bus;

public class NeedRedeem {

    public static void post() {
        Bus.post(new NeedRedeem());
    }

    protected NeedRedeem() {
    }
}
