/*
 * Records which activity is in the foreground. init registers one instance with the Application.
 * onActivityResumed stores the activity, and onActivityPaused clears it only when the pausing
 * activity is the stored one. Because the field is static, getCurrentActivity can be called from
 * anywhere.
 */
package com.galvodex.constant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps track of the activity in the foreground.
 */
public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {

	private static Activity currentActivity;

	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new ApplicationLifeCycle());
	}

	/**
	 * The resumed activity, or null when none is.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Compared by identity so that the pause of any other activity leaves the stored one in
		// place.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
