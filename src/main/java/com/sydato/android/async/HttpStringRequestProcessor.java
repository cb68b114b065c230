/*
 * Runs string HTTP requests on background tasks. Each tag is paired with a Controller that lets
 * the request be cancelled. queueRequest registers a fresh controller for the tag and queues the
 * URL, method, parameter bundle and header bundle as positional task parameters. executeTask reads
 * them back by position and checks the controller before and after HttpUtils.executeStringRequest.
 * It maps the outcome to a cancelled, failed or successful result. finishTask drops the controller
 * before the listeners are told.
 */
package com.sydato.android.async;

import android.os.Bundle;
import android.util.Log;

import com.sydato.android.util.HttpUtils;
import com.sydato.android.util.HttpUtils.Controller;
import com.sydato.android.util.HttpUtils.METHOD;

import java.io.IOException;
import java.util.HashMap;

public class HttpStringRequestProcessor<T> extends TaskProcessor<T, String>
{
    /**
     * Controllers by tag, shared between callers of cancelRequest and the background thread. Every
     * access is synchronized on this map.
     */
    private HashMap<Object, Controller> controllers = new HashMap<Object, Controller>();

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected TaskResult executeTask(T tag, Object... parameters)
    {
        String url = this.getParamUrl(parameters);
        if (url == null)
        {
            return new InvalidParametersResult(parameters);
        }
        METHOD method = this.getParamMethod(parameters);
        if (method == null)
        {
            // A missing method, or one that is not a METHOD, falls back to GET. A missing URL, by
            // contrast, fails the task.
            method = METHOD.GET;
        }
        Bundle params = this.getParamParameters(parameters);
        Bundle headers = this.getParamHeaders(parameters);
        Controller controller = this.getController(tag);

        // A cancel that arrived between queueing and execution skips the request entirely.
        if (Controller.isCancelled(controller)) return new ResultCancelled();

        TaskResult result = null;
        try
        {
            String response = HttpUtils.executeStringRequest(url, method, params, headers, controller);

            // Cancellation is checked before the response, so a request cancelled mid-flight
            // reports cancelled even if a response string came back.
            if (Controller.isCancelled(controller))
            {
                return new ResultCancelled();
            }
            else if (response == null)
            {
                result = new ResultFailed("Request failed");
            }
            else
            {
                result = new ResultSuccessful<String>(response);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = new ResultFailed(e.toString());
        }
        return result;
    }

    public void queueRequest(T tag, String url, METHOD method, Bundle params, Bundle headers)
    {
        Log.e("test", "REQUEST: " + url);
        // The controller must be in the map before the task is queued, so the background thread
        // finds it and an early cancelRequest can reach it.
        this.putController(tag, new Controller());
        super.queueTask(tag, url, method, params, headers);
    }

    public void cancelRequest(Object tag)
    {
        final Controller controller = this.getController(tag);
        if (controller != null)
        {
            controller.cancel();
        }
    }

    public void cancelAllRequests()
    {
        for (T tag : this.getActiveTasks())
        {
            // Works on a copy of the active tags, so finishing tasks can change the set during the
            // loop.
            this.cancelRequest(tag);
        }
    }

    @Override
    protected void finishTask(TaskResult<String> result, T tag)
    {
        this.removeController(tag);
        super.finishTask(result, tag);
    }

    @Override
    public void queueTask(T tag, Object... parameters)
    {
        throw new IllegalAccessError("Do not use this method. Use queueRequest() instead.");
    }

    @Override
    public void shutdown()
    {
        this.cancelAllRequests();
        super.shutdown();
    }

    private String getParamUrl(Object... parameters)
    {
        // Parameters are positional: 0 is the URL String, 1 the METHOD, 2 the parameter Bundle and
        // 3 the header Bundle. A wrong type at any position reads as null.
        return (parameters.length != 0 && parameters[0] instanceof String) ? (String) parameters[0] : null;
    }

    private METHOD getParamMethod(Object... parameters)
    {
        return (parameters.length >= 2 && parameters[1] instanceof METHOD) ? (METHOD) parameters[1] : null;
    }

    private Bundle getParamParameters(Object... parameters)
    {
        return (parameters.length >= 3 && parameters[2] instanceof Bundle) ? (Bundle) parameters[2] : null;
    }

    private Bundle getParamHeaders(Object... parameters)
    {
        return (parameters.length >= 4 && parameters[3] instanceof Bundle) ? (Bundle) parameters[3] : null;
    }

    private void putController(Object tag, Controller controller)
    {
        if (controller != null)
        {
            synchronized(this.controllers)
            {
                this.controllers.put(tag, controller);
            }
        }
    }

    private Controller getController(Object tag)
    {
        synchronized(this.controllers)
        {
            return this.controllers.get(tag);
        }
    }

    private void removeController(Object tag)
    {
        synchronized(this.controllers)
        {
            this.controllers.remove(tag);
        }
    }
}
