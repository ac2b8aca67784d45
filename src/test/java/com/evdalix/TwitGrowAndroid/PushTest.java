/*
 * Checks that opening a Parse push while frank is signed in starts MainActivity with the push
 * data, and that MainActivity then goes on to the tabs. The shadow lets Robolectric record
 * activities launched together through startActivities, so the test's start calls can find them.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/** A push the signed-in frank opens. */
@Config(shadows = PushTest.StartActivitiesShadow.class)
public class PushTest extends AppTest {

	/** Records activities started as a task stack (Context.startActivities), as Robolectric does on older SDKs. */
	@Implements(Instrumentation.class)
	public static class StartActivitiesShadow extends ShadowInstrumentation {
		/**
		 * Forwards to the recording path and reports success; userId is not used.
		 */
		@Implementation
		protected int execStartActivitiesAsUser(Context who, IBinder thread, IBinder token, Activity target, Intent[] intents,
				Bundle options, int userId) {
			execStartActivities(who, thread, token, target, intents, options);
			return 0;
		}
	}

	@Test
	public void anOpenedPushOpensMainActivityWhichGoesOnToTheTabs() throws Exception {
		signIn("frank");
		String data = new JSONObject().put("alert", "You got coins").toString();
		// The broadcast is limited to this app's package and carries the payload under
		// com.parse.Data.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.OPEN")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("com.parse.Data", data));
		MainActivity opened = start(MainActivity.class);
		// The payload must reach MainActivity unchanged.
		assertEquals(data, opened.getIntent().getStringExtra("com.parse.Data"));
		start(TabbedActivity.class);
	}
}
