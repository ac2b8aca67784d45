package com.evdalix.TwitGrowAndroid.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's built-in ShadowTabHost.ShadowTabSpec, which keeps indicator/content in
 * shadow fields so the real TabHost.addTab() would see neither.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
