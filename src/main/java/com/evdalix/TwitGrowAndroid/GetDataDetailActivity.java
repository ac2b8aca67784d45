/*
 * Shows the promotion packages for either the user's own profile (mode 1) or a single tweet passed
 * in as JSON (favorites for mode 2, retweets otherwise), and starts a paid promotion when a
 * package is tapped. onCreate reads the mode and tweet from the intent, fills one of two header
 * layouts, and lists the matching packages from ConstantKey.dictPromoteMaster sorted by coin cost.
 * A row tap builds parameters from the package, the user's premium status and the tweet fields,
 * then calls a Parse cloud function. Its reply either updates the cached coin totals and closes
 * the screen, or maps an error type to a dialog or the store. isListClickable is shared between
 * the tap handler and the reply callback so that only one request runs at a time.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.adapter.DataDetailAdapter;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.constant.StreamDrawable;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataDetailActivity extends Activity implements RefreshUserClass.DoSomething{
	ListView lvData,lvDetail;
	TextView txtScndMessage ,txtAvil_Coin;
	TextView txtFstname,txtFstUsername,txtScndName;
	RelativeLayout layoutFst,layoutScnd;
	DataDetailAdapter adapter;
	/**
	 * Packages for the current mode; because the list has a header view, list row n maps to index
	 * n-1 here.
	 */
	ArrayList<ParseObject> arrDerail = new ArrayList<ParseObject>();
	LinearLayout lvBack;
	ImageView imgFstProfille,imgScndProfile,imgScndMessage;
	/**
	 * Mode from the intent: 1 is the profile, 2 uses favorite packages, any other value uses
	 * retweet packages. The tweet JSON is parsed only when the mode is non-zero.
	 */
	int nPosition;
	AQuery aQuery;
	JSONObject obj;
	/**
	 * Tweet id, first media URL and text, all sent with the campaign request; in profile mode the
	 * media URL and text stay empty strings.
	 */
	String strId,strMediaUrl = "",strTweet = "";
	boolean isMedia = false;
	/**
	 * Set when a request is sent and reset on every failure path, so repeated taps are ignored
	 * until the reply arrives; on success it stays set while the screen closes.
	 */
	boolean isListClickable = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup sends the user to MainActivity with the task cleared and
		// finishes this screen.
		try 
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_data_detail_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			nPosition=bundle.getInt("nPosition");
			((TextView)findViewById(R.id.txt_Promte_Title)).setText(bundle.getString("Title"));
			
			if(nPosition!=0)
			{
				try 
				{
					// A JSONException here is only printed, so obj or strId can stay null.
					obj = new JSONObject(bundle.getString("Object"));
					strId = obj.getString("id_str");
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		aQuery = new AQuery(getApplicationContext());
		lvDetail=(ListView) findViewById(R.id.lv_Data_Detail_Detail);
		View headerView = LayoutInflater.from(this).inflate(R.layout.lv_get_data_detail_header, null);
		// The header takes list position 0, which is why the click handler skips position 0 and
		// subtracts one.
		lvDetail.addHeaderView(headerView);
		layoutFst=(RelativeLayout) findViewById(R.id.layout_LvGTData_Detail_Header_Fst);
		layoutScnd=(RelativeLayout) findViewById(R.id.layout_LvGTData_Detail_Header_Second);
		imgFstProfille=(ImageView)findViewById(R.id.img_LvGTData_Detail_Header_Fst_Profile);
		imgScndProfile=(ImageView)findViewById(R.id.img_LvGTData_Detail_Header_Second_Profile);
		imgScndMessage = (ImageView) findViewById(R.id.img_LvGTData_Detail_Header_Second_msg);
		lvBack=(LinearLayout) findViewById(R.id.layout_Promte_Back);
		txtFstname=(TextView)findViewById(R.id.txt_LvGTData_Detail_Header_Fst_Name);
		txtFstUsername=(TextView)findViewById(R.id.txt_LvGTData_Detail_Header_Fst_UserName);
		txtScndName=(TextView)findViewById(R.id.txt_LvGTData_Detail_Header_Second_Name);
		txtScndMessage=(TextView)findViewById(R.id.txt_LvGTData_Detail_Header_Second_Message);
		txtAvil_Coin=(TextView)findViewById(R.id.txt_Promte_AvilableCoins);
		ImageOptions options = new ImageOptions();
		// A corner radius of 10 applies to both profile images loaded through AQuery.
		options.round = 10;
		Log.e("POs : ", ""+nPosition);
		if(nPosition==1)
		{
			layoutFst.setVisibility(View.VISIBLE);
			layoutScnd.setVisibility(View.GONE);
			// Profile mode reads the cached profile object and the current Parse user rather than
			// the intent.
			txtFstname.setText(ConstantKey.objProfile.getString(ConstantKey.kLBProfileTwitterName));
			txtFstUsername.setText("@"+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName));
			aQuery.id(imgFstProfille).image(ConstantKey.objProfile.getString(ConstantKey.kLBProfileTwitterProfileUrl),options);
			arrDerail=ConstantKey.dictPromoteMaster.get(ConstantKey.kLBFollowers);
		}
		else
		{
			layoutFst.setVisibility(View.GONE);
			layoutScnd.setVisibility(View.VISIBLE);
			
			try {
					txtScndName.setText(obj.getJSONObject("user").getString("screen_name"));
					strTweet = obj.getString("text");
					txtScndMessage.setText(strTweet);
					aQuery.id(imgScndProfile).image(obj.getJSONObject("user").getString("profile_image_url"),options);
					
					/** Show Tweet Media if available */
					if(obj.getJSONObject("entities").has("media"))
					{
						isMedia = true;
						strMediaUrl = obj.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getString("media_url");
						new DownloadImageTask().execute(strMediaUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if(nPosition==2)
			arrDerail=ConstantKey.dictPromoteMaster.get(ConstantKey.kLBFavorite);
			else
			arrDerail=ConstantKey.dictPromoteMaster.get(ConstantKey.kLBRetweet);
		}
		// Sorting works on the list held in dictPromoteMaster itself, so that shared list is
		// reordered too.
		arrDerail=sortArray(arrDerail);

		adapter=new DataDetailAdapter(getApplicationContext(), arrDerail, getLayoutInflater(), nPosition);
		lvDetail.setAdapter(adapter);
		
		lvBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				onBackPressed();
			}
		});
		
		UpdateAvilableCoin();
		lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Position 0 is the header row and does nothing.
				if(arg2!=0)
				{
					/** if profile is private*/
					if(nPosition != 1 && ConstantKey.isProtected)
					ConstantValue.ShowErrorDialog(GetDataDetailActivity.this, "PROTECTED Profile Detected!", "If you set your Profile as PROTECTED, you will NOT be able to receive Retweets and Favorites.");
					else 
					{
						if(isListClickable == false)
						{
							isListClickable = true;
							
							SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
							ParseObject objPromotion = arrDerail.get(arg2-1);
							ParseObject objAction = objPromotion.getParseObject(ConstantKey.kLBPromoteMasterActionObjectId);
							ParseObject objAppType = ConstantKey.objAppType;
							
							/** For Start Promotion Parse function parameters*/
							final int nPremiumLimit = objAppType.getInt(ConstantKey.kLBAppTypeMasterPremiumLimit);
							boolean isPremium;
							int nPomoLomit;
							// Premium users get the premium daily limit, everyone else the
							// non-premium one; the value is both sent and quoted in the limit
							// dialog.
							if(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium"))
							{
								isPremium = true;
								nPomoLomit = objAppType.getInt(ConstantKey.kLBAppTypeMasterPremiumLimit);
							}
							else
							{
								isPremium = false;
								nPomoLomit = objAppType.getInt(ConstantKey.kLBAppTypeMasterNonPremiumLimit);
							}
							
							HashMap<String, Object> dictParams = new HashMap<String, Object>();
							dictParams.put("user_id", ParseUser.getCurrentUser().getObjectId());
							dictParams.put("actionId", objAction.getObjectId());
							dictParams.put("coinsNeedToCampaign", objPromotion.getInt(ConstantKey.kLBPromoteMasterCoins));
							dictParams.put("isPremium", isPremium);
							dictParams.put("promoLimit", nPomoLomit);
							
							// Profile campaigns target the user's Twitter id, tweet campaigns the
							// tweet id.
							if(nPosition == 1)
								dictParams.put(ConstantKey.kLBCampaignsTwitterPostId, ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId));
							else
								dictParams.put(ConstantKey.kLBCampaignsTwitterPostId, strId);
							dictParams.put(ConstantKey.kLBCampaignsIsTwitterMedia, isMedia);
							dictParams.put(ConstantKey.kLBCampaignsProfileObjectId, ConstantKey.objProfile.getObjectId());
							dictParams.put(ConstantKey.kLBCampaignsPromoteObjectId, objPromotion.getObjectId());
							dictParams.put(ConstantKey.kLBCampaignsRequestedPromotions, objPromotion.getInt(ConstantKey.kLBPromoteMasterPackageOffer));
							dictParams.put(ConstantKey.kLBCampaignsTwitterMediaURL, strMediaUrl);
							dictParams.put(ConstantKey.kLBCampaignsTwitterText, strTweet);

							ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionStartNewPromotion, dictParams, new FunctionCallback<HashMap<String,Object>>()
							{
								@Override
								public void done(HashMap<String, Object> hashmap, ParseException arg1) 
								{
									// A network or function error (arg1 non-null) only re-enables
									// taps and shows the generic error.
									if(arg1 == null)
									{
										// A successful start returns a "saveResult" list whose
										// last entry holds a "success" map with the new coin
										// totals; otherwise the reply carries "Result" and
										// "ErrorType".
										if(hashmap.containsKey("saveResult"))
										{
											ArrayList<HashMap<String, Object>> arrResult = (ArrayList<HashMap<String, Object>>) hashmap.get("saveResult");
											if(arrResult.size() >0)
											{
												HashMap<String, Object> dic = arrResult.get(arrResult.size()-1);
												if(dic.containsKey("success"))
												{
													HashMap<String, Object> dicSuccess = (HashMap<String, Object>) dic.get("success");
													
													// The totals are written onto the cached user so
													// UpdateAvilableCoin shows the new balance right
													// away.
													ParseUser.getCurrentUser().put(ConstantKey.kLBUserTwitterAvailableCoins,dicSuccess.get(ConstantKey.kLBUserTwitterAvailableCoins));
													ParseUser.getCurrentUser().put(ConstantKey.kLBUserTwitterTotalCoins, dicSuccess.get(ConstantKey.kLBUserTwitterTotalCoins));
													UpdateAvilableCoin();
													// The static flag is set before leaving, for
													// GetDataActivity to read when it resumes.
													GetDataActivity.isBack = true;
													onBackPressed();
												}
												else
												{
													isListClickable = false;
													ConstantValue.ShowErrorDialog(GetDataDetailActivity.this, getString(R.string.app_name), "Error in start campaign. please try again!");
												}
											}
											else
											{
												isListClickable = false;
												ConstantValue.ShowErrorDialog(GetDataDetailActivity.this, getString(R.string.app_name), "Error in start campaign. please try again!");
											}
										}
										else
										{
											/** Error Handling on Start a promoion* */
											isListClickable = false;
											// Only cases 2 and 4 fill in this dialog's texts and
											// Ok action, and only they show it.
											final Dialog ErrorDialog = new Dialog(GetDataDetailActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
											ErrorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
											ErrorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
											ErrorDialog.setCancelable(false);
											ErrorDialog.setContentView(R.layout.earn_error_dialog);
										
											TextView txttitle = (TextView)ErrorDialog.findViewById(R.id.txtErnTitle);
											TextView txtMessage = (TextView)ErrorDialog.findViewById(R.id.txtErnMessage);
											Button btnOk = (Button)ErrorDialog.findViewById(R.id.btnErnOk);
											Button btnCancel = (Button)ErrorDialog.findViewById(R.id.btnErnCancel);
											
											btnCancel.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View arg0) 
												{
													ErrorDialog.dismiss();
												}
											});
											
											
											// A reply without "saveResult" but with Result true
											// falls to the generic error below.
											if((Boolean) hashmap.get("Result") == false)
											{
												int nTypeError = (Integer) hashmap.get("ErrorType");
												switch (nTypeError) 
												{
												// Mode 1 opens a detail screen with the requested
												// and used promotion counts; tweet modes say the
												// tweet is already in progress.
												case 1: 
													if(nPosition == 1)
													{
														int nRequestedPermison = (Integer) hashmap.get(ConstantKey.kLBCampaignsRequestedPromotions);
														int nUsedPermison = (Integer) hashmap.get(ConstantKey.kLBCampaignsUsedPromotions);
														String text = (String) hashmap.get(ConstantKey.kLBPromoteMasterDisplayText);
														
														Intent intent = new Intent(GetDataDetailActivity.this,GetDataDetailErrorActivity.class);
														intent.putExtra("nRequestedPermison", nRequestedPermison);
														intent.putExtra("nUsedPermison", nUsedPermison);
														intent.putExtra("message", text);
														startActivity(intent);
													}
													else
														ConstantValue.ShowErrorDialog(GetDataDetailActivity.this, "Tweet in progress", "The selected Tweet is in progress.  For fast and best results, please select another Tweet or wait until it is done.");
													break;
												// Daily limit reached. For example, with limits of 3
												// and 10, a non-premium user reads "You have reached
												// 3 promos per day … get 10 promotions", and Store
												// opens StoreActivity.
												case 2:
													btnCancel.setText("Cancel");
													btnOk.setText("Store");
													
													if(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium"))
													{
														txttitle.setText(getString(R.string.app_name));
														txtMessage.setText("You have reached "+nPomoLomit+" promos per day. Please come back tomorrow.");
													}
													else
													{
														txttitle.setText(getString(R.string.app_name));
														txtMessage.setText("You have reached "+nPomoLomit+" promos per day. Please come back tomorrow  or upgrade to Premium user to get "+nPremiumLimit+" promotions, VIP position and earn double coins.");
													}
													
													btnOk.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View arg0)
														{
															System.out.println("Calling for store");
															ErrorDialog.dismiss();
															Intent intent = new Intent(getApplicationContext(), StoreActivity.class);
															startActivity(intent);
														}
													});
													ErrorDialog.show();
													break;
												case 3:
													ConstantValue.ShowErrorDialog(GetDataDetailActivity.this, getString(R.string.app_name), "Error in start campaign. please try again!");
													break;
												// Not enough coins; Buy Coins opens the store.
												case 4:
													btnCancel.setText("Cancel");
													btnOk.setText("Buy Coins");
													txttitle.setText("Not enough coins");
													txtMessage.setText("You don\u2019t have enough coins! Go earn more or buy some from the store!");
													
													btnOk.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View arg0)
														{
															System.out.println("Calling for Buy Coins");
															ErrorDialog.dismiss();
															Intent intent = new Intent(getApplicationContext(), StoreActivity.class);
															startActivity(intent);
														}
													});
													ErrorDialog.show();
													break;
													
												default:
													ConstantValue.ShowErrorDialog(GetDataDetailActivity.this, getString(R.string.app_name), "Error in start campaign. please try again!");
													break;
												}
											}
											else
											{
												ConstantValue.ShowErrorDialog(GetDataDetailActivity.this,getString(R.string.app_name), "Error in start campaign. please try again!");
											}
										}
									}
									else
									{
										isListClickable = false;
										ConstantValue.ShowErrorDialog(GetDataDetailActivity.this,getString(R.string.app_name), "Error in start campaign. please try again!");
									}
									// The loading indicator is dismissed after every outcome,
									// success included.
									SVProgressHUD.dismiss(getApplicationContext());
								}
							});
						}
					}
				}
			}
		});
		
		txtAvil_Coin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Intent i=new Intent(getApplicationContext(),StoreActivity.class);
				startActivity(i);
			}
		});
		} 
		catch (Exception e) 
		{
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void GetPostExecute() {
		
	}
	
	/**
	 * Sorts the given list in place by the package coin value, lowest first, and returns that same
	 * list. For example, costs 50, 10, 30 become 10, 30, 50. Collections.sort is stable, so
	 * packages with equal cost keep their relative order.
	 */
	public static ArrayList<ParseObject> sortArray(ArrayList<ParseObject> array){
		
		Collections.sort(array, new Comparator<ParseObject>()
		{
			@Override
			public int compare(ParseObject lhs, ParseObject rhs) 
			{
				int lid =lhs.getInt(ConstantKey.kLBPromoteMasterCoins);
				int rid = rhs.getInt(ConstantKey.kLBPromoteMasterCoins);
				int returnVal=0;

				if(lid < rid){
					returnVal =  -1;
				}else if(lid > rid){
					returnVal =  1;
				}else if(lid == rid){
					returnVal =  0;
				}
				return returnVal;
			}
		});
		return array;
	}
	
	/**
	 * Appends two spaces to the balance and puts the coin image over the last one. For example,
	 * 120 gives "120  " of length 5, the span covers index 4, and the coin shows after one space.
	 */
	private void UpdateAvilableCoin()
	{
		String Avil_bal=ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins)+"  ";
		ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
		SpannableString strfinal = new SpannableString(Avil_bal);
		strfinal.setSpan(is, Avil_bal.length() - 1, Avil_bal.length(), 0);
		
		txtAvil_Coin.setText(strfinal);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Refreshes the user only when a Twitter client exists and no load is already running;
		// this activity's callbacks ignore the result.
		if(ConstantValue.mTwitter != null)
		{
			RefreshUserClass refreshUserClass = new RefreshUserClass(this, ConstantValue.mTwitter.getConsumer(), ConstantValue.mTwitter.getAccessToken(), this);
			if(ConstantValue.isLoading == false)
				refreshUserClass.CustomcreateRequest();
		}
	}

	/**
	 * Fetches the tweet's media URL off the main thread, decodes it, and scales and center-crops
	 * it to the message image view's current size. Any failure is logged and returns null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
	{
		@Override
		protected Bitmap doInBackground(String... urls) 
		{
			System.out.println("URL : "+ urls[0]);
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try
			{
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
				mIcon11 = ThumbnailUtils.extractThumbnail(mIcon11, imgScndMessage.getWidth(), imgScndMessage.getHeight());
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			// On a null bitmap the image view is left unchanged.
			if(result != null)
			{
				StreamDrawable drawable = new StreamDrawable(result, 10, 0);
				imgScndMessage.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Empty like GetPostExecute, so a failed user refresh changes nothing on this screen.
	 */
	@Override
	public void ErrorPostExecute() {
		
	}
}
