/*
 * Downloads and decodes bitmaps on background tasks and delivers them through the task processor's
 * listener callbacks. downloadBitmap turns the URL string into a URL and queues it. executeTask
 * then opens a stream with a read timeout and decodes it. For each running tag a
 * BitmapFactory.Options object is kept in a shared map. This lets cancel(tag), called from another
 * thread, ask the decoder to stop. finishTask drops the options before the listeners are told
 * about the result. A malformed URL never reaches a background task; it is reported as a failure
 * through notifyTaskFailed.
 */
package com.sydato.android.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.sydato.android.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class BitmapDownloader<T> extends TaskProcessor<T, Bitmap>
{
    /**
     * Per-tag decode options, shared between the background decoding thread and callers of cancel.
     * Every access is synchronized on this map.
     */
    private HashMap<Object, Options> options = new HashMap<Object, Options>();

    /**
     * Read timeout in milliseconds, applied to each new connection. The default of 15000 is 15
     * seconds.
     */
    private int timeout = 15000;

    public void downloadBitmap(T tag, String url)
    {
        try
        {
            URL urlObject = new URL(url);
            // Calls the parent's queueTask directly, because this class overrides queueTask to
            // throw.
            super.queueTask(tag, urlObject);
        }
        catch (MalformedURLException e)
        {
            this.notifyTaskFailed(tag, e.toString());
        }
    }

    public void cancel(T tag)
    {
        final Options options = this.getOptions(tag);
        if (Checks.exists(options))
        {
            // Makes a decodeStream call that is running with these options return null and set
            // mCancel. executeTask turns that into a cancelled result. If no decode has started
            // for the tag, nothing happens.
            options.requestCancelDecode();
        }
    }

    @Override
    public void shutdown()
    {
        for (T tag : getActiveTasks())
        {
            // Cancelling each running decode first lets the background threads stop early. The
            // shutdown flag set by the parent then keeps their results from reaching listeners.
            this.cancel(tag);
        }
        super.shutdown();
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    @Override
    public void queueTask(T tag, Object...parameters)
    {
        throw new IllegalAccessError("Do not use this method. Use downloadBitmap() instead.");
    }

    @Override
    protected TaskResult<Bitmap> executeTask(T tag, Object...parameters)
    {
        if (!this.validParameters(parameters))
        {
            return new InvalidParametersResult(parameters);
        }

        URL url = (URL)parameters[0];
        TaskResult<Bitmap> result = null;
        try
        {
            // Options are registered before the stream is opened, so a cancel that arrives during
            // the connection is still seen once decoding starts.
            Options options = this.setOptions(tag);

            InputStream stream = this.openStream(url);

            Bitmap response;
            try
            {
                response = BitmapFactory.decodeStream(stream, null, options);
            }
            finally
            {
                stream.close();
            }

            // A null bitmap alone cannot tell a cancel apart from data that could not be decoded.
            // The mCancel flag on the options separates the two cases.
            if (response == null && options.mCancel)
            {
                result = new ResultCancelled(); // decoding got cancelled
            }
            else if (response == null)
            {
                result = new ResultFailed("Failed to download Bitmap");
            }
            else
            {
                // Downloading and decoding successful.
                result = new ResultSuccessful<Bitmap>(response);
            }
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            result = new ResultFailed(e.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = new ResultFailed(e.toString());
        }
        return result;
    }

    @Override
    protected void finishTask(TaskResult<Bitmap> result, T tag)
    {
        // The options entry is removed before the result is dispatched, so a cancel that arrives
        // after decoding finished does nothing.
        this.removeOptions(tag);
        super.finishTask(result, tag);
    }

    private InputStream openStream(URL url) throws IOException
    {
        final URLConnection urlConnection = url.openConnection();
        // Only the read timeout is set; the connection is opened with whatever connect timeout the
        // URLConnection already has.
        urlConnection.setReadTimeout(this.timeout);
        return urlConnection.getInputStream();
    }

    private Options setOptions(T tag)
    {
        // set a Bitmap options, so we can cancel the download before it's finished.
        Options options = new Options();
        this.putOptions(tag, options);
        return options;
    }

    private Options getOptions(Object tag)
    {
        synchronized (this.options)
        {
            return this.options.get(tag);
        }
    }

    private boolean validParameters(Object...parameters)
    {
        // Requires the first parameter to be a URL. An empty array or any other type yields
        // InvalidParametersResult.
        return (parameters.length != 0) && (parameters[0] instanceof URL);
    }

    private void putOptions(Object tag, Options options)
    {
        if (options != null)
        {
            synchronized (this.options)
            {
                this.options.put(tag, options);
            }
        }
    }

    private void removeOptions(Object tag)
    {
        synchronized (this.options)
        {
            this.options.remove(tag);
        }
    }
}
