/*
 * Covers the sign-in screen: what it draws at launch, signing in and out, a refused sign-in, and
 * screens that cannot run without the master data. The tests use AppTest's launch, signIn and main
 * controller and drive taps or intents. They then check started intents, dialogs, the current
 * ParseUser and the _Installation row on the server. The saved-accounts list is read by building
 * its rows from the adapter.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.SVProgressHUD;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	/** A screen opened without its data (after the process was restored) closes and starts sign-in as a new task. */
	@Test
	public void aScreenThatCannotBeSetUpClosesAndStartsSignInAsANewTask() {
		// The current value is kept and put back in finally, since later tests rely on it.
		com.parse.ParseObject appType = ConstantKey.objAppType;
		ConstantKey.objAppType = null; // the master data the app loads at sign-in is gone
		try {
			for (Class<? extends android.app.Activity> screen : List.of(FreeCoinsActivity.class, FreeCoinsShareInstagramActivity.class, GetDataDetailActivity.class)) {
				// Only create is run; each screen must finish during it and start MainActivity.
				assertTrue(screen.getName(), Robolectric.buildActivity(screen).create().get().isFinishing());
				Intent main = nextStarted(i -> true);
				assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
				// The flags must be exactly these two, so the new MainActivity replaces the whole
				// task.
				assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
			}
		} finally {
			ConstantKey.objAppType = appType;
		}
	}

	/** The launch of the README: the first screen, saved as target/launch.png, and its texts. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launchShowsTheSignInScreen() throws Exception {
		MainActivity activity = launch();
		// Drawing before the progress HUD hides would capture the HUD over the screen.
		MainLooperWait.until(() -> !SVProgressHUD.isShowing); // the master data is loaded
		View decor = activity.getWindow().getDecorView();
		// NATIVE graphics mode lets draw fill real pixels, which both the PNG and the pixel check
		// need.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		texts(decor, texts);
		System.out.println("First screen (target/launch.png): " + texts);
		assertTrue(texts.contains("Sign in with Twitter"));
		// A zero pixel is fully transparent black, which is what an undrawn bitmap holds.
		assertTrue(picture.getPixel(0, 0) != 0); // drawn, not blank
	}

	/**
	 * Walks the tree depth first and adds the text of each shown TextView; buttons count too,
	 * since they extend TextView.
	 */
	static void texts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown())
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void signingInReachesTheTabsAndSavesTheAccount() throws Exception {
		signIn("bob");
		assertEquals("@bob", account(0));
	}

	String account(int position) {
		// The row is built from the adapter instead of being found among laid-out children.
		ListView accounts = main.get().findViewById(R.id.lv_Main_Accounts);
		View row = accounts.getAdapter().getView(position, null, accounts);
		return ((TextView) row.findViewById(R.id.txtFollowListUsername)).getText().toString();
	}

	@Test
	public void aRefusedSignInShowsTheError() throws Exception {
		launch().findViewById(R.id.btn_Main_SignIn).performClick();
		Intent browser = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		// Redirects are not followed, so the Location header holding the app callback can be read
		// and its verifier replaced with a wrong one.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getData() + "&screen_name=bob").openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location").replaceAll("oauth_verifier=[^&]*", "oauth_verifier=wrong");
		// Delivering the edited callback as a new intent makes the app finish sign-in with a
		// verifier that the server rejects.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		MainLooperWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign in failed", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Could not authenticate you."));
		// After the failure, no user is signed in and the progress HUD is hidden again.
		assertNull(ParseUser.getCurrentUser());
		assertFalse(SVProgressHUD.isShowing);
	}

	/** LogOut from Settings, back on the sign-in screen, then in again from the saved account. */
	@Test
	public void logOutReturnsToSignInAndTheSavedAccountSignsInAgain() throws Exception {
		TabbedActivity tabs = signIn("bob");
		String installation = ParseInstallation.getCurrentInstallation().getInstallationId();
		// Signing in links the installation to the user on the server, and this wait makes the
		// later check that logout clears the link meaningful.
		MainLooperWait.until(() -> installationUserId(installation) != null);
		// Main is paused and stopped, as when the tabs cover it, and then restarted after logout.
		main.pause().stop();
		tabs.getTabHost().setCurrentTab(4);
		click(tabs.getCurrentActivity(), R.id.txt_Setting_Logout);
		assertTrue(tabs.isFinishing());
		main.restart().resume();
		// Logout leaves no flag set and starts nothing, so main stays on the sign-in screen.
		assertFalse(MainActivity.isLogout);
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Logout must also clear the user from the server's installation row.
		MainLooperWait.until(() -> installationUserId(installation) == null);

		ListView accounts = main.get().findViewById(R.id.lv_Main_Accounts);
		assertEquals("@bob", account(0));
		// The saved row survives logout, and a tap on it signs bob in again.
		accounts.performItemClick(null, 0, 0);
		start(TabbedActivity.class);
		assertEquals("bob", ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName));
	}

	/** The UserId the server stores on the installation, or null. */
	static String installationUserId(String installationId) {
		try {
			// optJSONObject(0) gives null when no row matches, and optString falls back to null
			// when the field is missing. Checked exceptions are rethrown, so the method can be
			// used inside a BooleanSupplier.
			JSONObject row = find("_Installation", new JSONObject().put("installationId", installationId)).optJSONObject(0);
			return row == null ? null : row.optString(ConstantKey.kLBInstallationUserId, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
