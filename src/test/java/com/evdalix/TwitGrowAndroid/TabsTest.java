/*
 * Tests the tab screen: five titled tabs, the balance and alerts in the action bar, the
 * unread-message badge, and the screens the bar opens. comeBack runs a pause and resume so the
 * tabs reload the user that setUser just changed on the server. bar reads a TextView of the static
 * action bar layout.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

public class TabsTest extends AppTest {

	/** The device brings the tabs back to the front (after another screen closed). */
	static void comeBack(TabbedActivity tabs) {
		// Instrumentation calls the lifecycle methods directly, so onPause and then onResume run
		// as they would when the activity returns to the front.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(tabs);
		instrumentation.callActivityOnResume(tabs);
	}

	static String bar(int id) {
		return ((TextView) TabbedActivity.actionBarLayout.findViewById(id)).getText().toString();
	}

	@Test
	public void fiveTabsTitledInTheBarWithTheBalance() throws Exception {
		TabbedActivity tabs = signIn("alice");
		setUser("alice", new JSONObject().put("TwitterAvailableCoins", 321));
		comeBack(tabs);
		// The balance is reloaded in the background, so the bar is polled until it shows the new
		// value.
		MainLooperWait.until(() -> bar(R.id.txtActionbarRight).equals("321"));
		assertEquals(5, tabs.getTabWidget().getTabCount());
		String[] titles = { "Earn Coins", "Promote", "Free Coins", "Messages", "Settings" };
		// Counting down from the last tab means every call switches away from the current tab,
		// including the call for tab 0.
		for (int i = titles.length - 1; i >= 0; i--) {
			tabs.getTabHost().setCurrentTab(i);
			assertEquals(titles[i], bar(R.id.txtActionbarCenter));
		}
	}

	/** On a German device too: the stored date is in Date.toString()'s English. */
	@Test
	@Config(qualifiers = "de")
	public void messagesBadgeCountsTheNewOnes() throws Exception {
		signIn("alice");
		MainLooperWait.until(() -> MessageActivity.arrMessage != null);
		JSONObject alice = user("alice");
		JSONObject pointer = pointer("_User", alice.getString("objectId"));
		// Clears the user's messages so only the three posted below count.
		deleteAll("ReturnCoinsTrack", new JSONObject().put("UserId", pointer));
		JSONObject message = new JSONObject().put("UserId", pointer).put("MessageType", 2).put("ReturnCoins", 5)
				.put("DeductedCoins", 0).put("UserName", "bob").put("Message", "@bob sent you 5 coins.");
		// The one-second sleeps on either side keep Date.toString's whole-second text strictly
		// between the first message and the next two.
		rest("POST", "classes/ReturnCoinsTrack", message); // read before the stored date
		Thread.sleep(1000);
		// lastDate is stored as Date.toString text; the German configuration checks that it is
		// still read with the server dates.
		RuntimeEnvironment.getApplication().getSharedPreferences("MessageCount", 0).edit().putString("lastDate", new Date().toString()).commit();
		Thread.sleep(1000);
		rest("POST", "classes/ReturnCoinsTrack", message);
		rest("POST", "classes/ReturnCoinsTrack", message);
		// A new launch with the user still signed in, so the badge is counted afresh.
		launch(); // the app is opened again, still signed in
		TabbedActivity tabs = start(TabbedActivity.class);
		View icon = tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.icon);
		// The badge is the second child of the tab icon's parent.
		TextView badge = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
		MainLooperWait.until(() -> badge.getVisibility() == View.VISIBLE);
		// Only the two messages posted after lastDate count: "2".
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void barOpensHowItWorksHelpAndStore() throws Exception {
		TabbedActivity tabs = signIn("alice");
		// Each start call follows the click that should open that screen.
		TabbedActivity.actionBarLayout.findViewById(R.id.txtActionbarLeft).performClick();
		start(HowItWorksActivity.class);
		tabs.getTabHost().setCurrentTab(4);
		TabbedActivity.actionBarLayout.findViewById(R.id.txtActionbarHelp).performClick();
		start(HelpActivity.class);
		TabbedActivity.actionBarLayout.findViewById(R.id.txtActionbarRight).performClick();
		start(StoreActivity.class);
	}

	@Test
	public void blockedUserGetsTheAlertInsteadOfTheBalance() throws Exception {
		TabbedActivity tabs = signIn("carol");
		// Clears both block flags and sets a known balance before the block cases.
		setUser("carol", new JSONObject().put("TwitterAvailableCoins", 40).put("IsBlock", false).put("isReportedBlocked", false));
		comeBack(tabs);
		MainLooperWait.until(() -> bar(R.id.txtActionbarRight).equals("40"));
		// Raises the balance together with the block, so the final check shows the blocked user
		// never sees 45.
		setUser("carol", new JSONObject().put("TwitterAvailableCoins", 45).put("IsBlock", true));
		comeBack(tabs);
		awaitAlert("blocked from the app");
		setUser("carol", new JSONObject().put("isReportedBlocked", true));
		comeBack(tabs);
		awaitAlert("reported as SPAM");
		// After both alerts the bar still shows the balance from before the block.
		assertEquals("40", bar(R.id.txtActionbarRight));
	}
}
