/*
 * An LRU cache of bitmaps keyed by tag, where each entry is weighted by its pixel memory in bytes
 * rather than counted as one item.
 */
package com.sydato.android.async;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class BitmapCache<T> extends LruCache<T, Bitmap>
{

    public BitmapCache(int cacheSize)
    {
        super(cacheSize);
        Log.e("test", "CACHE_SIZE: " + cacheSize);
        Log.e("test", "CACHE_SIZE: " + cacheSize);
        Log.e("test", "CACHE_SIZE: " + cacheSize);
        Log.e("test", "CACHE_SIZE: " + cacheSize);
    }

    public boolean hasBitmap(T tag)
    {
        return this.get(tag) != null;
    }

    @Override
    protected int sizeOf(T key, Bitmap value)
    {
        // Measures each entry in bytes, so the cache size given to the constructor is a byte
        // budget. For example, an ARGB_8888 bitmap 100 pixels wide has 400 row bytes, and at 50
        // rows high it costs 20000.
        return value.getRowBytes() * value.getHeight();
    }
}
