/*
 * Static facade so callers can post, register and unregister without holding an EventBus instance;
 * each call looks up getDefault again.
 */
package com.sydato.android.bus;

import de.greenrobot.event.EventBus;

/**
 * Static access to the app's event bus. It is the default EventBus, so events posted here reach
 * subscribers registered with EventBus.getDefault(), and the other way round.
 */
public class Bus {

    /**
     * Private so the class is only a holder of static methods.
     */
    private Bus() {
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
