/*
 * Runs subclass work through an AsyncTask on the shared thread pool, while a static list records
 * which tasks are in flight. queue() adds the task to that list and resets its cancel flag and
 * result before starting a Runner. The Runner calls the task's hooks and removes the task from the
 * list when execute() ends, whether it returned, was cancelled or threw. cancel() only sets a
 * flag, so execute() must poll it through ensureNotCancelled().
 */
package com.sydato.android.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of background work. queue() runs onPreExecute() on the calling thread, execute() on a
 * background thread and onPostExecute() on the main thread, where hasResult()/getResult() give
 * what execute() returned. Every queue() runs; callers that want one at a time ask isQueued()
 * first. The same instance may be queued again once it has finished.
 */
public abstract class Task<T> {

    /**
     * Shared by all tasks and touched from the calling and pool threads, so every access locks on
     * the list itself. Membership is by equals(), and remove() drops one entry, so a task queued
     * twice stays listed until both runs end.
     */
    private static final List<Task<?>> QUEUED = new ArrayList<Task<?>>();

    private volatile boolean cancelled = false;
    private T result;

    /**
     * Thrown from execute() when the task has been cancelled.
     */
    public static class Cancelled extends Exception {
        public Cancelled() {
            super("Task cancelled");
        }
    }

    protected abstract T execute() throws Cancelled;

    protected void onPreExecute() {
    }

    protected void onPostExecute() {
    }

    public void queue() {
        synchronized (QUEUED) {
            QUEUED.add(this);
        }
        // Reset after adding, so a rerun does not see the last run's cancel flag or result.
        cancelled = false;
        result = null;
        new Runner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void ensureNotCancelled() throws Cancelled {
        if (cancelled) {
            throw new Cancelled();
        }
    }

    protected boolean hasResult() {
        return result != null;
    }

    protected T getResult() {
        return result;
    }

    /**
     * True while a task equal to the given one is queued or running.
     */
    protected static boolean isQueued(Task<?> task) {
        synchronized (QUEUED) {
            return QUEUED.contains(task);
        }
    }

    private void dequeue() {
        synchronized (QUEUED) {
            QUEUED.remove(this);
        }
    }

    private class Runner extends AsyncTask<Void, Void, T> {

        @Override
        protected void onPreExecute() {
            Task.this.onPreExecute();
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                return Task.this.execute();
            } catch (Cancelled e) {
                // A cancelled run ends with a null result, so hasResult() is false in
                // onPostExecute().
                return null;
            } catch (RuntimeException e) {
                dequeue();
                throw e;
            }
        }

        @Override
        protected void onPostExecute(T value) {
            result = value;
            dequeue();
            Task.this.onPostExecute();
        }
    }
}
