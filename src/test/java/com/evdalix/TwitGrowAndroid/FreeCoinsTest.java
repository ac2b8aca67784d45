/*
 * Drives dave's Free Coins tab through following, rating, sharing to Twitter, Facebook or
 * Instagram, and installing a listed app. Each test resets dave's coins through openFreeCoins and
 * clicks on the real screen. It then waits on the main looper for dialogs, started intents or
 * server rows, and checks both the server copy of the user and the screen state. Server rows left
 * from earlier runs are deleted first, so counts of exactly one can be asserted. The sharing test
 * changes the default time zone, and restoreZone puts it back after every test.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Free Coins tab, as dave. */
public class FreeCoinsTest extends AppTest {
	/**
	 * Captured when JUnit builds the instance for a test, before the test body runs, so it holds
	 * the zone that the sharing test later overrides.
	 */
	final TimeZone zone = TimeZone.getDefault();
	TabbedActivity tabs;

	/**
	 * Runs after every test, so the zone set for the sharing test does not leak into later tests
	 * that parse or format dates.
	 */
	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Like a BooleanSupplier, but allowed to throw checked exceptions, so lambdas can call server
	 * lookups such as coins or find directly.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Adapts a Check to MainLooperWait.until and rethrows any exception unchecked, so a failing
	 * lookup ends the wait with an error instead of being read as false.
	 */
	static void waitFor(Check check) {
		MainLooperWait.until(() -> {
			try {
				return check.ok();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A where clause matching the _User of a stand-in user, whether it exists yet or not. */
	static JSONObject userIs(String screenName) throws Exception {
		// For dave this yields {"$inQuery":{"className":"_User","where":{<screen-name
		// key>:"dave"}}}, which is used as the value of a pointer field such as UserId.
		return new JSONObject().put("$inQuery", new JSONObject().put("className", "_User")
				.put("where", new JSONObject().put(ConstantKey.kLBUserTwitterUserName, screenName)));
	}

	/**
	 * Reads the coin count from the row that user() fetches, not from the cached ParseUser, so it
	 * shows what the server credited.
	 */
	static int coins(String screenName) throws Exception {
		return user(screenName).getInt(ConstantKey.kLBUserTwitterAvailableCoins);
	}

	static String alert() {
		// Returning an empty string when no alert has been shown keeps the equals checks in wait
		// lambdas free of null handling; a null message becomes "null".
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void install(String packageName) {
		// Registers the package with Robolectric's package manager so that the app's installed-app
		// checks find it; no other field of the package is set.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Signs dave in with no coins and opens the Free Coins tab. */
	FreeCoinsActivity openFreeCoins() throws Exception {
		tabs = signIn("dave");
		// Clearing the coins and WriteReviewEarned before the tab is selected makes the exact coin
		// totals asserted later hold on every run.
		setUser("dave", new JSONObject().put(ConstantKey.kLBUserTwitterAvailableCoins, 0).put(ConstantKey.kLBUserTwitterTotalCoins, 0)
				.put("WriteReviewEarned", false));
		tabs.getTabHost().setCurrentTab(2);
		return (FreeCoinsActivity) tabs.getCurrentActivity();
	}

	@Test
	public void followUsGivesTenCoinsOnceThenGreysOut() throws Exception {
		FreeCoinsActivity screen = openFreeCoins();
		screen.txtFollowUs.performClick();
		MainLooperWait.until(() -> alert().equals("You've earned 10 free coins"));
		assertEquals(10, coins("dave"));
		// The second check builds a fresh FreeCoinsActivity, so the greyed-out state must come
		// from stored data, not from the clicked view.
		assertFalse(screen.txtFollowUs.isClickable());
		assertFalse(Robolectric.buildActivity(FreeCoinsActivity.class).setup().get().txtFollowUs.isClickable());
	}

	@Test
	public void rateGivesTheReviewCoinsOnceThenReadsReview() throws Exception {
		FreeCoinsActivity screen = openFreeCoins();
		screen.txtRate.performClick();
		// The click must start an intent whose data string is the rate link before the label and
		// the reward are checked.
		nextStarted(i -> ConstantKey.kLinkToRateApp.equals(i.getDataString()));
		MainLooperWait.until(() -> screen.txtRate.getText().toString().equals("Review"));
		// Dave started at 0, so his balance must equal the review reward in the loaded app type
		// master.
		assertEquals(ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterWriteReviewCoins), coins("dave"));
		assertEquals("Review", Robolectric.buildActivity(FreeCoinsActivity.class).setup().get().txtRate.getText().toString());
		// Calling the cloud function directly, with the same type, checks that the server itself
		// refuses a second reward.
		HashMap<String, Object> again = new HashMap<>();
		again.put("type", "write a review");
		try {
			ParseCloud.callFunction(ConstantKey.kLBFunctionUpdateUserCoins, again);
			fail("a second review was credited");
		} catch (ParseException e) {
			assertEquals("The review reward was already given.", e.getMessage());
		}
	}

	void share(View option, String link) {
		// Each share option first shows a confirm dialog, and its OK button starts the intent
		// whose data must begin with the given link. String.valueOf turns a missing data string
		// into "null", so startsWith does not throw.
		option.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		nextStarted(i -> String.valueOf(i.getDataString()).startsWith(link));
	}

	@Test
	public void sharingOnTwitterAndFacebookSavesTheRecordAndLocksItUntilTheSameTimeTomorrow() throws Exception {
		// an afternoon hour here, where a 12-hour clock reads another time than the 24-hour one
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Local time always lands at 15:00. With utc 10, (51 - 10) % 24 - 12 = 5 gives GMT+05:00
		// and hour 15. With utc 2, 49 % 24 - 12 = -11 gives GMT-11:00 and hour 15 again. Offsets
		// stay between -12 and +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (51 - utc) % 24 - 12)));
		// Clears dave's earlier share rows, so each type can be expected exactly once.
		deleteAll("SharePhotoEarnCoins", new JSONObject().put("UserId", userIs("dave")));
		FreeCoinsActivity screen = openFreeCoins();
		share(screen.txtShareTwitter, "https://twitter.com/intent/tweet");
		share(screen.txtShareFb, "https://www.facebook.com/sharer");
		for (String type : new String[] { "Twitter", "Facebook" })
			assertEquals(1, find("SharePhotoEarnCoins", new JSONObject().put("UserId", userIs("dave")).put("ShareType", type)).length());

		// Pausing and resuming the tab's child activities runs the screen's resume path, after
		// which both share options must still be locked.
		tabs.getLocalActivityManager().dispatchPause(false);
		tabs.getLocalActivityManager().dispatchResume();
		assertFalse(screen.txtShareTwitter.isClickable());
		assertFalse(screen.txtShareFb.isClickable());
		SharedPreferences dates = screen.getSharedPreferences("FreeCoin_Dates", 0);
		for (String key : new String[] { ConstantKey.kRecentDateTwitter, ConstantKey.kRecentDateFacebook }) {
			// Each stored date is parsed in the shifted zone with a 24-hour pattern. At 15:00, a
			// value written with a 12-hour field would read as 03:00 and miss by 12 hours, far
			// outside the one-minute tolerance.
			long until = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(dates.getString(key, "")).getTime();
			assertEquals(System.currentTimeMillis() + 24 * 3600_000L, until, 60_000);
		}
	}

	@Test
	public void freeAppsHideInstalledOnesAndADownloadedAppIsCreditedOnce() throws Exception {
		// Matches dave's FreeGiftUser rows through the app user pointer.
		JSONObject mine = new JSONObject().put(ConstantKey.kLBAppUserId, userIs("dave"));
		deleteAll("FreeGiftUser", mine);
		// With package one installed, the list must show only the other offered app.
		install("com.example.freegift.one");
		FreeCoinsActivity screen = openFreeCoins();
		MainLooperWait.until(() -> screen.isLoaded);
		assertEquals(1, screen.arrFreecoin.size());
		ParseObject two = screen.arrFreecoin.get(0);
		assertEquals("com.example.freegift.two", two.getString(ConstantKey.kLBAppUrlSchema));

		// The row view is built from the adapter, so its Install button can be clicked without
		// laying out the ListView.
		screen.adapter.getView(0, null, screen.lvFreecoin).findViewById(R.id.txt_LV_Free_Coin_Install).performClick();
		nextStarted(i -> two.getString(ConstantKey.kLBAppLink).equals(i.getDataString()));
		// Clicking Install saves a FreeGiftUser row for that app before any install happens.
		assertEquals("freegift-two", find("FreeGiftUser", mine).getJSONObject(0).getString(ConstantKey.kLBAppId));

		install("com.example.freegift.two");
		// Building a new TabbedActivity after package two is installed is what triggers the
		// 30-coin credit.
		Robolectric.buildActivity(TabbedActivity.class).setup();
		MainLooperWait.until(() -> alert().equals("You've earned 30 free coins"));
		waitFor(() -> coins("dave") == 30 && find("FreeGiftUser", mine).getJSONObject(0).getBoolean(ConstantKey.kLBAppIsEarnCoins));
		// The third build must replace the static list of requested apps. Once it has, a cached
		// balance that is still 30 shows that the app was not credited twice.
		ArrayList<ParseObject> requested = ConstantKey.arrFreeGiftUserAppList;
		Robolectric.buildActivity(TabbedActivity.class).setup();
		MainLooperWait.until(() -> ConstantKey.arrFreeGiftUserAppList != requested);
		assertEquals(30, ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins));
	}

	@Test
	public void instagramShareNeedsInstagramThenSavesTheRecordAndSharesTheImage() throws Exception {
		JSONObject record = new JSONObject().put("UserId", userIs("dave")).put("ShareType", "Instagram");
		deleteAll("SharePhotoEarnCoins", record);
		openFreeCoins().txtShareInsta.performClick();
		FreeCoinsShareInstagramActivity screen = start(FreeCoinsShareInstagramActivity.class);
		click(screen, R.id.layout_free_coin_share_insta);
		assertEquals("You do not have Instagram app installed on your device, please install and try again.", alert());

		install("com.instagram.android");
		// Instagram is both installed and registered as a handler of image sends, so the share
		// intent resolves to its package.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.instagram.android";
		app.activityInfo.name = "com.instagram.share.ShareHandlerActivity";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
		click(screen, R.id.layout_free_coin_share_insta);
		Intent shared = nextStarted(i -> "com.instagram.android".equals(i.getPackage()));
		assertEquals(1, find("SharePhotoEarnCoins", record).length());
		// The shared stream is a file URI, and the wait allows the image to be written after the
		// intent starts.
		File image = new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		waitFor(() -> image.length() > 0);
	}
}
