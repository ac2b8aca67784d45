/*
 * Lists the user's promotion campaigns, grouped into followers, likes and retweets, and starts new
 * campaigns. Each resume fetches campaigns from a Parse cloud function, sorts them into buckets by
 * matching each campaign's action against the shared action master list, and rebuilds a flat list
 * of section headers and rows for the adapter. The followers button checks campaign status through
 * another cloud function before opening a detail or error screen. The likes and retweets buttons
 * first refresh the Twitter profile through RefreshUserClass, which answers through GetPostExecute
 * or ErrorPostExecute. The isTwit field records which of those two buttons was tapped, for use
 * once that asynchronous refresh returns.
 */
package com.evdalix.TwitGrowAndroid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.adapter.PromoteAdapter;
import com.galvodex.adapter.PromoteObject;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.constant.TextTypeFace;

import java.util.ArrayList;
import java.util.HashMap;

import net.londatiga.android.twitter.Twitter;

public class PromoteActivity extends TabBaseActivity implements
		RefreshUserClass.DoSomething{
	ListView lvPromote;
	TextView txt_Clear;
	LinearLayout lvFollower;
	LinearLayout lvFavorites;
	LinearLayout lvRetweet;
	LinearLayout lvClear;
	/**
	 * Flat list of headers and campaign rows in display order; item click positions index straight
	 * into it, so it must match what the adapter was given.
	 */
	ArrayList<PromoteObject> arrPromte = new ArrayList<PromoteObject>();
	/**
	 * Built once in onCreate from the shared Twitter client's consumer and access token; the likes
	 * and retweets buttons both reuse it.
	 */
	RefreshUserClass userClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.promote_layout);
			// The Twitter client is shared through ConstantValue and built here only when no other
			// screen has created it yet, with keys from ConstantKey.appKeyTwitter.
			if (ConstantValue.mTwitter == null) {
				ConstantValue.mTwitter = new Twitter(
						PromoteActivity.this,
						ConstantKey.appKeyTwitter
								.getString(ConstantKey.kLBTwitterAppsConsumerKey),
						ConstantKey.appKeyTwitter
								.getString(ConstantKey.kLBTwitterAppsConsumerSecret),
						ConstantKey.appKeyTwitter
								.getString(ConstantKey.kLBTwitterAppsRedirectURL));
			}

			userClass = new RefreshUserClass(PromoteActivity.this,
					ConstantValue.mTwitter.getConsumer(),
					ConstantValue.mTwitter.getAccessToken(), this);

			lvPromote = (ListView) findViewById(R.id.lv_Promote);
			txt_Clear = (TextView) findViewById(R.id.txtPromoteClear);

			lvFollower = (LinearLayout) findViewById(R.id.layout_Promote_Follower);
			lvFavorites = (LinearLayout) findViewById(R.id.layout_Promote_Favorites);
			lvRetweet = (LinearLayout) findViewById(R.id.layout_Promote_Retweet);
			lvClear = (LinearLayout) findViewById(R.id.layoutPromoteClear);

			((TextView) findViewById(R.id.txt_Promote_Follower))
					.setTypeface(TextTypeFace
							.helvetica_Regular(getApplicationContext()));
			((TextView) findViewById(R.id.txt_Promote_Favorites))
					.setTypeface(TextTypeFace
							.helvetica_Regular(getApplicationContext()));
			((TextView) findViewById(R.id.txt_Promote_Retweet))
					.setTypeface(TextTypeFace
							.helvetica_Regular(getApplicationContext()));

			lvFollower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SVProgressHUD.showInView(getApplicationContext(),
							"Loading...", true);
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The key joins the followers action's object id and the user's Twitter id
					// with a hyphen, for example "abc-123" for action id "abc" and Twitter id
					// "123".
					params.put(
							"actionPostKey",
							ConstantValue.GetActionObject(
									ConstantKey.kLBFollowers).getObjectId()
									+ "-"
									+ ParseUser
											.getCurrentUser()
											.getString(
													ConstantKey.kLBUserTwitterUserId));
					params.put("user_id", ParseUser.getCurrentUser()
							.getObjectId());
					ParseCloud
							.callFunctionInBackground(
									ConstantKey.kLBFunctionCheckCampaignStatus,
									params,
									new FunctionCallback<HashMap<String, Object>>() {
										public void done(
												HashMap<String, Object> dictArray,
												ParseException e) {
											if (e == null) {
												System.out.println(dictArray
														.toString());
												// Both counts are unboxed from the result map, so
												// the cloud function must return them as Integer
												// values.
												int nRequestedPermison = (Integer) dictArray
														.get(ConstantKey.kLBCampaignsRequestedPromotions);
												int nUsedPermison = (Integer) dictArray
														.get(ConstantKey.kLBCampaignsUsedPromotions);

												String strMessage = (String) dictArray
														.get(ConstantKey.kLBPromoteMasterDisplayText);
												// With 10 requested and 10 or more used, the detail
												// screen opens at position 1 for followers; with 10
												// requested and 3 used, the error screen opens with
												// both counts and the server's display text.
												if (nUsedPermison >= nRequestedPermison) {
													Intent intent = new Intent(
															PromoteActivity.this,
															GetDataDetailActivity.class);
													intent.putExtra(
															"nPosition", 1);
													intent.putExtra("Title",
															"Get Followers");
													intent.putExtra("Object",
															"");
													startActivity(intent);
												} else {

													Intent intentError = new Intent(
															PromoteActivity.this,
															GetDataDetailErrorActivity.class);
													intentError
															.putExtra(
																	"nRequestedPermison",
																	nRequestedPermison);
													intentError
															.putExtra(
																	"nUsedPermison",
																	nUsedPermison);
													intentError.putExtra(
															"message",
															strMessage);
													startActivity(intentError);
												}

												SVProgressHUD
														.dismiss(getApplicationContext());

											} else {
												// A failed status check shows the server's error
												// text in a dialog titled with the app name.
												SVProgressHUD
														.dismiss(getApplicationContext());
												ConstantValue.ShowErrorDialog(PromoteActivity.this,
														getString(R.string.app_name), e.getMessage());
											}
										}

									});

				}
			});

			lvFavorites.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before the network check so that GetPostExecute, called later by
					// RefreshUserClass, knows to open the likes screen.
					isTwit = false;
					if (ConnectionDetector
							.isNetAvaliable(getApplicationContext())) {
						// RefreshUserClass sets ConstantValue.isLoading while a profile refresh
						// runs, so a tap during one is ignored; with no network nothing happens
						// and no overlay appears.
						if (!ConstantValue.isLoading) {
							SVProgressHUD.showInView(getApplicationContext(),
									"Loading...", true);
							userClass.CustomcreateRequest();
						}

					}

				}
			});

			lvRetweet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the likes button, but marks the retweets screen as the target.
					isTwit = true;
					if (ConnectionDetector
							.isNetAvaliable(getApplicationContext())) {
						if (!ConstantValue.isLoading) {
							SVProgressHUD.showInView(getApplicationContext(),
									"Loading...", true);
							userClass.CustomcreateRequest();
						}

					}

				}
			});
			txt_Clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SVProgressHUD.showInView(getApplicationContext(),
							"Loading...", true);
					HashMap<String, Object> params = new HashMap<String, Object>();

					// Asks the server to clear this user's completed campaigns.
					params.put(ConstantKey.kLBCampaignsUserID, ParseUser
							.getCurrentUser().getObjectId());
					ParseCloud
							.callFunctionInBackground(
									ConstantKey.kLBFunctionClearAllCompleted,
									params,
									new FunctionCallback<HashMap<String, Object>>() {
										public void done(
												HashMap<String, Object> array,
												ParseException e) {
											if (e == null) {
												// Reload the campaign list
												onResume();
											} else {
												// A failed clear only hides the overlay; no message
												// is shown.
												SVProgressHUD
														.dismiss(getApplicationContext());

											}
										}

									});

				}
			});

			lvPromote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Header rows carry no campaign object, so they are skipped before the blocked
					// flag is read.
					if (!arrPromte.get(position).IsSection()) {
						Log.e("dhdhgd", arrPromte.get(position)
								.GetPromoteObject()
								.getBoolean(ConstantKey.kLBCampaignsIsBlocked)
								+ "");
						// Only blocked campaigns react to a tap, with an alert; other rows do
						// nothing.
						if (arrPromte.get(position).GetPromoteObject()
								.getBoolean(ConstantKey.kLBCampaignsIsBlocked)) {

							ConstantValue
									.ShowErrorDialog(
											PromoteActivity.this,
											"Alert",
											"This campaign is BLOCKED either reported as inappropriate, not existed or from a Protected account.  Please Contact Support to resolve.");
						}
					}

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

	/**
	 * Runs on first show and every return, so the campaign list is fetched again each time this
	 * screen comes back into view.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();

			getPromoteList();

		} catch (Exception e) {
			Intent mainIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
			finish();
		}

	}

	/**
	 * Shows the overlay and fetches the user's recent campaigns, then, on success, rebuilds
	 * arrPromte as a followers header, its rows, a likes header, its rows, a retweets header and
	 * its rows, and rebinds the list.
	 */
	private void getPromoteList() {
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put(ConstantKey.kLBCampaignsUserID, ParseUser.getCurrentUser()
				.getObjectId());
		ParseCloud.callFunctionInBackground(
				ConstantKey.kLBFunctionGetUsersRecentPromotion, params,
				new FunctionCallback<HashMap<String, Object>>() {
					public void done(HashMap<String, Object> array,
							ParseException e) {
						if (e == null) {
							// A new list is built only on success, so a failed fetch keeps the old
							// rows and their click positions.
							arrPromte = new ArrayList<PromoteObject>();
							HashMap<String, ArrayList<ParseObject>> dictPromoteMaster = new HashMap<String, ArrayList<ParseObject>>();
							ArrayList<ParseObject> arrMst = (ArrayList<ParseObject>) array
									.get("data");
							// Group the campaigns by their action type
							if (ConstantKey.arrActionMaster != null
									&& ConstantKey.arrActionMaster.size() > 0) {
								for (int i = 0; i < ConstantKey.arrActionMaster
										.size(); i++) {
									ArrayList<ParseObject> arrPromo = new ArrayList<ParseObject>();
									ParseObject object = ConstantKey.arrActionMaster
											.get(i);

									// Each campaign points to a promote object, which points to an
									// action; a campaign joins this bucket when that action's id
									// equals the master entry's id. For example, 4 campaigns, 2 of
									// them on the followers action, give the followers bucket 2
									// rows.
									for (int j = 0; j < arrMst.size(); j++) {
										ParseObject pfObj = arrMst
												.get(j)
												.getParseObject(
														ConstantKey.kLBCampaignsPromoteObjectId)
												.getParseObject(
														ConstantKey.kLBPromoteMasterActionObjectId);
										if (object.getObjectId().equals(
												pfObj.getObjectId())) {
											arrPromo.add(arrMst.get(j));
										}

									}
									// Buckets are keyed by action name, so the lookups below find
									// one only where that name equals kLBFollowers, kLBFavorite or
									// kLBRetweet.
									dictPromoteMaster.put(object
											.getString(ConstantKey.kLBActionName),
											arrPromo);
								}
							}

							ArrayList<ParseObject> arrFollow = dictPromoteMaster
									.get(ConstantKey.kLBFollowers);
							ArrayList<ParseObject> arrFav = dictPromoteMaster
									.get(ConstantKey.kLBFavorite);
							ArrayList<ParseObject> arrReTweet = dictPromoteMaster
									.get(ConstantKey.kLBRetweet);

							// Headers are added even when their group has no rows; the last
							// argument is 0 for headers and 1, 2 or 3 for followers, likes and
							// retweets rows.
							PromoteObject promoteObject = new PromoteObject(
									"Get Followers Campaign", true, null, 0);
							arrPromte.add(promoteObject);

							if (arrFollow != null && arrFollow.size() > 0) {
								for (int i = 0; i < arrFollow.size(); i++) {
									promoteObject = new PromoteObject("",
											false, arrFollow.get(i), 1);
									arrPromte.add(promoteObject);
								}
							}

							promoteObject = new PromoteObject(
									"Get Likes Campaign(s)", true, null, 0);
							arrPromte.add(promoteObject);

							if (arrFav != null && arrFav.size() > 0) {
								for (int i = 0; i < arrFav.size(); i++) {
									promoteObject = new PromoteObject("",
											false, arrFav.get(i), 2);
									arrPromte.add(promoteObject);
								}
							}

							promoteObject = new PromoteObject(
									"Get Retweets Campaign(s)", true, null, 0);
							arrPromte.add(promoteObject);

							if (arrReTweet != null && arrReTweet.size() > 0) {
								for (int i = 0; i < arrReTweet.size(); i++) {
									promoteObject = new PromoteObject("",
											false, arrReTweet.get(i), 3);
									arrPromte.add(promoteObject);
								}
							}

							if (arrPromte != null && lvPromote != null) {
								PromoteAdapter adapter = new PromoteAdapter(
										getApplicationContext(), arrPromte,
										getLayoutInflater());
								lvPromote.setAdapter(adapter);
								// The adapter's GetBtn result decides whether the clear-completed
								// bar is shown or removed from the layout.
								if (adapter.GetBtn()) {
									lvClear.setVisibility(View.VISIBLE);
								} else {

									lvClear.setVisibility(View.GONE);
								}

							}

							SVProgressHUD.dismiss(getApplicationContext());

						} else {
							SVProgressHUD.dismiss(getApplicationContext());
						}
					}

				});
	}
	/**
	 * Written by the likes and retweets click handlers and read in both RefreshUserClass callbacks
	 * below.
	 */
	boolean isTwit = false;
	/**
	 * Called by RefreshUserClass after the profile save succeeds; if the just-read "protected"
	 * flag is set, a dialog replaces navigation.
	 */
	@Override
	public void GetPostExecute() {
		SVProgressHUD.dismiss(getApplicationContext());
		if(ConstantKey.isProtected){
			ConstantValue.ShowErrorDialog(PromoteActivity.this,
					"PROTECTED Profile Detected!", ConstantKey.KUserProtectedMessage);
		}else{
			if(isTwit){
				Intent intentTwit = new Intent(PromoteActivity.this,
						GetDataActivity.class);
				intentTwit.putExtra("nPosition", 3);
				intentTwit.putExtra("Title", "Get Retweets");
				startActivity(intentTwit);
				
			}else{
				Intent intent = new Intent(PromoteActivity.this,
						GetDataActivity.class);
				intent.putExtra("nPosition", 2);
				intent.putExtra("Title", "Get Likes");
				startActivity(intent);
				
				}
		}
	}

	/**
	 * Does the same as GetPostExecute, so a failed refresh still opens the likes or retweets
	 * screen unless isProtected is set; when the failure came before Twitter's response was read,
	 * that flag keeps its previous value.
	 */
	@Override
	public void ErrorPostExecute() {
		SVProgressHUD.dismiss(getApplicationContext());
		if(ConstantKey.isProtected){
			ConstantValue.ShowErrorDialog(PromoteActivity.this,
					"PROTECTED Profile Detected!", ConstantKey.KUserProtectedMessage);
		}else{
			if(isTwit){
				Intent intentTwit = new Intent(PromoteActivity.this,
						GetDataActivity.class);
				intentTwit.putExtra("nPosition", 3);
				intentTwit.putExtra("Title", "Get Retweets");
				startActivity(intentTwit);
				
			}else{
				Intent intent = new Intent(PromoteActivity.this,
						GetDataActivity.class);
				intent.putExtra("nPosition", 2);
				intent.putExtra("Title", "Get Likes");
				startActivity(intent);
				
			 }
			
		}
	}

}
