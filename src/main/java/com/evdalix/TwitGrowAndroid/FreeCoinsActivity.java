/*
 * Lists reward offers and header buttons through which the signed-in user earns coins: following
 * an account, reviewing the app, sharing to Twitter or Facebook, and entries that open other
 * screens. Offers are fetched from a Parse class, cached in ConstantKey.arrFreeGiftAppList, and
 * filtered against installed apps on load and on every resume. Twitter and Facebook sharing are
 * locked by dates in the "FreeCoin_Dates" preferences: confirming a share writes tomorrow's date,
 * and SetButton dims any share button whose date is still ahead. Followed and reviewed states are
 * remembered per Twitter user id in ArrayPref and ArrayReviewPref. The Facebook UiLifecycleHelper
 * receives each lifecycle callback so share dialog results reach onActivityResult.
 */
package com.evdalix.TwitGrowAndroid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.jirbo.adcolony.AdColony;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.galvodex.adapter.FreecoinsAdapter;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.sharedprf.ArrayPref;
import com.galvodex.sharedprf.ArrayReviewPref;
import com.galvodex.sharedprf.ListObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.londatiga.android.twitter.TwitterRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FreeCoinsActivity extends TabBaseActivity implements View.OnClickListener {

	/**
	 * Header views bound in setLayoutValue; they are null until onCreate has called it, and every
	 * method that touches them depends on that order.
	 */
	TextView txtFollowUs, txtWatch, txtRate, txtGift, txtShareFb,
			txtShareTwitter, txtShareInsta, txtFollowUstxt, txtNoGifts;
	FreecoinsAdapter adapter;
	ListView lvFreecoin;
	/**
	 * The same instance is handed to FreecoinsAdapter, so it is always changed in place with
	 * clear, addAll and remove, followed by notifyDataSetChanged, and the reference is never
	 * replaced.
	 */
	ArrayList<ParseObject> arrFreecoin = new ArrayList<ParseObject>();
	Calendar calendar;
	/**
	 * Becomes true only after the first successful query; onResume checks it so it does not
	 * rebuild the list from ConstantKey.arrFreeGiftAppList before that list has been fetched.
	 */
	boolean isLoaded = false;
	/**
	 * Holds one lock date per share network, stored as strings in df's format under the
	 * ConstantKey recent-date keys.
	 */
	SharedPreferences preferences;
	ArrayPref arrayPref;
	ArrayReviewPref reviewPref;
	/**
	 * Icon downloaded in onCreate; stays null when there is no network at creation, and then the
	 * Twitter and Facebook share taps do nothing.
	 */
	File file = null;
	/**
	 * Used both to write and to parse lock dates. A string in any other format fails to parse,
	 * ConvertStrToDate returns null, and CompareDate treats null as unlocked.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	private UiLifecycleHelper uiHelper;

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Any exception during setup, such as one from reading ConstantKey.objAppType in
		// setLayoutValue, restarts the app at MainActivity as a new task and closes this screen.
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.free_coins_layout);

			preferences = getApplicationContext().getSharedPreferences(
					"FreeCoin_Dates", Context.MODE_PRIVATE);
			arrayPref = new ArrayPref();
			reviewPref = new ArrayReviewPref();
			isLoaded = false;

			// No session callback is passed; Facebook results are handled by the callback given in
			// onActivityResult.
			uiHelper = new UiLifecycleHelper(this, null);
			uiHelper.onCreate(savedInstanceState);
			lvFreecoin = (ListView) findViewById(R.id.lv_Free_Coins);
			View header = LayoutInflater.from(this).inflate(
					R.layout.lv_free_coins_header, null);
			// The header is added before setAdapter, which older Android versions require for
			// header views.
			lvFreecoin.addHeaderView(header);

			adapter = new FreecoinsAdapter(getApplicationContext(),
					arrFreecoin, getLayoutInflater());
			lvFreecoin.setAdapter(adapter);
			// setLayoutValue must run before GetArrListQuery, because the query callback reaches
			// checkRemoveInstalledApp, which uses txtNoGifts.
			setLayoutValue();
			GetArrListQuery();

			// Watch Trailer stays dimmed and unclickable; its onClick case has no body.
			txtWatch.setClickable(false);
			txtWatch.setAlpha(0.5f);

			if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
				file = ConstantValue.downloadFile(getApplicationContext(),
						ConstantKey.kAppIconLink, "share.png");
			}

		} catch (Exception e) {

			Intent in = new Intent(getApplicationContext(), MainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
			finish();
		}
	}

	/**
	 * Forwards to uiHelper so a pending Facebook dialog call is kept when the activity is
	 * recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Fetches, in the background, the rows of the gift class whose live flag is true. On failure
	 * it only logs: isLoaded stays false and the list stays empty.
	 */
	private void GetArrListQuery() {

		ParseQuery<ParseObject> query = ParseQuery
				.getQuery(ConstantKey.kLBFreeGiftClassKey);
		query.whereEqualTo(ConstantKey.kLBAppIsLive, true);
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					arrFreecoin.clear();
					// The unfiltered result is kept globally so onResume can filter it again
					// later, for example after the user removes an offered app.
					ConstantKey.arrFreeGiftAppList = (ArrayList<ParseObject>) scoreList;
					arrFreecoin.addAll(scoreList);
					checkRemoveInstalledApp();
					adapter.notifyDataSetChanged();
					isLoaded = true;
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Removes each offer whose URL schema belongs to an installed app. Decrementing i after a
	 * removal re-checks the element that shifted into slot i: with [A, B, C] and A installed, A is
	 * removed, i goes to -1, the loop raises it to 0, and B is checked.
	 */
	public void checkRemoveInstalledApp() {
		for (int i = 0; i < arrFreecoin.size(); i++) {

			if (ConstantValue.appInstalledOrNot(getApplicationContext(),
					arrFreecoin.get(i).getString(
							ConstantKey.kLBAppUrlSchema))) {

				arrFreecoin.remove(i);
				i = i - 1;
			}
		}

		// An empty list, whether from filtering or from the server, shows the no-gifts text in the
		// header.
		if (arrFreecoin.size() <= 0) {
			txtNoGifts.setVisibility(View.VISIBLE);
		} else {
			txtNoGifts.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// AdColony and the Facebook helper are paused together with the activity and resumed in
		// onResume.
		AdColony.pause();
		uiHelper.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		AdColony.resume(this);
		uiHelper.onResume();

		SetButton();

		// Rebuilds from the cached server list rather than querying again, so apps installed or
		// removed since the last pass are filtered anew.
		if (isLoaded) {

			arrFreecoin.clear();
			arrFreecoin.addAll(ConstantKey.arrFreeGiftAppList);
			checkRemoveInstalledApp();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Recomputes the enabled state of the header buttons on each resume. setLayoutValue has
	 * already attached click listeners, which make the views clickable, so the setClickable(false)
	 * calls here, made afterwards, are the ones that hold.
	 */
	public void SetButton() {

		calendar = Calendar.getInstance();
		String strFbdate = preferences
				.getString(ConstantKey.kRecentDateFacebook, "");
		String strtwtdate = preferences.getString(
				ConstantKey.kRecentDateTwitter, "");
		String strinstadate = preferences.getString(
				ConstantKey.kRecentDateInstagram, "");
		// The current time is formatted and then parsed again, which drops milliseconds so it
		// compares with stored dates at the same one-second precision.
		String strcurrent = df.format(calendar.getTime());

		Date dtFb = ConvertStrToDate(strFbdate);
		Date dtTwt = ConvertStrToDate(strtwtdate);
		Date dtInsta = ConvertStrToDate(strinstadate);
		Date dtcurrent = ConvertStrToDate(strcurrent);

		// A stored date is one day after a confirmed share; until the current time reaches it,
		// CompareDate is false and the button is dimmed and unclickable. A missing key gives an
		// empty string and a null date, so the button is enabled.
		if (!CompareDate(dtFb, dtcurrent)) {

			txtShareFb.setAlpha(0.5f);
			txtShareFb.setClickable(false);
		} else {
			txtShareFb.setAlpha(1.0f);
			txtShareFb.setClickable(true);
		}

		if (!CompareDate(dtTwt, dtcurrent)) {

			txtShareTwitter.setAlpha(0.5f);
			txtShareTwitter.setClickable(false);
		} else {

			txtShareTwitter.setAlpha(1.0f);
			txtShareTwitter.setClickable(true);
		}

		if (!CompareDate(dtInsta, dtcurrent)) {

			txtShareInsta.setAlpha(0.5f);
			txtShareInsta.setClickable(false);
		} else {

			txtShareInsta.setAlpha(1.0f);
			txtShareInsta.setClickable(true);
		}

		// If the current user's Twitter id is in the followed list, Follow us is disabled. This
		// method only disables it and never enables it again.
		ArrayList<ListObject> arrid = arrayPref
				.getFavorites(getApplicationContext());
		for (int i = 0; i < arrid.size(); i++) {

			if (arrid
					.get(i)
					.getID()
					.equals(ParseUser.getCurrentUser().getString(
							ConstantKey.kLBUserTwitterUserId))) {

				txtFollowUs.setClickable(false);
				txtFollowUs.setAlpha(0.5f);
				break;
			}
		}

		ArrayList<ListObject> arridReviewd = reviewPref
				.getFavorites(getApplicationContext());
		// Once the user's id is found in the review list, the rate button loses its drawable and
		// becomes a plain "Review" label. The return just ends the scan, because nothing follows
		// this loop.
		if (arridReviewd != null) {

			for (int i = 0; i < arridReviewd.size(); i++) {

				if (arridReviewd
						.get(i)
						.getID()
						.equals(ParseUser.getCurrentUser().getString(
								ConstantKey.kLBUserTwitterUserId))) {

					txtRate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					txtRate.setText("Review");
					txtRate.setPadding(10, 0, 10, 0);
					return;
				}
			}
		}

	}

	/**
	 * Returns null for an empty string, which is the default when no date was saved, and also when
	 * parsing fails. Callers treat null as no lock.
	 */
	@SuppressLint("NewApi")
	private Date ConvertStrToDate(String dateString) {

		Date dt = null;
		if (!dateString.equals("")) {

			try {
				dt = df.parse(dateString);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		return dt;
	}

	private void setLayoutValue() {

		txtFollowUs = (TextView) findViewById(R.id.txt_Free_Coin_Header_Follow_us);
		txtFollowUstxt = (TextView) findViewById(R.id.txt_Free_Coin_Header_Follow_us_text);
		txtWatch = (TextView) findViewById(R.id.txt_Free_Coin_Header_Watch_Trailer);
		txtRate = (TextView) findViewById(R.id.txt_Free_Coin_Header_Rate);
		txtGift = (TextView) findViewById(R.id.txt_Free_Coin_Header_Gift);
		txtShareTwitter = (TextView) findViewById(R.id.txt_Free_Coin_Header_Share_Twitter);
		txtShareFb = (TextView) findViewById(R.id.txt_Free_Coin_Header_Share_Facebook);
		txtShareInsta = (TextView) findViewById(R.id.txt_Free_Coin_Header_Share_Instagram);
		txtNoGifts = (TextView) findViewById(R.id.txt_Free_Coin_Header_No_Gifts);

		// Each label is "Get " followed by the coin amount from the app type record; an amount of
		// 5 gives "Get 5".
		txtWatch.setText("Get "
				+ ConstantKey.objAppType
						.getInt(ConstantKey.kLBAppTypeMasterWatchTrailerCoins));
		txtRate.setText("Get "
				+ ConstantKey.objAppType
						.getInt(ConstantKey.kLBAppTypeMasterWriteReviewCoins));
		txtShareTwitter
				.setText("Get "
						+ ConstantKey.objAppType
								.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoTwitter));
		txtShareFb
				.setText("Get "
						+ ConstantKey.objAppType
								.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoFacebook));
		txtShareInsta.setText("Get "
				+ ConstantKey.objAppType
						.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhoto));

		UpdateFollowUs();

		txtFollowUs.setOnClickListener(this);
		txtWatch.setOnClickListener(this);
		txtRate.setOnClickListener(this);
		txtGift.setOnClickListener(this);
		txtShareTwitter.setOnClickListener(this);
		txtShareFb.setOnClickListener(this);
		txtShareInsta.setOnClickListener(this);

	}

	/**
	 * "Follow us(+10 )" has 15 characters, so the span covers index 13, the space before ")", and
	 * the image replaces that space. The 10 matches the fixed increment in FollowUser.
	 */
	private void UpdateFollowUs() {

		String strFollowUs = "Follow us" + "(+10 )";
		SpannableString strfinal = new SpannableString(strFollowUs);
		strfinal.setSpan(ConstantValue.getImageSpan(getApplicationContext()),
				strFollowUs.length() - 2, strFollowUs.length() - 1, 0);

		txtFollowUstxt.setText(strfinal);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.txt_Free_Coin_Header_Follow_us:
			FollowUser();
			break;

		case R.id.txt_Free_Coin_Header_Share_Twitter:

			// Sharing is offered only when the icon download in onCreate produced a file.
			if (file != null) {
				ShowDialog(1);
			}
			break;

		case R.id.txt_Free_Coin_Header_Share_Instagram:

			Intent iIn = new Intent(this, FreeCoinsShareInstagramActivity.class);
			startActivity(iIn);
			break;

		case R.id.txt_Free_Coin_Header_Share_Facebook:

			if (file != null) {
				ShowDialog(2);
			}
			break;

		case R.id.txt_Free_Coin_Header_Rate:

			// A user already in the review list is only sent to the rate link. Anyone else is
			// credited through the cloud function, and the link opens at the same time without
			// waiting for the result.
			boolean isAdded = false;
			ArrayList<ListObject> arrid = reviewPref
					.getFavorites(getApplicationContext());
			if (arrid != null) {

				for (int i = 0; i < arrid.size(); i++) {

					if (arrid
							.get(i)
							.getID()
							.equals(ParseUser.getCurrentUser().getString(
									ConstantKey.kLBUserTwitterUserId))) {

						isAdded = true;
						break;
					}
				}

			}

			if (isAdded) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(ConstantKey.kLinkToRateApp));
				startActivity(intent);
			} else {

				// Read before the call and kept final so the callback can report the same amount
				// that was shown on the button.
				final int nAmmount = ConstantKey.objAppType
						.getInt(ConstantKey.kLBAppTypeMasterWriteReviewCoins);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "write a review");
				map.put("user_id", ParseUser.getCurrentUser().getObjectId());
				map.put("bundleIdentifier", getPackageName());

				ParseCloud.callFunctionInBackground(
						ConstantKey.kLBFunctionUpdateUserCoins, map,
						new FunctionCallback<ParseUser>() {

							@Override
							public void done(ParseUser user, ParseException e) {if(e==null && user!=null){txtRate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									txtRate.setText("Review");
									txtRate.setPadding(10, 0, 10, 0);
									reviewPref.addFavorite(
											getApplicationContext(),
											new ListObject(ParseUser
													.getCurrentUser()
													.getString(
															ConstantKey.kLBUserTwitterUserId)));

									ParseUser.getCurrentUser()
											.put(ConstantKey.kLBUserTwitterAvailableCoins,
													user.get(ConstantKey.kLBUserTwitterAvailableCoins));
									ParseUser.getCurrentUser()
											.put(ConstantKey.kLBUserTwitterTotalCoins,
													user.get(ConstantKey.kLBUserTwitterTotalCoins));

										TabbedActivity.UpdateAvilableCoin();
										ConstantValue.ShowErrorDialog(FreeCoinsActivity.this,
												getResources().getString(R.string.app_name),
												"You've earned "
														+ String.valueOf(nAmmount)
														+ " free coins");
									} else if (e != null) {
										ConstantValue.ShowErrorDialog(FreeCoinsActivity.this,
												getResources().getString(R.string.app_name), e.getMessage());
									}
								}
			
							});

				// Starts at once, so the cloud callback may run while this activity is paused
				// behind the store page.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(ConstantKey.kLinkToRateApp));
				startActivity(intent);

			}

			break;

		case R.id.txt_Free_Coin_Header_Watch_Trailer:

			break;

		case R.id.txt_Free_Coin_Header_Gift:

			// The gift entry opens SpamUserActivity with a flag saying it was opened from here.
			Intent i = new Intent(getApplicationContext(),
					SpamUserActivity.class);
			i.putExtra("isComeFromFreegift", true);
			startActivity(i);
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Completes the FacebookDialog call tracked in ShowDialog and reports the outcome in a
		// toast.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(
							FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Toast.makeText(
								getApplicationContext(),
								"Error Occured\nMost Common Errors:\n1. Device not connected to Internet\n2.Faceboook APP Id is not changed in Strings.xml",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Toast.makeText(getApplicationContext(), "Done!!",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * nAppName 1 means Twitter, and any other value means Facebook. The dialog cannot be cancelled
	 * by back or an outside tap, only by its buttons.
	 */
	@SuppressLint("NewApi")
	public void ShowDialog(final int nAppName) {

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		// requestFeature has to come before setContentView, otherwise Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

		dialog.setCancelable(false);
		dialog.setContentView(R.layout.earn_error_dialog);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtErnTitle);
		txtTitle.setText(getResources().getString(R.string.app_name));

		if (nAppName == 1) {

			TextView txtMsg = (TextView) dialog.findViewById(R.id.txtErnMessage);
			txtMsg.setText("Please make sure you post on your @"
					+ ParseUser.getCurrentUser().getString(
							ConstantKey.kLBUserTwitterUserName)
					+ " account if you want to get FREE coins.");
		} else {

			TextView txtMsg = (TextView) dialog.findViewById(R.id.txtErnMessage);
			txtMsg.setText("Please do not alter the caption. Once our server check that you posted, you will get coins after 24 hrs.");
		}

		Button btnOk = (Button) dialog.findViewById(R.id.btnErnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnErnCancel);
		btnCancel.setText("Cancel");
		btnOk.setText("Ok");

		dialog.show();

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Lock this share option until the same time tomorrow
				calendar = Calendar.getInstance();
				// The lock is saved before the cloud call. If that call fails, its error branch
				// removes the key, so the button unlocks on the next SetButton.
				calendar.add(Calendar.DATE, 1);
				String date = df.format(calendar.getTime());

				SharedPreferences.Editor editor = preferences.edit();

				if (nAppName == 1) {

					editor.putString(ConstantKey.kRecentDateTwitter, date);
					editor.commit();

				} else {

					editor.putString(ConstantKey.kRecentDateFacebook, date);
					editor.commit();
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(ConstantKey.kLBSharePhotoEarnCoinsUserId, ParseUser
						.getCurrentUser().getObjectId());
				map.put(ConstantKey.kLBSharePhotoEarnCoinsTwitterUserId,
						ParseUser.getCurrentUser().getString(
								ConstantKey.kLBUserTwitterUserId));
				map.put(ConstantKey.kLBSharePhotoEarnCoinsCompareCaption,
						ConstantKey.kShareActivity);
				// An empty profile id is sent when no profile object is loaded.
				if (ConstantKey.objProfile != null) {
					map.put(ConstantKey.kLBSharePhotoEarnCoinsProfileId,
							ConstantKey.objProfile.getObjectId());
				} else {
					map.put(ConstantKey.kLBSharePhotoEarnCoinsProfileId, "");
				}

				if (nAppName == 1) {

					map.put(ConstantKey.kLBSharePhotoEarnCoinsShareType,
							"Twitter");
					map.put(ConstantKey.kLBSharePhotoEarnCoinsCoinsEarned,
							ConstantKey.objAppType
									.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoTwitter));

				} else {

					map.put(ConstantKey.kLBSharePhotoEarnCoinsShareType,
							"Facebook");
					map.put(ConstantKey.kLBSharePhotoEarnCoinsCoinsEarned,
							ConstantKey.objAppType
									.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoFacebook));
				}

				// Records the share on the server first. Only on success is the dialog dismissed
				// and the share launched; on failure the dialog stays open behind the error
				// message.
				ParseCloud.callFunctionInBackground(
						ConstantKey.kLBFunctionSaveSharePhotoDetails, map,
						new FunctionCallback<ParseObject>() {

							@Override
							public void done(ParseObject result, ParseException e) {

								if (e == null) {

									dialog.dismiss();

									if (nAppName == 1) {

										// Sends the share text and the icon path on external
										// storage to the first activity whose package starts with
										// the Twitter app's package. If none matches, the intent
										// is replaced by a tweet web URL that carries the text
										// only.
										Intent share = new Intent(
												Intent.ACTION_SEND);
										share.putExtra(Intent.EXTRA_TEXT,
												ConstantKey.kShareActivity);
										share.setType("image/*");
										String filePath = Environment
												.getExternalStorageDirectory()
												+ "/TwitBoost/" + "share.png";
										share.putExtra(Intent.EXTRA_STREAM,
												Uri.fromFile(new File(filePath)));

										List<ResolveInfo> matches = getPackageManager()
												.queryIntentActivities(share, 0);
										boolean twitterAppFound = false;

										for (ResolveInfo info : matches) {

											if (info.activityInfo.packageName
													.toLowerCase().startsWith(
															"com.twitter.android")) {

												share.setPackage(info.activityInfo.packageName);
												twitterAppFound = true;
												break;
											}
										}

										if (!twitterAppFound) {

											String sharerUrl = "https://twitter.com/intent/tweet?text="
													+ ConstantKey.kShareActivity;
											share = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(sharerUrl));
										}

										startActivity(share);
									} else {

										// This send intent is used only to detect the Facebook
										// app. If it is found, the native FacebookDialog is shown
										// instead, with this package's store link, the share text
										// and the icon URL, and uiHelper tracks it for
										// onActivityResult. If it is not found, a sharer web page
										// opens and the method returns.
										final Intent sharing_intent = new Intent(
												android.content.Intent.ACTION_SEND);
										sharing_intent.putExtra(
												android.content.Intent.EXTRA_TEXT,
												ConstantKey.kShareActivity);
										sharing_intent.setType("text/plain");

										List<ResolveInfo> matches = getPackageManager()
												.queryIntentActivities(
														sharing_intent, 0);
										boolean facebookAppFound = false;

										for (ResolveInfo info : matches) {

											System.out
													.println(info.activityInfo.packageName);
											if (info.activityInfo.packageName
													.toLowerCase().startsWith(
															"com.facebook.katana")) {

												sharing_intent
														.setPackage(info.activityInfo.packageName);
												facebookAppFound = true;
												break;
											}
										}

										if (!facebookAppFound) {

											String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.evdalix.tweetboostandroid";
											Intent i = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(sharerUrl));
											startActivity(i);
											return;
										}

										FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
												FreeCoinsActivity.this)
												.setLink(
														"https://play.google.com/store/apps/details?id="
																+ getPackageName())
												.setName(
														ConstantKey.kShareActivity)
												.setPicture(
														ConstantKey.kAppIconLink)
												.build();
										uiHelper.trackPendingDialogCall(shareDialog
												.present());

									}
								} else {
									// Clears the lock written before the call so the user can try
									// again.
									preferences.edit().remove(nAppName == 1 ? ConstantKey.kRecentDateTwitter : ConstantKey.kRecentDateFacebook).commit();
									ConstantValue.ShowErrorDialog(FreeCoinsActivity.this,
											getResources().getString(R.string.app_name), e.getMessage());
								}
							}
						});

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	// True when no lock date is set or the lock date has been reached
	private boolean CompareDate(Date scnd, Date current) {

		// Equality counts as unlocked; both dates have whole-second precision because both pass
		// through df.
		if (current == null || scnd == null || current.after(scnd)
				|| scnd.equals(current)) {

			return true;

		} else {

			return false;
		}
	}

	/**
	 * Follows the configured Twitter account with the stored consumer and access token while a
	 * progress HUD shows. On success both coin counters rise by 10 locally and the user is saved.
	 * The HUD is dismissed right after the save starts, not when it finishes; on error it is only
	 * dismissed.
	 */
	private void FollowUser() {

		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);

		TwitterRequest request = new TwitterRequest(ConstantValue.mTwitter
				.getConsumer(), ConstantValue.mTwitter.getAccessToken());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("follow", "true"));
		params.add(new BasicNameValuePair("user_id",
				ConstantKey.kTwitterPageID));

		request.createRequest("POST",
				"https://api.twitter.com/1.1/friendships/create.json", params,
				new TwitterRequest.RequestListener() {
					@Override
					public void onSuccess(final String response) {

						ParseUser.getCurrentUser().increment(ConstantKey.kLBUserTwitterAvailableCoins, 10);
						ParseUser.getCurrentUser().increment(ConstantKey.kLBUserTwitterTotalCoins, 10);

						ParseUser.getCurrentUser().saveInBackground(
								new SaveCallback() {

									@Override
									public void done(ParseException e) {

										// These steps run for any save result. They show the
										// reward, record the user id so SetButton keeps Follow us
										// disabled, refresh the coin display, and dim the button.
										ConstantValue
												.ShowErrorDialog(
														FreeCoinsActivity.this,
														getResources()
																.getString(
																		R.string.app_name),
														"You've earned "
																+ String.valueOf(10)
																+ " free coins");

										arrayPref.addFavorite(
												getApplicationContext(),
												new ListObject(ParseUser
														.getCurrentUser()
														.getString(
																ConstantKey.kLBUserTwitterUserId)));
										TabbedActivity.UpdateAvilableCoin();
										txtFollowUs.setClickable(false);
										txtFollowUs.setAlpha(0.5f);
									}
								});

						SVProgressHUD.dismiss(getApplicationContext());
					}

					@Override
					public void onError(String error) {
						SVProgressHUD.dismiss(getApplicationContext());
					}
				});
	}

}
