/*
 * Runs an end-to-end coin flow against the running server. One user buys a follower campaign, and
 * a second user follows it from the earn tab and is rewarded exactly once. The owner then sees the
 * campaign's progress.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

/** Issue 7: grace starts a follower campaign, heidi follows her on the Earn Coins tab. */
public class EarnCoinTest extends AppTest {

	@Test
	public void aFollowerCampaignIsFollowedOnTheEarnTabAndCountsOnce() throws Exception {
		// Signs in through the full browser OAuth round trip against the local server.
		TabbedActivity tabs = signIn("grace");
		JSONObject grace = pointer("_User", ParseUser.getCurrentUser().getObjectId());
		// Clears the owner's earlier campaigns, so the single row found later belongs to this run.
		deleteAll("Campaigns", new JSONObject().put("UserID", grace));
		// Sets the balance on the server so the package can be paid for, whatever earlier runs
		// left.
		setUser("grace", new JSONObject().put(ConstantKey.kLBUserTwitterAvailableCoins, 100));
		tabs.getTabHost().setCurrentTab(1);
		click(tabs.getCurrentActivity(), R.id.layout_Promote_Follower); // Get Followers
		GetDataDetailActivity packages = start(GetDataDetailActivity.class);
		((ListView) packages.findViewById(R.id.lv_Data_Detail_Detail)).performItemClick(null, 1, 0); // the first package
		// The campaign row is queried only after the package screen finishes.
		MainLooperWait.until(packages::isFinishing);
		String campaign = find("Campaigns", new JSONObject().put("UserID", grace)).getJSONObject(0).getString("objectId");

		ParseUser.logOut();
		tabs = signIn("heidi");
		// Ten coins gives a known starting balance for the reward arithmetic that follows.
		setUser("heidi", new JSONObject().put(ConstantKey.kLBUserTwitterAvailableCoins, 10).put(ConstantKey.kLBUserFeatureType, "Regular"));
		// The reward is read from the server. For example, a reward of 5 makes the expected
		// balance "15".
		int reward = find("AppTypeMaster", new JSONObject()).getJSONObject(0).getInt("FollowEarnCoins");
		EarnCoinActivity earn = (EarnCoinActivity) tabs.getCurrentActivity(); // the first tab
		View profile = earn.findViewById(R.id.layout_Earn_Profile);
		MainLooperWait.until(() -> profile.getVisibility() == View.VISIBLE);
		// Skips other users' campaigns until the owner's card shows. The loop also stops if the
		// card hides.
		while (profile.getVisibility() == View.VISIBLE && !text(earn, R.id.txt_Earn_UserName).equals("@grace"))
			click(earn, R.id.btn_Earn_Skip); // other users' campaigns
		assertEquals("@grace", text(earn, R.id.txt_Earn_UserName));
		click(earn, R.id.btn_Earn_Follow);
		// The card changing or hiding signals that the follow has been handled.
		MainLooperWait.until(() -> profile.getVisibility() != View.VISIBLE || !text(earn, R.id.txt_Earn_UserName).equals("@grace"));
		assertEquals(String.valueOf(10 + reward), TabbedActivity.txtAvil_Coin.getText().toString());
		HashMap<String, Object> params = new HashMap<>();
		params.put("user_id", ParseUser.getCurrentUser().getObjectId());
		params.put("campaignId", campaign);
		try {
			// Calls the earn function directly for the same campaign, so a second earn must be
			// refused.
			ParseCloud.callFunction(ConstantKey.kLBFunctionEarnCoins, params);
			fail("earned twice");
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("already earned"));
		}
		// Checks the server row, confirming the refused call added nothing.
		assertEquals(10 + reward, user("heidi").getInt(ConstantKey.kLBUserTwitterAvailableCoins));

		ParseUser.logOut();
		tabs = signIn("grace");
		tabs.getTabHost().setCurrentTab(1);
		ListView campaigns = tabs.getCurrentActivity().findViewById(R.id.lv_Promote);
		// Waits until the adapter exists and holds more than three rows before building row 1.
		MainLooperWait.until(() -> campaigns.getAdapter() != null && campaigns.getAdapter().getCount() > 3);
		TextView progress = campaigns.getAdapter().getView(1, null, campaigns).findViewById(R.id.txtLvPromoteProgress);
		int requested = find("Campaigns", new JSONObject().put("objectId", campaign)).getJSONObject(0).getInt("RequestedPromotions");
		// Uses integer division of one follow by the requested count. For example, 20 requested
		// gives "5%" and 3 gives "33%".
		assertEquals(100 / requested + "%", progress.getText().toString());
	}
}
