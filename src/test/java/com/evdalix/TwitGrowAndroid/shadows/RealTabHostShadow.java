package com.evdalix.TwitGrowAndroid.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's built-in ShadowTabHost (a fake that only records TabSpecs and never
 * creates tab content) with a shadow that implements nothing, so the real TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
