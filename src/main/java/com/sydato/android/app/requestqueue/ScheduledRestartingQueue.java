/*
 * Runs requests through one daemon worker thread and delivers their callbacks on the main thread.
 * queue moves to the main thread, runs onPreExecute and hands an Attempt to the worker. An Attempt
 * runs execute and then either schedules a follow-up Attempt or posts the outcome back to the main
 * thread. A generation counter lets clear cancel everything queued before it: each stage compares
 * the generation captured at queue time with the current one and stops on a mismatch.
 */
package com.sydato.android.app.requestqueue;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests one at a time, in the order queued, on a worker thread. A request whose execute
 * returns Response.retry() is run again after a delay, at most retryLimit more times; after that
 * it is dropped. clear() drops every request not yet finished.
 */
public class ScheduledRestartingQueue {

    /**
     * Base retry delay; the nth retry waits n times this, so 2000, then 4000, then 6000 ms.
     */
    private static final long RETRY_DELAY_MS = 2000;

    private final int retryLimit;
    /**
     * A daemon thread, so the worker and its pending retries never keep the JVM from exiting.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RequestQueue");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Volatile because clear changes it on one thread while the worker and main thread read it.
     */
    private volatile int generation = 0;

    protected ScheduledRestartingQueue(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void queue(final Request<?, ?> request) {
        // Captured now, so a clear that runs before the main-thread post drops this request.
        final int queuedIn = generation;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (queuedIn != generation) {
                    return;
                }
                request.onPreExecute();
                executor.execute(new Attempt(request, queuedIn, 0));
            }
        });
    }

    public void clear() {
        // Bumping the counter invalidates every captured generation; an execute already running
        // still finishes, but its outcome is dropped.
        generation++;
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so onPreExecute happens before queue
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private class Attempt<S, E> implements Runnable {

        private final Request<S, E> request;
        private final int queuedIn;
        private final int retries;

        private Attempt(Request<S, E> request, int queuedIn, int retries) {
            this.request = request;
            this.queuedIn = queuedIn;
            this.retries = retries;
        }

        @Override
        public void run() {
            if (queuedIn != generation) {
                return;
            }
            final Response<S, E> response = request.execute();
            if (response == null) {
                // A null response ends the request without any callback.
                return;
            }
            if (response.isRetry()) {
                // With retryLimit 2, the first run schedules retry 1 after 2000 ms and that run
                // schedules retry 2 after 4000 ms; a third retry response drops the request
                // without calling onError.
                if (retries < retryLimit) {
                    // Other queued requests can run on the single worker during the delay, so a
                    // retried request may finish after requests queued later.
                    executor.schedule(new Attempt<S, E>(request, queuedIn, retries + 1),
                            RETRY_DELAY_MS * (retries + 1), TimeUnit.MILLISECONDS);
                }
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, since clear may run after execute finished
                    // but before this post runs.
                    if (queuedIn != generation) {
                        return;
                    }
                    if (response.isSuccess()) {
                        request.onSuccess(response.getData());
                    } else {
                        request.onError(response.getError());
                    }
                }
            });
        }
    }
}
