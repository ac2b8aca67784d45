package com.evdalix.TwitGrowAndroid.shadows;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity() (SDK 35) asks SdkSandboxActivityAuthority whether the
 * intent is an SDK-sandbox activity, passing ActivityThread.mSystemContext, which is null under
 * Robolectric (and IPackageManager.getSdkSandboxPackageName() is unsupported anyway).
 * Only reached when something calls ActivityThread.startActivityNow(), i.e. LocalActivityManager.
 */
@Implements(
    className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
    isInAndroidSdk = false)
public class NoSdkSandboxActivityShadow {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so every intent is launched as an ordinary activity and the null system
        // context is never passed on.
        return false;
    }
}
