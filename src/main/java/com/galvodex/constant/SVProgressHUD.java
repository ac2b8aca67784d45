package com.galvodex.constant;

import android.content.Context;
import android.widget.Toast;

/**
 * The loading indicator. Its callers pass the application context, which cannot show a window
 * over a screen, so the indicator is a toast with the text, cancelled by dismiss.
 */
public class SVProgressHUD {

	public static boolean isShowing = false;
	private static Toast toast;

	/**
	 * networkIndicator (the status bar's network activity indicator) has no counterpart here.
	 */
	public static void showInView(Context context, String text, boolean networkIndicator) {
		// Cancels any earlier toast first, so only one is shown at a time.
		dismiss(context);
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		// This is only a flag: it stays true after the toast fades by itself, and only dismiss
		// clears it.
		isShowing = true;
	}

	public static void dismiss(Context context) {
		if (toast != null)
			toast.cancel();
		isShowing = false;
	}
}
