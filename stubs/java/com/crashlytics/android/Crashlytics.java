package com.crashlytics.android;

/**
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), the crash-reporting kit that
 * GalvoDexApplication hands to Fabric.with. It is not served by any registry here; this one reports
 * nothing.
 */
public class Crashlytics {
}
