/*
 * Opens the Get Likes and Get Retweets screens from the Promote tab and checks the timelines
 * loaded into the All and My lists. The likes test picks a tweet and a package, then reads the
 * saved campaign back from the server. The retweets test pages past 200 tweets with a drag,
 * refreshes back to one page, and checks that a tweet with an unfinished campaign is refused.
 * Lists are read through ids, and drags are fed to MainLooperWait until a count is reached.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class GetDataTest extends AppTest {

	/**
	 * Collects the id_str of every item in list order, so the assertions check both content and
	 * order.
	 */
	static List<String> ids(ListView list) throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((JSONObject) list.getItemAtPosition(i)).getString("id_str"));
		return ids;
	}

	/** A finger drawn over the list, up (dy < 0) from its bottom or down from its top, then let go. */
	static boolean drag(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 5 px inside the edge that the drag moves away from, so the whole move stays over
		// the list.
		float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() - 5 : 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart, each adding a tenth of dy, followed by the release at 110 ms.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Three seconds of looper time let the scroll finish and run any load it posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Always false, so in until(() -> drag(...) || count) each poll drags once more before the
		// count is checked.
		return false;
	}

	@Test
	public void getLikesListsTheTimelineAndStartsACampaignOnATweet() throws Exception {
		TabbedActivity tabs = signIn("alice");
		JSONObject alice = PromoteTest.reset("alice", 100);
		click(PromoteTest.promoteTab(tabs), R.id.layout_Promote_Favorites);
		GetDataActivity data = start(GetDataActivity.class);
		ListView all = data.findViewById(R.id.lv_Data_Data), my = data.findViewById(R.id.lv_Data_MyData);
		MainLooperWait.until(() -> all.getCount() > 0);
		// Newest first; the My list is expected to leave out 2004.
		assertEquals(List.of("2006", "2005", "2004", "2003", "2002"), ids(all));
		assertEquals(List.of("2006", "2005", "2003", "2002"), ids(my));

		click(data, R.id.rb_Data_My);
		// Position 1 of the My list is tweet 2005, which the campaign must carry.
		PromoteTest.pick(my, 1);
		GetDataDetailActivity detail = start(GetDataDetailActivity.class);
		ListView packages = detail.findViewById(R.id.lv_Data_Detail_Detail);
		assertEquals(3, packages.getCount());
		PromoteTest.pick(packages, 1);
		MainLooperWait.until(detail::isFinishing);
		// reset deleted alice's older campaigns, so the first row is the one just made.
		JSONObject campaign = find("Campaigns", new JSONObject().put("UserID", pointer("_User", alice.getString("objectId"))))
				.getJSONObject(0);
		assertEquals("2005", campaign.getString("TwitterPostId"));
		assertEquals("The 17:20 train, on time for once.", campaign.getString("TwitterText"));
		assertTrue(campaign.getBoolean("IsTwitterMedia"));
	}

	@Test
	public void getRetweetsPagesRefreshesAndRefusesATweetInProgress() throws Exception {
		TabbedActivity tabs = signIn("carol"); // 251 tweets (stubs/server/twitter-seed.json): more than a page of 200
		JSONObject carol = PromoteTest.reset("carol", 100);
		click(PromoteTest.promoteTab(tabs), R.id.layout_Promote_Retweet);
		GetDataActivity data = start(GetDataActivity.class);
		ListView all = data.findViewById(R.id.lv_Data_Data), my = data.findViewById(R.id.lv_Data_MyData);
		MainLooperWait.until(() -> all.getCount() == 200);
		all.setSelection(199);
		// Dragging up from the last row asks for the next page, and the drag repeats until rows
		// beyond 200 arrive.
		MainLooperWait.until(() -> drag(all, -1000) || all.getCount() > 200);
		assertEquals(251, all.getCount());
		assertEquals(251, new HashSet<>(ids(all)).size());
		assertEquals(ids(all), ids(my));
		all.setSelection(0);
		// A downward drag from the top refreshes, which must bring the list back to the first page
		// of 200.
		MainLooperWait.until(() -> drag(all, 1000) || all.getCount() == 200);
		assertEquals(ids(all), ids(my));

		String tweet = ids(all).get(0);
		// An unfinished campaign keyed by the retweet action and this tweet makes the app refuse
		// the tweet.
		PromoteTest.campaign(carol, "Retweet", 10, new JSONObject().put("ActionPostKey", PromoteTest.actionId("Retweet") + "-" + tweet)
				.put("TwitterPostId", tweet).put("RequestedPromotions", 5).put("UsedPromotions", 1).put("IsFinished", false));
		PromoteTest.pick(all, 0);
		awaitAlert("Tweet in progress");
	}
}
