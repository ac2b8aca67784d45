package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the AdColony video ads SDK (com.jirbo.adcolony). It is not served by any registry
 * here: no ads are shown, pause/resume do nothing, and isTablet() answers from the screen size.
 */
public class AdColony {

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}

	/** True on a large or extra-large screen. */
	public static boolean isTablet() {
		int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
