/*
 * Adds an optional in-memory bitmap cache and duplicate-request suppression to the downloader. A
 * request for a tag that is already downloading is ignored. A cached tag is answered by posting
 * the cached bitmap to the completion callback. Otherwise the tag is marked active and the
 * download starts. The completed, failed and cancelled callbacks store successful bitmaps in the
 * cache and clear the active mark before passing the result on.
 */
package com.sydato.android.async;

import android.graphics.Bitmap;

import java.net.MalformedURLException;
import java.util.HashSet;

public class CachingBitmapDownloader<T> extends BitmapDownloader<T>
{
    private BitmapCache<T> cache;

    private HashSet<T> activeDownloads = new HashSet<T>();

    public CachingBitmapDownloader(int cacheSize)
    {
        // A size of zero or less turns caching off. Every cache helper then reports nothing
        // cached.
        this.cache = (cacheSize <= 0) ? null : new BitmapCache<T>(cacheSize);
    }

    @Override
    public void downloadBitmap(T tag, String url)
    {
        // A second request for a tag that is still downloading is dropped silently. The caller
        // hears about it only through the first request's callbacks.
        if (!this.isDownloading(tag))
        {
            if (this.hasCachedBitmap(tag))
            {
                // The cached bitmap is posted through onTaskCompleted. That puts it back into the
                // cache and clears an active mark the tag does not have, both without effect on
                // the outcome.
                this.notifyTaskCompleted(tag, this.getCachedBitmap(tag));
            }
            else
            {
                try
                {
                    this.startDownload(tag, url);
                }
                catch (MalformedURLException e)
                {
                    this.notifyTaskFailed(tag, e.toString());
                }
            }
        }
    }

    public boolean isDownloading(T tag)
    {
        return this.activeDownloads.contains(tag);
    }

    public Bitmap getCachedBitmap(T tag)
    {
        return this.hasCache() ? this.cache.get(tag) : null;
    }

    public boolean hasCachedBitmap(T tag)
    {
        return this.hasCache() && this.cache.hasBitmap(tag);
    }

    private String startDownload(T tag, String url) throws MalformedURLException
    {
        // The tag is marked before the download is queued, so a repeated request during queueing
        // is already suppressed.
        this.activeDownloads.add(tag);
        super.downloadBitmap(tag, url);
        return url;
    }

    private void downloadFinished(T tag)
    {
        this.activeDownloads.remove(tag);
    }

    private boolean hasCache()
    {
        return this.cache != null;
    }

    @Override
    public void onTaskCompleted(T tag, Bitmap response)
    {
        // Only non-null bitmaps are stored, because LruCache does not accept null values.
        if (this.hasCache() && response != null)
        {
            this.cache.put(tag, response);
        }
        this.downloadFinished(tag);

        super.onTaskCompleted(tag, response);
    }

    @Override
    public void onTaskFailed(T tag, String message)
    {
        this.downloadFinished(tag);
        super.onTaskFailed(tag, message);
    }

    @Override
    public void onTaskCancelled(T tag)
    {
        this.downloadFinished(tag);
        super.onTaskCancelled(tag);
    }
}
