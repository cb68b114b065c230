/*
 * Process-wide singleton ScheduledRestartingQueue, created eagerly at class load and given a retry
 * limit of five.
 */
package com.sydato.android.app.api;

import com.sydato.android.app.requestqueue.ScheduledRestartingQueue;

public class RequestQueue extends ScheduledRestartingQueue {
    private static final int RETRY_LIMIT = 5;

    private static RequestQueue ourInstance = new RequestQueue();

    public static RequestQueue getInstance() {
        return ourInstance;
    }

    private RequestQueue() {
        super(RETRY_LIMIT);
    }
}
