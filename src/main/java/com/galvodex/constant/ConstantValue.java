package com.galvodex.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evdalix.TwitGrowAndroid.R;
import com.evdalix.TwitGrowAndroid.TabbedActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import net.londatiga.android.twitter.Twitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by the screens and the small helpers they call.
 */
public class ConstantValue {

	// The Twitter client, created once by the first screen that needs it and reused with its
	// access token.
	public static Twitter mTwitter;
	// True while RefreshUserClass is refreshing the profile.
	public static boolean isLoading = false;
	// Set by the sign-in; RefreshUserClass clears it after the first refresh that follows.
	public static boolean isFirstTimeLogin = false;

	/**
	 * An alert with the title, the message and an OK button that closes it.
	 */
	public static void ShowErrorDialog(Activity activity, String title, String message) {
		// Needs a running Activity, not an application context. With no listener, OK only closes
		// the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Like ShowErrorDialog, in the given AlertDialog theme (for example
	 * AlertDialog.THEME_DEVICE_DEFAULT_DARK); okListener (may be null) is called when OK is tapped.
	 */
	public static void ShowAlertDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, int theme) {
		new AlertDialog.Builder(activity, theme)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.show();
	}

	/**
	 * The ActionMaster row whose Name is name, or null when there is none.
	 */
	public static ParseObject GetActionObject(String name) {
		// name must not be null, and the action list must already be loaded.
		for (ParseObject obj : ConstantKey.arrActionMaster) {
			if (name.equals(obj.getString(ConstantKey.kLBActionName))) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Reads a tweet's created_at ("Wed Aug 27 13:08:45 +0000 2008") or Date.toString() text
	 * ("Wed Aug 27 15:08:45 CEST 2008") and writes it with pattern, e.g. "MM/dd/yyyy". Text that is
	 * neither is returned as it is.
	 */
	public static String dateconvert(String pattern, String text) {
		Date date;
		try {
			// Z takes an offset such as +0000 and zzz a zone name such as CEST. Locale.US lets the
			// English day and month names parse on any device language.
			date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(text);
		} catch (ParseException e) {
			try {
				date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
			} catch (ParseException e1) {
				return text;
			}
		}
		// Written in the device's default locale and zone. For example, "Wed Aug 27 13:08:45 +0000
		// 2008" with "MM/dd/yyyy" gives "08/27/2008" on a UTC device.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Whether the app with this package name is installed.
	 */
	public static boolean appInstalledOrNot(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when the package is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Downloads url in the background to the TwitBoost folder of the external storage, where the
	 * share screens attach it from. The File is returned at once; its content is there when the
	 * download has finished.
	 */
	public static File downloadFile(Context context, final String url, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/TwitBoost/");
		// The result is not checked. A folder that can't be made shows up as an IOException in the
		// download.
		folder.mkdirs();
		final File file = new File(folder, fileName);
		// The caller gets the File before any bytes are written.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
				} catch (IOException e) {
					// Only logged, so the file can be missing or partly written.
					Log.e("downloadFile", url + ": " + e.getMessage());
				}
			}
		}).start();
		return file;
	}

	/**
	 * The coin picture, to put in place of a character of a text.
	 */
	public static ImageSpan getImageSpan(Context context) {
		return new ImageSpan(context, R.drawable.coin);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Credits the free coins of every app the user asked for (ConstantKey.arrFreeGiftUserAppList)
	 * that is installed now and not yet credited: the row is marked earned, its FreeCoins are added
	 * to the user's available and total coins, both are saved, the balance shown is refreshed and
	 * the user is told.
	 */
	public static void getAppInstallationEarnCoins(Activity activity) {
		int nCoins = 0;
		for (ParseObject objApp : ConstantKey.arrFreeGiftUserAppList) {
			if (!objApp.getBoolean(ConstantKey.kLBAppIsEarnCoins)
					&& appInstalledOrNot(activity, objApp.getString(ConstantKey.kLBAppUrlSchema))) {
				// Marked on the local row first, so a later call in the same session skips it.
				objApp.put(ConstantKey.kLBAppIsEarnCoins, true);
				objApp.saveInBackground();
				// For example, two new installs worth 50 and 100 give 150.
				nCoins += objApp.getInt(ConstantKey.kLBFreeCoins);
			}
		}
		// With nothing new, there is no save and no dialog.
		if (nCoins > 0) {
			ParseUser user = ParseUser.getCurrentUser();
			// Parse applies increments on the server, adding to the stored value instead of
			// overwriting it.
			user.increment(ConstantKey.kLBUserTwitterAvailableCoins, nCoins);
			user.increment(ConstantKey.kLBUserTwitterTotalCoins, nCoins);
			user.saveInBackground();
			TabbedActivity.UpdateAvilableCoin();
			ShowErrorDialog(activity, activity.getString(R.string.app_name),
					"You've earned " + nCoins + " free coins");
		}
	}
}
