/*
 * Signs the user in and opens the tabbed screens. Every path first runs LoadMasterData, which
 * fetches the shared master data once in the background and then runs the given step. A new
 * sign-in goes from SignIn to the browser's authorize page, then back through onNewIntent with the
 * verifier, then to the access token and GetUser. A tapped saved account goes through UseToken to
 * GetUser. GetUser saves the account, and LogInParse logs in to Parse, stores the Twitter id and
 * name, links the installation and calls RefreshUser. RefreshUserClass then calls GetPostExecute,
 * which opens the tabs, or ErrorPostExecute. ConstantValue.mTwitter carries the client and its
 * token between these steps.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvodex.adapter.AccountAdapter;
import com.galvodex.adapter.AccountObject;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.sharedprf.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;

import bolts.Continuation;
import bolts.Task;
import net.londatiga.android.twitter.Twitter;
import net.londatiga.android.twitter.TwitterUser;
import net.londatiga.android.twitter.oauth.OauthAccessToken;

/**
 * The start screen: loads the master data, signs in with Twitter (or a saved account) and logs in
 * to Parse, then refreshes the profile and opens the tabs. A Parse session still current at start
 * goes on to the tabs with its saved account's token.
 */
public class MainActivity extends Activity implements RefreshUserClass.DoSomething {

	/**
	 * Set by TabBaseActivity.LogOut, so this screen stays on sign-in when the tabs close.
	 */
	public static boolean isLogout = false;

	ListView lvAccount;
	AccountAdapter adapter;
	/**
	 * The same list object the adapter shows. LoadAccounts refills it in place so the adapter sees
	 * the change.
	 */
	ArrayList<AccountObject> arrAccount = new ArrayList<AccountObject>();
	SharedPreference sharedPreference = new SharedPreference();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		lvAccount = (ListView) findViewById(R.id.lv_Main_Accounts);
		adapter = new AccountAdapter(getApplicationContext(), arrAccount, getLayoutInflater());
		lvAccount.setAdapter(adapter);
		// Accounts are loaded before the session check below, which searches this list for the
		// current user's account.
		LoadAccounts();

		findViewById(R.id.btn_Main_SignIn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Master data comes first because NewTwitter reads the consumer key, secret and
				// redirect URL from ConstantKey.appKeyTwitter.
				LoadMasterData(new Runnable() {
					public void run() {
						SignIn();
					}
				});
			}
		});

		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final AccountObject account = arrAccount.get(position);
				LoadMasterData(new Runnable() {
					public void run() {
						// A saved account skips the browser. Its stored token is set on a new
						// client, and GetUser checks it with Twitter and logs in again.
						UseToken(account);
						GetUser();
					}
				});
			}
		});

		// At start, a current Parse session whose TwitterUserId matches a saved account goes
		// straight to RefreshUser. With no match, the sign-in screen stays.
		LoadMasterData(new Runnable() {
			public void run() {
				// A session still current at start goes on with its saved account's token.
				if (ParseUser.getCurrentUser() != null) {
					for (AccountObject account : arrAccount) {
						if (account.getID().equals(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId))) {
							UseToken(account);
							RefreshUser();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is consumed once, the HUD left over from the logout is dismissed, and the
		// accounts are read again from preferences.
		if (isLogout) {
			isLogout = false;
			SVProgressHUD.dismiss(getApplicationContext());
			LoadAccounts();
		}
	}

	/**
	 * The authorize page redirects to the callback URL, which the manifest routes here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Only a callback with a URI, arriving while a client from SignIn exists, can continue.
		if (uri == null || ConstantValue.mTwitter == null)
			return;

		String verifier = uri.getQueryParameter("oauth_verifier");
		// No oauth_verifier in the callback URI is treated as a cancelled sign-in.
		if (verifier == null) {
			ShowError("Twitter sign-in was cancelled.");
			return;
		}
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		// Exchanges the verifier for the access token. GetUser then reads the token back from the
		// client with getAccessToken.
		ConstantValue.mTwitter.requestAccessToken(verifier, new Twitter.Listener<OauthAccessToken>() {
			public void onSuccess(OauthAccessToken token) {
				GetUser();
			}

			public void onError(String error) {
				ShowError(error);
			}
		});
	}

	private void LoadAccounts() {
		// When getFavorites returns null, the list is left empty.
		ArrayList<AccountObject> saved = sharedPreference.getFavorites(getApplicationContext());
		arrAccount.clear();
		if (saved != null)
			arrAccount.addAll(saved);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loads what the screens read from ConstantKey: the Twitter app keys, the app type, the
	 * actions and the promote packages grouped by their action's name (once: dictPromoteMaster is
	 * set last). Then runs next.
	 */
	private void LoadMasterData(final Runnable next) {
		// dictPromoteMaster is assigned only after every query has succeeded. A non-null value
		// therefore means all master data is present, and next runs at once on the caller's
		// thread.
		if (ConstantKey.dictPromoteMaster != null) {
			next.run();
			return;
		}
		// When offline, next never runs, so the user has to tap again.
		if (!ConnectionDetector.isNetAvaliable(getApplicationContext())) {
			ConstantValue.ShowErrorDialog(MainActivity.this, "Network Error", "Please check internet connection");
			return;
		}
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		// The synchronous getFirst and find calls block, so they run on a separate thread, and
		// results return to the UI through runOnUiThread.
		new Thread() {
			public void run() {
				try {
					ConstantKey.appKeyTwitter = ParseQuery.getQuery("TwitterApps").getFirst();
					ConstantKey.objAppType = ParseQuery.getQuery("AppTypeMaster").getFirst();
					ConstantKey.arrActionMaster = new ArrayList<ParseObject>(ParseQuery.getQuery("ActionMaster").find());
					ParseQuery<ParseObject> query = ParseQuery.getQuery("PromoteMaster");
					// include fetches each package's action row in the same query, so
					// getParseObject below returns it with its Name filled in.
					query.include(ConstantKey.kLBPromoteMasterActionObjectId);
					HashMap<String, ArrayList<ParseObject>> dictPromoteMaster = new HashMap<String, ArrayList<ParseObject>>();
					for (ParseObject promote : query.find()) {
						// Groups packages by action name. For example, a package whose action is
						// Followers is added to the list under Followers, and a name seen for the
						// first time gets a new list.
						String strName = promote.getParseObject(ConstantKey.kLBPromoteMasterActionObjectId).getString(ConstantKey.kLBActionName);
						if (!dictPromoteMaster.containsKey(strName))
							dictPromoteMaster.put(strName, new ArrayList<ParseObject>());
						dictPromoteMaster.get(strName).add(promote);
					}
					// Set last, after the grouping has finished, so the early return above never
					// sees a partial map.
					ConstantKey.dictPromoteMaster = dictPromoteMaster;
					runOnUiThread(new Runnable() {
						public void run() {
							SVProgressHUD.dismiss(getApplicationContext());
							next.run();
						}
					});
				} catch (final ParseException e) {
					// After a failed query, fields already set keep their values, but
					// dictPromoteMaster stays null, so the next attempt reloads everything.
					runOnUiThread(new Runnable() {
						public void run() {
							ShowError(e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private Twitter NewTwitter() {
		// Each call replaces the shared client, and any token the old client held goes with it.
		ConstantValue.mTwitter = new Twitter(MainActivity.this,
				ConstantKey.appKeyTwitter.getString(ConstantKey.kLBTwitterAppsConsumerKey),
				ConstantKey.appKeyTwitter.getString(ConstantKey.kLBTwitterAppsConsumerSecret),
				ConstantKey.appKeyTwitter.getString(ConstantKey.kLBTwitterAppsRedirectURL));
		return ConstantValue.mTwitter;
	}

	private void UseToken(AccountObject account) {
		// The saved token and secret are reused as they are; GetUser's request shows whether they
		// still work.
		NewTwitter().setAccessToken(new OauthAccessToken(account.getAccessToken(), account.getSecret()));
	}

	/**
	 * Gets a request token and opens the authorize page in the browser.
	 */
	private void SignIn() {
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		// The HUD is dismissed before the browser opens, and the flow resumes in onNewIntent.
		NewTwitter().requestAuthorizeUrl(new Twitter.Listener<String>() {
			public void onSuccess(String url) {
				SVProgressHUD.dismiss(getApplicationContext());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}

			public void onError(String error) {
				ShowError(error);
			}
		});
	}

	/**
	 * Reads the signed-in Twitter user, saves the account and logs in to Parse with it.
	 */
	private void GetUser() {
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		ConstantValue.mTwitter.requestUser(new Twitter.Listener<TwitterUser>() {
			public void onSuccess(TwitterUser twitterUser) {
				OauthAccessToken token = ConstantValue.mTwitter.getAccessToken();
				AccountObject account = new AccountObject(twitterUser.userId, twitterUser.name, twitterUser.screenName,
						twitterUser.profileImageUrl, token.getToken(), token.getSecret(), new Gson().toJson(twitterUser));
				// If addFavorite refuses the account, ReplaceFavorite stores it instead, so the
				// newest token and profile are kept.
				if (!sharedPreference.addFavorite(getApplicationContext(), account))
					sharedPreference.ReplaceFavorite(getApplicationContext(), account);
				LoadAccounts();
				// The Parse login starts only after the account has been saved.
				LogInParse(twitterUser);
			}

			public void onError(String error) {
				ShowError(error);
			}
		});
	}

	private void LogInParse(final TwitterUser twitterUser) {
		OauthAccessToken token = ConstantValue.mTwitter.getAccessToken();
		// Parse's twitter auth provider takes the user id, screen name, consumer key and secret,
		// and the access token and secret under these keys.
		HashMap<String, String> authData = new HashMap<String, String>();
		authData.put("id", twitterUser.userId);
		authData.put("screen_name", twitterUser.screenName);
		authData.put("consumer_key", ConstantValue.mTwitter.getConsumer().getKey());
		authData.put("consumer_secret", ConstantValue.mTwitter.getConsumer().getSecret());
		authData.put("auth_token", token.getToken());
		authData.put("auth_token_secret", token.getSecret());

		// The continuation runs on the UI thread, so ShowError and the dialogs it opens can touch
		// views.
		ParseUser.logInWithInBackground("twitter", authData).continueWith(new Continuation<ParseUser, Void>() {
			public Void then(Task<ParseUser> task) {
				if (task.isFaulted()) {
					ShowError(task.getError().getMessage());
					return null;
				}
				ParseUser user = task.getResult();
				// onCreate's start-up check matches saved accounts by this stored Twitter id.
				user.put(ConstantKey.kLBUserTwitterUserId, twitterUser.userId);
				user.put(ConstantKey.kLBUserTwitterUserName, twitterUser.screenName);
				user.saveInBackground(new SaveCallback() {
					public void done(ParseException e) {
						if (e != null) {
							ShowError(e.getMessage());
							return;
						}
						ParseInstallation installation = ParseInstallation.getCurrentInstallation();
						// Links this device's installation to the Parse user; the save is not
						// awaited.
						installation.put(ConstantKey.kLBInstallationUserId, ParseUser.getCurrentUser().getObjectId());
						installation.saveInBackground();
						// Set before the refresh, which clears it after its first run.
						ConstantValue.isFirstTimeLogin = true;
						RefreshUser();
					}
				});
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	private void RefreshUser() {
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		// RefreshUserClass reports back to this activity through GetPostExecute or
		// ErrorPostExecute.
		new RefreshUserClass(MainActivity.this, ConstantValue.mTwitter.getConsumer(),
				ConstantValue.mTwitter.getAccessToken(), this).CustomcreateRequest();
	}

	private void ShowError(String message) {
		// Every failure path ends here, so the HUD of whichever step was running is dismissed.
		SVProgressHUD.dismiss(getApplicationContext());
		ConstantValue.ShowErrorDialog(MainActivity.this, "Sign in failed", message);
	}

	/**
	 * The profile is refreshed: open the tabs.
	 */
	@Override
	public void GetPostExecute() {
		SVProgressHUD.dismiss(getApplicationContext());
		// MainActivity stays in the back stack under the tabs. After a logout, onResume's isLogout
		// check resets it.
		startActivity(new Intent(MainActivity.this, TabbedActivity.class));
	}

	@Override
	public void ErrorPostExecute() {
		ShowError("Could not read your Twitter profile. Please try again.");
	}
}
