/*
 * Runs keyed background jobs on AsyncTask and reports each outcome to registered listeners.
 * queueTask records the tag as active and starts a Task. The Task calls the subclass's executeTask
 * off the main thread and turns any thrown Exception into a failed result. onPostExecute then
 * hands the result to finishTask, which dispatches on its status to onTaskCompleted, onTaskFailed
 * or onTaskCancelled and removes the tag. Results that never came from a task can be pushed
 * through notifyTaskCompleted and notifyTaskFailed, which post the callback to the calling
 * thread's Handler. After shutdown, no new tasks start and no listener is called.
 */
package com.sydato.android.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public abstract class TaskProcessor<T, R>
{
    private static final String TAG = "TaskProcessor";

    /**
     * Listener and active-tag sets are each guarded by synchronizing on the set itself, since they
     * are read from the main thread and from callers on other threads.
     */
    private HashSet<TaskProcessorListener<T, R>> listeners = new HashSet<TaskProcessorListener<T, R>>();
    private HashSet<T> activeTasks = new HashSet<T>();

    /**
     * Once set, never cleared, so shutdown is permanent for this instance.
     */
    private boolean shutdown = false;

    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    public void queueTask(T tag, Object...parameters)
    {
        if (!this.shutdown)
        {
            Task task = new Task(tag);
            // Tags live in a set, so a tag queued twice takes one entry, and the first of those
            // tasks to finish removes it.
            this.addActiveTask(task.tag);
            task.execute(parameters);
        }
    }

    public final void notifyTaskCompleted(final T tag, final R response)
    {
        // new Handler() binds to the Looper of the calling thread, so these methods must be called
        // on a thread that has one. The callback then runs later on that thread rather than
        // immediately.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                onTaskCompleted(tag, response);
            }
        });
    }

    public final void notifyTaskFailed(final T tag, final String message)
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                onTaskFailed(tag, message);
            }
        });
    }

    public HashSet<T> getActiveTasks()
    {
        synchronized (activeTasks)
        {
            // Returns a copy, so callers can iterate while tasks finish and remove their tags.
            return new HashSet<T>(activeTasks);
        }
    }

    public void shutdown()
    {
        this.shutdown = true;
    }

    // Public Methods - Register / Unregister listeners
    ///////////////////////////////////////////////////////////////////////////

    public final boolean registerListener(TaskProcessorListener<T, R> listener)
    {
        synchronized (this.listeners)
        {
            return this.listeners.add(listener);
        }
    }

    public final boolean unregisterListener(TaskProcessorListener<T, R> listener)
    {
        synchronized (this.listeners)
        {
            for (Iterator<TaskProcessorListener<T, R>> listenerIterator = this.listeners.iterator(); listenerIterator.hasNext();)
            {
                // Removes the first listener equal to the argument and returns true, or returns
                // false if none matches.
                if (listenerIterator.next().equals(listener))
                {
                    listenerIterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    // Protected Methods
    ///////////////////////////////////////////////////////////////////////////

    protected abstract TaskResult<R> executeTask(T tag, Object...parameters);

    protected void finishTask(TaskResult<R> result, T tag)
    {
        // A null result or a shutdown processor leaves without calling any listener and without
        // removing the tag from the active set.
        if (this.shutdown || result == null)
        {
            return;
        }

        switch (result.getStatus())
        {
            case SUCCESSFUL:
                this.onTaskCompleted(tag, result.getResponse());
                break;
            case FAILED:
                this.onTaskFailed(tag, result.getMessage());
                break;
            case CANCELLED:
                this.onTaskCancelled(tag);
                break;
        }
        this.removeActiveTask(tag);
    }

    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private final boolean addActiveTask(T tag)
    {
        synchronized (this.activeTasks)
        {
            return this.activeTasks.add(tag);
        }
    }

    private final boolean removeActiveTask(T tag)
    {
        synchronized (this.activeTasks)
        {
            return this.activeTasks.remove(tag);
        }
    }

    protected void onTaskCompleted(T tag, R response)
    {
        synchronized (this.listeners)
        {
            // Iterating a copy lets a listener register or unregister during the callback. The
            // shutdown check per listener stops the remaining ones if a callback shuts the
            // processor down.
            for (TaskProcessorListener<T, R> listener : new HashSet<TaskProcessorListener<T, R>>(this.listeners))
            {
                if (!this.shutdown) listener.onTaskCompleted(tag, response);
            }
        }
    }

    protected void onTaskFailed(T tag, String message)
    {
        synchronized (this.listeners)
        {
            for (TaskProcessorListener<T, R> listener : new HashSet<TaskProcessorListener<T, R>>(this.listeners))
            {
                if (!this.shutdown) listener.onTaskFailed(tag, message);
            }
        }
    }

    protected void onTaskCancelled(T tag)
    {
        synchronized (this.listeners)
        {
            for (TaskProcessorListener<T, R> listener : new HashSet<TaskProcessorListener<T, R>>(this.listeners))
            {
                if (!this.shutdown) listener.onTaskCancelled(tag);
            }
        }
    }

    // Inner Classes
    ///////////////////////////////////////////////////////////////////////////

    public static class TaskResult<R>
    {
        private STATUS status;

        private String message;
        private R response;

        public static enum STATUS
        {
            SUCCESSFUL,
            FAILED,
            CANCELLED;
        }

        public TaskResult(STATUS status)
        {
            this.status = status;
        }

        @SuppressWarnings("unchecked")
        private TaskResult(STATUS status, Object result)
        {
            this.status = status;
            // Only FAILED stores the argument as the message; every other status stores it as the
            // response. Results built with the one-argument constructor, such as ResultCancelled,
            // carry neither.
            if (status == STATUS.FAILED)
            {
                this.message = (String)result;
            }
            else
            {
                this.response = (R)result;
            }
        }

        public String getMessage()
        {
            return this.message;
        }

        public R getResponse()
        {
            return this.response;
        }

        public STATUS getStatus()
        {
            return this.status;
        }
    }

    public static class ResultSuccessful<R> extends TaskResult<R>
    {
        ResultSuccessful(R result)
        {
            super(STATUS.SUCCESSFUL, result);
        }
    }

    public static class ResultFailed extends TaskResult
    {
        ResultFailed(String message)
        {
            super(STATUS.FAILED, message);
        }
    }

    public static class ResultCancelled extends TaskResult
    {
        ResultCancelled()
        {
            super(STATUS.CANCELLED);
        }
    }

    public static class InvalidParametersResult extends ResultFailed
    {
        InvalidParametersResult(Object... parameters)
        {
            super(String.format("Invalid parameters: %s", Arrays.toString(parameters)));
        }
    }

    public class Task extends AsyncTask<Object, Void, TaskResult<R>>
    {
        private final T tag;

        public Task(T tag)
        {
            this.tag = tag;
        }

        @Override
        protected TaskResult<R> doInBackground(Object...parameters)
        {
            TaskResult<R> result;
            try
            {
                result = executeTask(this.tag, parameters);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Uncaught Exception thrown during executeTask: ");
                e.printStackTrace();
                // Converting the exception into a failed result means onPostExecute always
                // receives a result and listeners hear about the error instead of the task dying
                // silently.
                result = new ResultFailed(e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult<R> result)
        {
            // onPostExecute runs on the main thread, so finishTask and every listener callback run
            // there.
            finishTask(result, this.tag);
        }
    }

    public static interface TaskProcessorListener<T, R>
    {
        public void onTaskCompleted(T tag, R response);
        public void onTaskFailed(T tag, String message);
        public void onTaskCancelled(T tag);
    }
}
