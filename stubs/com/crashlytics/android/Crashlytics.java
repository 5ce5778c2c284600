/*
 * Stand-in for the crash-reporting kit, an outside library that no package registry serves.
 * It reports nothing: an exception handed to it is written to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception logged", throwable);
    }
}
