/*
 * Covers the Settings tab. openSettings signs in, writes the user's feature type to the server
 * through setUser, switches to tab index 4 and hands back the SettingsActivity that tab hosts. The
 * first test reads the profile, version and premium badge, then changes the feature type and
 * pauses and resumes the hosted activities so the same screen shows it. The second test clicks
 * rate, support and share in turn and checks each intent that nextStarted catches.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.galvodex.constant.ConstantKey;

import org.json.JSONObject;
import org.junit.Test;

/** The Settings tab, as frank (its Logout: MainActivityTest). */
public class SettingsTest extends AppTest {
	/**
	 * Kept as a field so the test can pause and resume the tab's LocalActivityManager after
	 * openSettings returns.
	 */
	TabbedActivity tabs;

	/**
	 * The feature type is stored after sign-in and before the tab is shown. The cast only holds
	 * while tab index 4 hosts SettingsActivity.
	 */
	SettingsActivity openSettings(String featureType) throws Exception {
		tabs = signIn("frank");
		setUser("frank", new JSONObject().put(ConstantKey.kLBUserFeatureType, featureType));
		tabs.getTabHost().setCurrentTab(4);
		return (SettingsActivity) tabs.getCurrentActivity();
	}

	/**
	 * Waits for the next ACTION_CHOOSER intent and unwraps the intent it offers. The result is
	 * null if the chooser carries no EXTRA_INTENT.
	 */
	static Intent chosen() {
		return nextStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void settingsShowTheProfileTheVersionAndThePremiumBadgeOfPremiumUsersOnly() throws Exception {
		SettingsActivity screen = openSettings("Regular");
		assertEquals("Frank Example", text(screen, R.id.txt_Setting_Name));
		assertEquals("@frank", text(screen, R.id.txt_Setting_Username));
		assertEquals(screen.getString(R.string.app_name) + " Version 1.0", text(screen, R.id.txt_Setting_Version));
		// The profile image arrives later than the texts, so the main looper is polled until the
		// ImageView has a drawable.
		MainLooperWait.until(() -> ((ImageView) screen.findViewById(R.id.img_Setting_Profile)).getDrawable() != null);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.img_Setting_Premium).getVisibility());

		setUser("frank", new JSONObject().put(ConstantKey.kLBUserFeatureType, "Premium"));
		// A pause followed by a resume makes the hosted activities run onResume again, which picks
		// up the Premium type just stored; the same screen object is then checked.
		tabs.getLocalActivityManager().dispatchPause(false);
		tabs.getLocalActivityManager().dispatchResume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img_Setting_Premium).getVisibility());
	}

	@Test
	public void rateSupportAndShareStartTheirIntents() throws Exception {
		SettingsActivity screen = openSettings("Regular");
		click(screen, R.id.txt_Setting_rate);
		// nextStarted serves as the check here: some started intent must carry the rate link as
		// its data.
		nextStarted(i -> ConstantKey.kLinkToRateApp.equals(i.getDataString()));
		click(screen, R.id.txt_Setting_Support);
		Intent mail = chosen();
		// EXTRA_EMAIL is an array of recipients; the support address must be the first one.
		assertEquals(ConstantKey.kSupportEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body is the assertion message, so a failure prints the whole mail text.
		assertTrue(body, body.contains("Model Number: " + Build.MODEL) && body.contains("Username: @frank"));
		click(screen, R.id.txt_Setting_Share);
		// String.valueOf turns a missing stream into "null", which fails the endsWith check
		// instead of throwing.
		assertTrue(String.valueOf(chosen().getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("/TwitBoost/share.png"));
	}
}
