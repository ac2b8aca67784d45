package com.galvodex.constant;

import android.content.Context;
import android.util.Log;

/**
 * The loading indicator. Its callers pass the application context, which cannot show a window
 * over a screen, so the indicator is a state (isShowing) and a log line.
 */
public class SVProgressHUD {

	public static boolean isShowing = false;

	/**
	 * networkIndicator (the status bar's network activity indicator) has no counterpart here.
	 */
	public static void showInView(Context context, String text, boolean networkIndicator) {
		isShowing = true;
		Log.i("SVProgressHUD", text);
	}

	public static void dismiss(Context context) {
		isShowing = false;
	}
}
