package com.att.digitallife.application;

import android.app.Application;
import android.content.Context;

import com.att.digitallife.geofence.GeofenceController;

/**
 * The Application of the phone app. Holds the application context for code that has no other
 * context at hand, and whether one of the app's activities is in the foreground.
 */
public class DigitalLifeApplication extends Application {

	private static Context appContext;
	private static boolean activityVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// GeofenceController needs its context before DLAppData.EnableGeofence adds the home geofence
		GeofenceController.instance().init(this);
	}

	public static Context getAppContext() {
		return appContext;
	}

	/** True between an activity's onResume and onPause. */
	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
