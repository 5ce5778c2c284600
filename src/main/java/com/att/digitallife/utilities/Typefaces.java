/*
 * Loads typefaces from the app's assets by path and keeps each in a static table for the life of
 * the process. Lookup and loading run under a lock on that table, so concurrent callers create
 * each typeface once. A failed load is logged, returns null and is not cached, so the next call
 * tries again.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG = "Typefaces";
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetName) {
        Typeface typeface = null;
        synchronized (cache) {
            if (!cache.containsKey(assetName)) {
                    try {
                        typeface = Typeface.createFromAsset(c.getAssets(), assetName);
                        cache.put(assetName, typeface);
                    } catch (Exception e) {
                        Log.e(TAG, "Could not get typeface '" + assetName
                                + "' because " + e.getMessage());
                        return null;
                    }
            }
            return cache.get(assetName);
        }
    }
}
