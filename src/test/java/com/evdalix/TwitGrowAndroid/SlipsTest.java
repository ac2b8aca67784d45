/*
 * Drives three features end to end against the server that AppTest talks to. The first test
 * installs a default ProxySelector that records each URI a connection asks about, which lets it
 * see which Twitter endpoints one start of the tabs calls; the original selector is put back
 * afterwards. The second compares the Messages list with the ReturnCoinsTrack rows on the server,
 * before and after a reload. The third registers a fake Twitter app and checks that the share
 * intent points at the file FreeCoinsActivity downloaded.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.galvodex.sharedprf.ArrayPref;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the three slips, each through its job. */
public class SlipsTest extends AppTest {

	/** The tabs ask Twitter whether the user follows the app's page once; the stored follow stops the next asking. */
	@Test
	public void aStoredFollowSendsNoFriendshipRequest() throws Exception {
		// select is called from network threads while the test thread reads and clears the list,
		// so a copy-on-write list is used.
		List<String> asked = new CopyOnWriteArrayList<>();
		ProxySelector before = ProxySelector.getDefault();
		// Returning NO_PROXY keeps every connection direct; the selector only observes.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			// Failed connections are not recorded.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			signIn("bob"); // bob follows the app's page in the stand-in data
			ArrayPref follows = new ArrayPref();
			// Waits until the tabs' background work has stored exactly one follow.
			MainLooperWait.until(() -> follows.getFavorites(RuntimeEnvironment.getApplication()).size() == 1);
			assertEquals("1002", follows.getFavorites(RuntimeEnvironment.getApplication()).get(0).getID());
			// Shows that the first start did send the friendship request.
			assertTrue(asked.stream().anyMatch(uri -> uri.contains("friendships/show")));

			// Cleared before the second start, so only that start's requests are checked.
			asked.clear(); // the next start of the tabs, with the follow stored
			Robolectric.buildActivity(TabbedActivity.class).setup();
			// Both the balance text and the message array are loaded in the background, so waiting
			// on them lets the start's requests happen before their absence is asserted.
			MainLooperWait.until(() -> TabbedActivity.txtAvil_Coin.getText().length() > 0 && MessageActivity.arrMessage != null);
			assertTrue(asked.toString(), asked.stream().noneMatch(uri -> uri.contains("friendships/show")));
		} finally {
			// Restores the JVM-wide selector so later tests are not recorded.
			ProxySelector.setDefault(before);
		}
	}

	/** Issue 10 job 5 too: the Messages tab lists the user's messages, and Reload shows a new one. */
	@Test
	public void messagesListAndReloadShowsANewMessage() throws Exception {
		JSONArray bob = find("_User", new JSONObject().put(ConstantKey.kLBUserTwitterUserName, "bob"));
		// On a first run the user does not exist yet and nothing is posted. Otherwise the old
		// messages are deleted and one is posted, so the list is not empty at sign-in.
		if (bob.length() > 0) { // one message before the sign-in
			JSONObject owner = pointer("_User", bob.getJSONObject(0).getString("objectId"));
			deleteAll("ReturnCoinsTrack", new JSONObject().put("UserId", owner));
			message(owner, "Welcome back");
		}
		TabbedActivity tabs = signIn("bob");
		JSONObject owner = pointer("_User", ParseUser.getCurrentUser().getObjectId());
		MainLooperWait.until(() -> MessageActivity.arrMessage != null);
		tabs.getTabHost().setCurrentTab(3);
		ListView list = tabs.getCurrentActivity().findViewById(R.id.lv_Message);
		// The expected count comes from the server, so the test does not depend on earlier runs.
		int count = find("ReturnCoinsTrack", new JSONObject().put("UserId", owner)).length();
		// A list with no adapter yet counts as zero rows.
		assertEquals(count, list.getAdapter() == null ? 0 : list.getAdapter().getCount());

		// The timestamp makes the text unique, so the new row cannot be mistaken for an older one.
		String text = "Reloaded " + System.currentTimeMillis();
		message(owner, text);
		// The action bar image is the reload button.
		TabbedActivity.actionBarLayout.findViewById(R.id.imgActionbar).performClick();
		MainLooperWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
		// The new message is expected at position 0, so the list shows the newest first.
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_lv_Message_text);
		assertEquals(text, first.getText().toString());
	}

	/**
	 * Posts a ReturnCoinsTrack row of MessageType 2 with no coins moved; owner must be a _User
	 * pointer object.
	 */
	static void message(JSONObject owner, String text) throws Exception {
		rest("POST", "classes/ReturnCoinsTrack", new JSONObject().put("UserId", owner).put("MessageType", 2)
				.put("ReturnCoins", 0).put("DeductedCoins", 0).put("UserName", "bob").put("Message", text));
	}

	/** Free Coins -> Share on Twitter -> OK hands the Twitter app the file downloadFile wrote. */
	@Test
	public void theTwitterShareAttachesTheDownloadedFile() throws Exception {
		ResolveInfo twitterApp = new ResolveInfo();
		twitterApp.activityInfo = new ActivityInfo();
		twitterApp.activityInfo.packageName = "com.twitter.android";
		twitterApp.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitterApp);

		TabbedActivity tabs = signIn("bob");
		tabs.getTabHost().setCurrentTab(2);
		FreeCoinsActivity freeCoins = (FreeCoinsActivity) tabs.getCurrentActivity();
		// The share can only attach the file once the download has written some bytes.
		MainLooperWait.until(() -> freeCoins.file.length() > 0);
		click(freeCoins, R.id.txt_Free_Coin_Header_Share_Twitter);
		// OK of the dialog that the share button opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		Intent share = nextStarted(i -> Intent.ACTION_SEND.equals(i.getAction()));
		assertEquals("com.twitter.android", share.getPackage());
		// Both paths are made canonical, so different spellings of the same file compare equal.
		File stream = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(freeCoins.file.getCanonicalPath(), stream.getCanonicalPath());
		assertTrue(stream.length() > 0);
	}
}
