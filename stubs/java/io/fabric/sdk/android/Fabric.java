package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (io.fabric.sdk.android), which starts the SDK kits it is given (here
 * Crashlytics). It is not served by any registry here; this one starts nothing.
 */
public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
