/*
 * Tests the Promote tab's campaigns and holds helpers that GetDataTest also uses. reset deletes a
 * user's Campaigns rows and sets coins and block flags. campaign writes a Campaigns row through
 * the REST API for the PromoteMaster package that matches an action and a coin price. pick and row
 * build list rows from the adapter. The tests start campaigns through the package screen, hit the
 * coin and daily limits, and check the grouped list, its progress percentages and clearing.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromoteTest extends AppTest {

	/** Deletes the user's campaigns and gives the user coins. */
	static JSONObject reset(String screenName, int coins) throws Exception {
		JSONObject user = user(screenName);
		// Campaigns are matched by a user pointer built from the fetched objectId.
		deleteAll("Campaigns", new JSONObject().put("UserID", pointer("_User", user.getString("objectId"))));
		setUser(screenName, new JSONObject().put("TwitterAvailableCoins", coins).put("FeatureType", "Regular")
				.put("IsBlock", false).put("isReportedBlocked", false));
		return user;
	}

	static String actionId(String action) throws Exception {
		// Takes the first ActionMaster row with that Name; getJSONObject throws a JSONException
		// when none exists.
		return find("ActionMaster", new JSONObject().put("Name", action)).getJSONObject(0).getString("objectId");
	}

	/** A campaign row of the user for the package of that action and coins. */
	static JSONObject campaign(JSONObject user, String action, int coins, JSONObject fields) throws Exception {
		// Looks up the package by action pointer and price, then posts the row with the user, the
		// package and DisplayText added. These puts change the caller's fields object.
		String promoteId = find("PromoteMaster", new JSONObject().put("ActionObjectId", pointer("ActionMaster", actionId(action)))
				.put("Coins", coins)).getJSONObject(0).getString("objectId");
		return rest("POST", "classes/Campaigns", fields.put("UserID", pointer("_User", user.getString("objectId")))
				.put("PromoteObjectId", pointer("PromoteMaster", promoteId)).put("DisplayText", "30"));
	}

	static PromoteActivity promoteTab(TabbedActivity tabs) {
		tabs.getTabHost().setCurrentTab(1);
		return (PromoteActivity) tabs.getCurrentActivity();
	}

	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static void pick(ListView list, int position) {
		// The item view is built fresh from the adapter, and the position is also passed as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void getFollowersStartsACampaignShownOnThePromoteTab() throws Exception {
		TabbedActivity tabs = signIn("alice");
		JSONObject alice = reset("alice", 150);
		PromoteActivity promote = promoteTab(tabs);
		// Reversing the static package list checks that the screen orders packages by price,
		// whatever order they arrive in.
		Collections.reverse(ConstantKey.dictPromoteMaster.get(ConstantKey.kLBFollowers)); // as the server may send them
		click(promote, R.id.layout_Promote_Follower);
		GetDataDetailActivity detail = start(GetDataDetailActivity.class);
		ListView packages = detail.findViewById(R.id.lv_Data_Detail_Detail);
		List<Integer> coins = new ArrayList<>();
		// Position 0 is skipped, and packages are read from position 1 on.
		for (int i = 1; i < packages.getCount(); i++)
			coins.add(((ParseObject) packages.getItemAtPosition(i)).getInt(ConstantKey.kLBPromoteMasterCoins));
		assertEquals(List.of(20, 100, 300), coins);
		// Position 2 is the 100-coin package, so 150 - 100 leaves 50.
		pick(packages, 2);
		MainLooperWait.until(detail::isFinishing);
		assertEquals(50, user("alice").getInt("TwitterAvailableCoins"));
		assertEquals("50  ", text(detail, R.id.txt_Promte_AvilableCoins));

		TabsTest.comeBack(tabs);
		ListView list = promote.findViewById(R.id.lv_Promote);
		// The list reloads on return and gains the new campaign's rows.
		MainLooperWait.until(() -> list.getCount() == 4);
		assertEquals("0%", row(list, 1, R.id.txtLvPromoteProgress));

		JSONObject started = find("Campaigns", new JSONObject().put("UserID", pointer("_User", alice.getString("objectId")))).getJSONObject(0);
		// With 6 promotions marked used, Get Followers must open the error screen showing the
		// campaign's progress.
		rest("PUT", "classes/Campaigns/" + started.getString("objectId"), new JSONObject().put("UsedPromotions", 6));
		click(promote, R.id.layout_Promote_Follower);
		GetDataDetailErrorActivity error = start(GetDataDetailErrorActivity.class);
		assertEquals("20%", text(error, R.id.txt_GTData_Detail_Error_Progress));
	}

	@Test
	public void getFollowersRefusesWithoutCoinsAndAtTheDaysLimit() throws Exception {
		TabbedActivity tabs = signIn("alice");
		JSONObject alice = reset("alice", 10);
		click(promoteTab(tabs), R.id.layout_Promote_Follower);
		GetDataDetailActivity detail = start(GetDataDetailActivity.class);
		ListView packages = detail.findViewById(R.id.lv_Data_Detail_Detail);
		// Position 1 holds the cheapest package, 20 coins, which is more than the 10 alice has.
		pick(packages, 1);
		MainLooperWait.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Not enough coins", dialogText(R.id.txtErnTitle));

		// Clearing the recorded dialogs lets the next wait see only the new one.
		ShadowDialog.reset();
		setUser("alice", new JSONObject().put("TwitterAvailableCoins", 1000));
		for (int i = 0; i < 3; i++) // the regular limit of AppTypeMaster: 3 a day
			campaign(alice, "Favorite", 10, new JSONObject().put("IsFinished", true).put("IsCleared", true));
		pick(packages, 1);
		MainLooperWait.until(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogText(R.id.txtErnMessage).startsWith("You have reached 3 promos per day."));
	}

	@Test
	public void promoteListGroupsClearsAndAlertsBlocked() throws Exception {
		TabbedActivity tabs = signIn("alice");
		JSONObject alice = reset("alice", 0);
		// Progress is used over requested: 15 of 30 gives 50%, 5 of 5 gives 100%, and 1 of 5 gives
		// 20%.
		campaign(alice, "Followers", 100, new JSONObject().put("RequestedPromotions", 30).put("UsedPromotions", 15).put("IsFinished", false));
		campaign(alice, "Favorite", 10, new JSONObject().put("RequestedPromotions", 5).put("UsedPromotions", 5).put("IsFinished", true));
		campaign(alice, "Retweet", 10, new JSONObject().put("RequestedPromotions", 5).put("UsedPromotions", 1).put("IsFinished", false)
				.put("IsBlocked", true));
		PromoteActivity promote = promoteTab(tabs);
		ListView list = promote.findViewById(R.id.lv_Promote);
		MainLooperWait.until(() -> list.getCount() == 6);
		String[] shown = new String[6];
		// Each campaign has a section row at an even position, with its progress row just after
		// it.
		for (int i = 0; i < 6; i += 2) {
			shown[i] = row(list, i, R.id.txtLvPromoteSection);
			shown[i + 1] = row(list, i + 1, R.id.txtLvPromoteProgress);
		}
		assertEquals(List.of("Get Followers Campaign", "50%", "Get Likes Campaign(s)", "100%", "Get Retweets Campaign(s)", "20%"), List.of(shown));

		// Position 5 is the blocked Retweets campaign.
		pick(list, 5);
		awaitAlert("This campaign is BLOCKED");
		assertEquals(View.VISIBLE, promote.findViewById(R.id.layoutPromoteClear).getVisibility());
		click(promote, R.id.txtPromoteClear);
		// Clearing removes one row, moves the Retweets section up from row 4 to row 3, and hides
		// the Clear bar.
		MainLooperWait.until(() -> list.getCount() == 5);
		assertEquals("Get Retweets Campaign(s)", row(list, 3, R.id.txtLvPromoteSection));
		assertEquals(View.GONE, promote.findViewById(R.id.layoutPromoteClear).getVisibility());
	}
}
