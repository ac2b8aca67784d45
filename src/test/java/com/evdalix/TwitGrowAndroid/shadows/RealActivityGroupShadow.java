package com.evdalix.TwitGrowAndroid.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
 

/**
 * Replaces Robolectric's built-in ShadowActivityGroup, whose getCurrentActivity() returns a
 * field set only by its own setCurrentActivity() instead of asking the LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ParentAwareShadowActivity {
}
