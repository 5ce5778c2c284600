package com.android.wear.application;

import android.app.Application;
import android.content.Context;

/**
 * The watch program's Application. It keeps the application context for the code that has no
 * Context of its own (font loading, toasts and strings).
 */
public class DigitalLifeWearApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
