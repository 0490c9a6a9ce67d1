/*
 * Stand-in for Titanium's TiApplication, which the host (Titanium) brings: the application, and
 * the activity that the host makes current.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

public class TiApplication extends Application {
	private static Activity currentActivity;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static Activity getAppCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Same field here; Titanium falls back to the root activity.
	 */
	public static Activity getAppRootOrCurrentActivity() {
		return currentActivity;
	}
}
