/*
 * Downloads the bitmap at a given position of a fixed URL array, using the index as the tag so
 * each array slot is cached and tracked separately.
 */
package com.sydato.android.async;

public class ArrayBitmapDownloader extends CachingBitmapDownloader<Integer>
{
    private final String[] urls;

    public final String downloadBitmap(int index)
    {
        this.downloadBitmap(Integer.valueOf(index), this.urls[index]);
        return this.urls[index];
    }

    public ArrayBitmapDownloader(String[] urls, int cacheSize)
    {
        super(cacheSize);
        this.urls = urls;
    }
}
