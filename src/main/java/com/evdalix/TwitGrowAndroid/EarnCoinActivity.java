/*
 * Shows follower campaigns one at a time and credits coins for following them. onResume shows the
 * HUD and calls GetEarnProfiles. Its callback refills arrProfile, resets nIndex to 0 and calls
 * ShowProfile. Follow posts a Twitter friendship request for the profile at nIndex. If Twitter
 * accepts it, EarnCoins asks the server for the coins, copies the returned totals onto the current
 * user, advances nIndex and shows the next profile. Skip only advances nIndex. The buttons and
 * both callbacks share arrProfile and nIndex, and each HUD is dismissed in the callback that ends
 * its request.
 */
package com.evdalix.TwitGrowAndroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.galvodex.adapter.ProfileListObject;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.londatiga.android.twitter.TwitterRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tab screen where the user earns coins by following other users' follower campaigns. One
 * profile is shown at a time; Follow follows it on Twitter and asks the server for the coins,
 * Skip shows the next one.
 */
public class EarnCoinActivity extends TabBaseActivity {

	LinearLayout layoutProfile;
	ImageView imgProfile;
	TextView txtName, txtUserName, txtNoProfile;
	Button btnFollow, btnSkip;
	AQuery aQuery;
	/**
	 * Holds the profiles from the last successful load. Each good load replaces the whole list,
	 * and a failed load leaves it as it was.
	 */
	ArrayList<ProfileListObject> arrProfile = new ArrayList<ProfileListObject>();
	/**
	 * Index of the shown profile. It may pass the end, because Skip and a credited Follow both
	 * increment it with no bound; ShowProfile treats any such index as no profile left.
	 */
	int nIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception while building the screen sends the user to MainActivity in a new task
		// with the back stack cleared, then closes this screen.
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.earn_coin_layout);

			aQuery = new AQuery(this);
			layoutProfile = (LinearLayout) findViewById(R.id.layout_Earn_Profile);
			imgProfile = (ImageView) findViewById(R.id.img_Earn_Profile);
			txtName = (TextView) findViewById(R.id.txt_Earn_Name);
			txtUserName = (TextView) findViewById(R.id.txt_Earn_UserName);
			txtNoProfile = (TextView) findViewById(R.id.txt_Earn_NoProfile);
			btnFollow = (Button) findViewById(R.id.btn_Earn_Follow);
			btnSkip = (Button) findViewById(R.id.btn_Earn_Skip);

			btnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Once nIndex has run past the list, the empty text is showing and Follow does
					// nothing.
					if (nIndex < arrProfile.size()) {
						FollowUser(arrProfile.get(nIndex));
					}
				}
			});

			btnSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No bound check is needed because ShowProfile shows the empty text for any
					// index at or past the end. For example, with 2 profiles, two Skips make
					// nIndex 2 and the empty text appears.
					nIndex++;
					ShowProfile();
				}
			});

		} catch (Exception e) {
			Intent mainIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is reloaded on every resume, so returning to the tab starts again at the first
		// profile returned. The HUD is dismissed in GetEarnProfiles' callback.
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		GetEarnProfiles();
	}

	private void GetEarnProfiles() {
		HashMap<String, Object> dictParams = new HashMap<String, Object>();
		// Needs a signed-in Parse user; getObjectId on a null current user would throw.
		dictParams.put("user_id", ParseUser.getCurrentUser().getObjectId());
		ParseCloud.callFunctionInBackground(
				ConstantKey.kLBFunctionGetEarnProfiles, dictParams,
				new FunctionCallback<HashMap<String, Object>>() {
					@SuppressWarnings("unchecked")
					public void done(HashMap<String, Object> result,
							ParseException e) {
						// On failure the old list and index are kept and shown again, and only the
						// HUD is dismissed.
						if (e == null) {
							arrProfile.clear();
							// Each map in the result's data list gives the campaign id, name,
							// screen name and image URL, in that order, and every entry starts as
							// not followed.
							ArrayList<HashMap<String, Object>> arr = (ArrayList<HashMap<String, Object>>) result
									.get("data");
							for (int i = 0; i < arr.size(); i++) {
								HashMap<String, Object> dic = arr.get(i);
								arrProfile.add(new ProfileListObject(
										(String) dic.get("campaignId"),
										(String) dic.get("TwitterName"),
										(String) dic.get("TwitterUserName"),
										(String) dic.get("TwitterProfileUrl"), false));
							}
							// Reset only after a successful load, so a new list starts at its
							// first profile.
							nIndex = 0;
						}
						// Runs for both outcomes, so the screen always matches the list held now.
						ShowProfile();
						SVProgressHUD.dismiss(getApplicationContext());
					}
				});
	}

	// Shows the profile at nIndex, or the empty text when the list has run out.
	private void ShowProfile() {
		if (nIndex < arrProfile.size()) {
			ProfileListObject obj = arrProfile.get(nIndex);
			txtName.setText(obj.GetName());
			// The screen name is stored without the @, which is added only for display. The same
			// bare name is sent as screen_name when following.
			txtUserName.setText("@" + obj.GetUserName());
			// AQuery loads the image into imgProfile asynchronously.
			aQuery.id(imgProfile).image(obj.GetImageurl());
			layoutProfile.setVisibility(View.VISIBLE);
			txtNoProfile.setVisibility(View.GONE);
		} else {
			layoutProfile.setVisibility(View.GONE);
			txtNoProfile.setVisibility(View.VISIBLE);
		}
	}

	private void FollowUser(final ProfileListObject obj) {

		// Dismissed either in onError or, after a successful follow, in EarnCoins' callback, so
		// one HUD covers both requests.
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);

		// Signs the request with the consumer and access token held by the shared client that
		// MainActivity set up at sign-in.
		TwitterRequest request = new TwitterRequest(ConstantValue.mTwitter
				.getConsumer(), ConstantValue.mTwitter.getAccessToken());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("screen_name", obj.GetUserName()));

		// Twitter's friendships/create makes the signed-in account follow the one named by
		// screen_name.
		request.createRequest("POST",
				"https://api.twitter.com/1.1/friendships/create.json", params,
				new TwitterRequest.RequestListener() {
					@Override
					public void onSuccess(String response) {
						// Coins are requested only after Twitter has accepted the follow, and the
						// HUD stays up for this second call.
						EarnCoins(obj);
					}

					@Override
					public void onError(String error) {
						SVProgressHUD.dismiss(getApplicationContext());
						ConstantValue.ShowErrorDialog(EarnCoinActivity.this,
								"Follow failed", error);
					}
				});
	}

	// The server checks the follow and credits the coins; the totals it returns are copied onto
	// the current user.
	private void EarnCoins(final ProfileListObject obj) {
		HashMap<String, Object> dictParams = new HashMap<String, Object>();
		dictParams.put("user_id", ParseUser.getCurrentUser().getObjectId());
		// Tells the server which campaign this follow counts for.
		dictParams.put("campaignId", obj.GetId());
		ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionEarnCoins,
				dictParams, new FunctionCallback<HashMap<String, Object>>() {
					public void done(HashMap<String, Object> result,
							ParseException e) {
						// Dismissed first because both outcomes end the follow sequence.
						SVProgressHUD.dismiss(getApplicationContext());
						if (e == null) {
							// Copies the server's totals onto the local user object without saving
							// it. UpdateAvilableCoin then redraws the balance from those values.
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserTwitterAvailableCoins,
									result.get(ConstantKey.kLBUserTwitterAvailableCoins));
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserTwitterTotalCoins,
									result.get(ConstantKey.kLBUserTwitterTotalCoins));
							TabbedActivity.UpdateAvilableCoin();
							// On an error nIndex stays where it is, so the same profile can be
							// followed again.
							obj.setIsFollow(true);
							nIndex++;
							ShowProfile();
						} else {
							ConstantValue.ShowErrorDialog(EarnCoinActivity.this,
									getString(R.string.app_name), e.getMessage());
						}
					}
				});
	}
}
