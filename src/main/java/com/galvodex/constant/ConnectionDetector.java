/*
 * Checks connectivity before network work by asking the system ConnectivityManager for its active
 * network.
 */
package com.galvodex.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	/**
	 * Whether the active network is connected.
	 */
	public static boolean isNetAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null network info, meaning no active network, counts as offline.
		return info != null && info.isConnected();
	}
}
