package com.evdalix.TwitGrowAndroid.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns a shadow-only field that Robolectric sets only for
 * activities it attaches itself; children launched by LocalActivityManager get their real
 * Activity.mParent from ActivityThread, so fall back to it. Optional: only needed when child
 * activities call getParent() (e.g. to switch tabs). Safe to replace ShadowActivity with a subclass
 * because in 4.18.1 only ShadowActivityGroup/ShadowTabActivity extend it, and both are replaced.
 */
@Implements(Activity.class)
public class ParentAwareShadowActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        // Robolectric's own value wins when it is set. Otherwise the real mParent is used, which
        // is null for a top-level activity.
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}
