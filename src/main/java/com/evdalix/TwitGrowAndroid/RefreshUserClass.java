/*
 * Refreshes the signed-in user's Twitter profile and saves it in a per-user Parse profile object.
 * CustomcreateRequest sets ConstantValue.isLoading, calls Twitter's users/show endpoint with the
 * user's stored Twitter id, and records the account's protected flag in ConstantKey.isProtected.
 * It then finds or creates the profile row, fills it, and saves it readable and writable by the
 * current user. GetPostExecute runs after a successful save, and ErrorPostExecute after a failed
 * request, parse, query or save. The profile row is left in ConstantKey.objProfile for other code.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;

import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.twitter.TwitterRequest;
import net.londatiga.android.twitter.oauth.OauthAccessToken;
import net.londatiga.android.twitter.oauth.OauthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshUserClass extends TwitterRequest {
	OauthConsumer consumer;
	OauthAccessToken token;
	Activity activity;
	// Notified once the profile refresh has finished or failed
	interface DoSomething {
		public void GetPostExecute();
		public void ErrorPostExecute();
		}
		DoSomething myDoSomethingCallBack;
	/**
	 * The superclass also gets the consumer and token, but CustomcreateRequest sends through a
	 * separate TwitterRequest built from these stored copies.
	 */
	public RefreshUserClass(Activity activity,OauthConsumer consumer,
			OauthAccessToken token,DoSomething something) {
		super(consumer,token);
		this.consumer = consumer;
		this.token = token;
		this.myDoSomethingCallBack=something;
		this.activity = activity;
	}
	// Fetches the user's Twitter profile and stores it in the Parse profile object
	public void CustomcreateRequest() {
		// With no signed-in user nothing is sent, isLoading is left as it was, and neither
		// callback runs.
		if(ParseUser.getCurrentUser() != null){
		ConstantValue.isLoading = true;
		TwitterRequest request = new TwitterRequest(consumer, token);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Looks up the account by the Twitter id stored in the Parse user's kLBUserTwitterUserId
		// field.
		params.add(new BasicNameValuePair("user_id",ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId)));

		request.createRequest("GET",
				"https://api.twitter.com/1.1/users/show.json", params,
				new RequestListener() {
					public void onSuccess(final String response) {

						System.out.println("Done from Refresh" + response);
						try {
							JSONObject jObj = new JSONObject(response);
							// Swaps the "normal" size marker at the end of the avatar's file name
							// for "bigger". For example, ".../a_normal.png" becomes ".../a_bigger.png".
							final String strurl = jObj.getString(
									"profile_image_url").replaceFirst("_normal(\\.[^./]*)?$",
									"_bigger$1");
							final String strDescription = jObj
									.getString("description");
							final String strName = jObj.getString("name");
							// The counts are read as strings here and parsed to int when stored in
							// the profile.
							final String strFollowersCount = jObj
									.getString("followers_count");
							final String strFollowingCount = jObj
									.getString("friends_count");
							final String strTwitsCount = jObj
									.getString("statuses_count");
							final String strListCount = jObj
									.getString("listed_count");
							 // Set before the Parse lookup, so callers read the new flag even when
							 // the save later fails.
							 ConstantKey.isProtected = jObj.getBoolean("protected");
							// The access token and secret used for this request are saved with the
							// profile.
							final String strOauthToken = token.getToken();
							final String strSecret = token.getSecret();
							ParseQuery<ParseObject> query = ParseQuery.getQuery(ConstantKey.kLBProfileClassKey);
							query.whereEqualTo(ConstantKey.kLBProfileUserId, ParseUser.getCurrentUser());
							query.findInBackground(new FindCallback<ParseObject>() {
								public void done(List<ParseObject> scoreList, ParseException e) {
									if (e == null) {
										// The first matching row is reused; with no match a new
										// profile object is created and filled the same way.
										if(scoreList.size() > 0){
										ConstantKey.objProfile = scoreList.get(0);
										}else{
										ConstantKey.objProfile = new ParseObject(ConstantKey.kLBProfileClassKey);
										}
										if(ParseUser.getCurrentUser() != null){
										ConstantKey.objProfile.put(ConstantKey.kLBProfileUserId, ParseUser.getCurrentUser());
										}
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterProfileUrl, strurl);
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterDescription, strDescription);
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterName, strName);
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterFollowersCount,
												Integer.parseInt(strFollowersCount));
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterFollowingCount,
												Integer.parseInt(strFollowingCount));
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterTwitsCount,
												Integer.parseInt(strTwitsCount));
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterListCount,
												Integer.parseInt(strListCount));
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterOauthToken, strOauthToken);
										ConstantKey.objProfile.put(ConstantKey.kLBProfileTwitterOauthSecret, strSecret);
										// The consumer key and secret are stored, and the
										// protected-profile warning shown, only while
										// ConstantValue.isFirstTimeLogin is set.
										if(ConstantValue.isFirstTimeLogin){
											ConstantKey.objProfile.put(
													ConstantKey.kLBProfileTwitterConsumerSecret,ConstantKey.appKeyTwitter
													.getString(ConstantKey.kLBTwitterAppsConsumerSecret));
											ConstantKey.objProfile.put(
													ConstantKey.kLBProfileTwitterConsumerKey,ConstantKey.appKeyTwitter
													.getString(ConstantKey.kLBTwitterAppsConsumerKey));
											if(ConstantKey.isProtected){
												ConstantValue.ShowErrorDialog(activity,
														"PROTECTED Profile Detected!", "If you set your Profile as PROTECTED, you will NOT be able to receive Retweets and Favorites.");
											}
										}
										// The ACL grants read and write to the current user; a new
										// ParseACL starts with no public access.
										ParseACL groupACL = new ParseACL();
										groupACL.setReadAccess(ParseUser.getCurrentUser(), true);
										groupACL.setWriteAccess(ParseUser.getCurrentUser(), true);
										ConstantKey.objProfile.setACL(groupACL);
										ConstantKey.objProfile.saveInBackground(new SaveCallback() {
											
											// A failed save takes the error callback.
											// isFirstTimeLogin is cleared only after the callback
											// runs.
											@Override
											public void done(ParseException arg0) {
												ConstantValue.isLoading = false;
												if (arg0 == null)
													myDoSomethingCallBack.GetPostExecute();
												else
													myDoSomethingCallBack.ErrorPostExecute();
												ConstantValue.isFirstTimeLogin = false;
												
											}
										});

									} else {
										// isFirstTimeLogin is cleared here as well, so the
										// consumer key and secret are not written on a later
										// refresh after a failed first one.
										ConstantValue.isLoading = false;
										ConstantValue.isFirstTimeLogin = false;
										myDoSomethingCallBack.ErrorPostExecute();
									}
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							ConstantValue.isLoading = false;
							ConstantValue.isFirstTimeLogin = false;
							myDoSomethingCallBack.ErrorPostExecute();
						}
					}

					// Twitter request failures take the same path as a parse failure: isLoading
					// and isFirstTimeLogin are cleared, then ErrorPostExecute runs.
					public void onError(String message) {
			
						ConstantValue.isLoading = false;
						ConstantValue.isFirstTimeLogin = false;
						myDoSomethingCallBack.ErrorPostExecute();
					}
				});
		}
	}
}
