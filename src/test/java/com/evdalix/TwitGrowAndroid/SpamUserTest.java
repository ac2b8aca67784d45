/*
 * Tests the gift and report flows of SpamUserActivity, with one test user sending to another.
 * erinSignedUp makes sure the recipient exists on the server, and pickErin drives the search
 * dialog and picks her. Each test then reads the server rows the flow should have written. coins
 * and userIs come from FreeCoinsTest.
 */
package com.evdalix.TwitGrowAndroid;

import static com.evdalix.TwitGrowAndroid.FreeCoinsTest.coins;
import static com.evdalix.TwitGrowAndroid.FreeCoinsTest.userIs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseUser;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Gifts and reports from dave to erin. */
public class SpamUserTest extends AppTest {

	/** erin has signed in once, so the server knows her. */
	void erinSignedUp() throws Exception {
		// Signs in only when no _User row exists yet, then logs out so the following signIn acts
		// as the sender.
		if (find("_User", new JSONObject().put(ConstantKey.kLBUserTwitterUserName, "erin")).length() == 0) {
			signIn("erin");
			ParseUser.logOut();
		}
	}

	/** Finds erin in the search dialog and picks her. */
	void pickErin(SpamUserActivity screen) {
		// The latest dialog is the search dialog that SpamUserActivity opened.
		Dialog search = ShadowDialog.getLatestDialog();
		EditText name = search.findViewById(R.id.edtblkSearch);
		name.setText("e");
		// A one-letter query must show the not-found alert.
		assertEquals("Username not found. Please try again.", text(search, R.id.txtblkAlert));
		name.setText("er");
		// Moves the main looper's clock ahead 800 ms so the delayed search runs, then waits for
		// its results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		MainLooperWait.until(() -> screen.arrPfObj.size() > 0);
		assertEquals("erin", screen.arrPfObj.get(0).getUserName());
		((ListView) search.findViewById(R.id.lvblkSearch)).performItemClick(null, 0, 0);
		assertEquals("@erin", text(screen, R.id.edtSpamDlgUser));
	}

	/**
	 * Reads a TextView inside a dialog; the inherited text helper takes an activity.
	 */
	static String text(Dialog dialog, int id) {
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void giftMovesTheChosenCoinsToThePickedUserWithAMessage() throws Exception {
		erinSignedUp();
		TabbedActivity tabs = signIn("dave");
		// Fixed balances make the result exact: 40 − 15 leaves 25 for the sender, and 0 + 15 gives
		// 15 to the recipient.
		setUser("dave", new JSONObject().put(ConstantKey.kLBUserTwitterAvailableCoins, 40));
		setUser("erin", new JSONObject().put(ConstantKey.kLBUserTwitterAvailableCoins, 0));
		JSONObject message = new JSONObject().put("UserId", userIs("erin")).put("UserName", "dave").put("ReturnCoins", 15);
		// Matching messages may exist from earlier runs, so the count before the gift is the
		// baseline.
		int messages = find("ReturnCoinsTrack", message).length();
		tabs.getTabHost().setCurrentTab(2);
		((FreeCoinsActivity) tabs.getCurrentActivity()).txtGift.performClick();
		SpamUserActivity screen = start(SpamUserActivity.class);
		pickErin(screen);
		// The slider must start at the full balance of 40 before it is moved to 15.
		assertEquals(40, screen.sBar.getProgress()); // the slider starts at the balance the button names
		screen.sBar.setProgress(15);
		assertEquals("Transfer 15 Coins", text(screen, R.id.txtSpamDlgSpam));
		click(screen, R.id.txtSpamDlgSpam);
		MainLooperWait.until(screen::isFinishing);
		assertEquals(25, coins("dave"));
		assertEquals(15, coins("erin"));
		// The gift must add exactly one matching message row.
		assertEquals(messages + 1, find("ReturnCoinsTrack", message).length());
	}

	@Test
	public void reportStoresTheReportOfThePickedUser() throws Exception {
		erinSignedUp();
		TabbedActivity tabs = signIn("dave");
		// Earlier reports are deleted so that exactly one row proves this report.
		JSONObject report = new JSONObject().put("UserId", userIs("dave")).put("ReportedUserId", userIs("erin"));
		FreeCoinsTest.deleteAll("UserReports", report);
		// The Help button is in the action bar while the Settings tab (index 4) is shown.
		tabs.getTabHost().setCurrentTab(4);
		TabbedActivity.actionBarLayout.findViewById(R.id.txtActionbarHelp).performClick();
		click(start(HelpActivity.class), R.id.txt_Help_Report);
		SpamUserActivity screen = start(SpamUserActivity.class);
		pickErin(screen);
		click(screen, R.id.txtSpamDlgSpam);
		MainLooperWait.until(screen::isFinishing);
		assertEquals(1, find("UserReports", report).length());
	}
}
