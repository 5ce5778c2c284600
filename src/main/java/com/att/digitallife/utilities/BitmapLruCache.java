/*
 * Keeps an LRU cache of bitmaps keyed by URL and sized in kilobytes. Each entry weighs its byte
 * count divided by 1024, so the default limit of 2048 holds about 2 MB.
 */
package com.att.digitallife.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap>
{
    private static final int DEFAULT_CACHE_SIZE = 1024 * 2;
    public BitmapLruCache()
    {
        this(DEFAULT_CACHE_SIZE);
    }

    public BitmapLruCache(int sizeInKiloBytes)
    {
        super(sizeInKiloBytes);
    }

    public Bitmap getBitmap(String url)
    {
        return get(url);
    }

    public void putBitmap(String url, Bitmap bitmap)
    {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap)
    {
        return bitmap == null? 0: bitmap.getByteCount() / 1024;
    }
}
