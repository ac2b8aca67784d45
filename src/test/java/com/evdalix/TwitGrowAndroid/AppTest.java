package com.evdalix.TwitGrowAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.parse.ParseTestAccess;
import com.parse.ParseUser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the app's tests: the back end of stubs/server must be running. Signs in through
 * MainActivity as a person would (the test plays the browser), starts the screens the app starts,
 * and sets up server rows with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		ParseTestAccess.destroy();
		// The app keeps its state in statics, which outlive a test in Robolectric's sandbox.
		ConstantValue.mTwitter = null;
		ConstantValue.isLoading = false;
		ConstantValue.isFirstTimeLogin = false;
		ConstantKey.objProfile = null;
		ConstantKey.arrFreeGiftUserAppList = new ArrayList<>();
		MessageActivity.arrMessage = null;
		MainActivity.isLogout = false;
		GetDataActivity.isBack = false;
	}

	/** Starts the app as the device does: the manifest's launcher activity. */
	MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start, resume and makes the activity visible.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return main.get();
	}

	/** Signs in as a stand-in Twitter user and returns the tabs it opens. */
	TabbedActivity signIn(String screenName) throws Exception {
		launch().findViewById(R.id.btn_Main_SignIn).performClick();
		// Sign-in opens the authorize URL in a browser; the test fetches that page itself instead.
		Intent browser = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		// screen_name tells the back end's authorize page which user signs in.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getData() + "&screen_name=" + screenName).openConnection();
		// The redirect is not followed: its Location is the app's callback, which the test hands
		// to MainActivity.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		// Delivered as the browser's redirect would reach the already running MainActivity.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		return start(TabbedActivity.class);
	}

	/** Waits until the app starts an activity matching the test, and returns its intent. */
	static Intent nextStarted(Predicate<Intent> test) {
		Intent[] found = new Intent[1];
		// Drains the started-activity queue until a match; intents that do not match are dropped
		// for good, so later waits cannot see them.
		MainLooperWait.until(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (test.test(intent)) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the app starts that activity, and creates and resumes it. */
	static <T extends Activity> T start(Class<T> activity) {
		// Matches by class name, so only intents naming their target component are found.
		Intent intent = nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** A call to the Parse server with the master key. */
	static JSONObject rest(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ConstantKey.kServerURL + "/parse/" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", ConstantKey.kParseAppID);
		// The master key passes ACLs, so tests can read and change any row.
		connection.setRequestProperty("X-Parse-Master-Key", "twitgrow-master");
		connection.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// Error statuses are read from the error stream, so Parse's JSON error comes back instead
		// of an exception.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The rows of a class matching a where clause, with the master key. */
	static JSONArray find(String className, JSONObject where) throws Exception {
		// The where clause is URL-encoded JSON, as the Parse REST API takes it.
		return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
	}

	static JSONObject pointer(String className, String id) throws Exception {
		return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
	}

	static void deleteAll(String className, JSONObject where) throws Exception {
		JSONArray rows = find(className, where);
		for (int i = 0; i < rows.length(); i++)
			rest("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null);
	}

	/** Waits for an alert whose title or message holds the text. */
	static void awaitAlert(String text) {
		MainLooperWait.until(() -> {
			// Only the latest dialog is checked; an alert replaced before the check is missed.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && (shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()).contains(text);
		});
	}

	/** The server's _User of a stand-in Twitter user. */
	static JSONObject user(String screenName) throws Exception {
		// Throws when no row matches, as getJSONObject(0) does on an empty array.
		return find("_User", new JSONObject().put(ConstantKey.kLBUserTwitterUserName, screenName)).getJSONObject(0);
	}

	/** Sets fields of a stand-in user's _User, then reloads the signed-in user when it is that one. */
	static void setUser(String screenName, JSONObject fields) throws Exception {
		rest("PUT", "users/" + user(screenName).getString("objectId"), fields);
		// fetch makes the app's cached user see the new fields.
		if (ParseUser.getCurrentUser() != null && screenName.equals(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName)))
			ParseUser.getCurrentUser().fetch();
	}
}
