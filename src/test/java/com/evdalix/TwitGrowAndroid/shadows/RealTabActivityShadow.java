package com.evdalix.TwitGrowAndroid.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's built-in ShadowTabActivity, whose getTabHost() returns a detached
 * new TabHost(context) instead of the @android:id/tabhost from the content view.
 * Must extend the replacement for ActivityGroup's shadow: inherited shadow methods are invoked
 * on this instance (else ClassCastException ... to ShadowActivityGroup).
 */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {
}
