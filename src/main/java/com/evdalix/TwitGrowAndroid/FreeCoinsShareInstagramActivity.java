/*
 * Lets the user earn coins at most once a day by sharing a promotional image to Instagram. Setup
 * shows the reward and the current balance, and when online it loads the image into the view and
 * asks ConstantValue.downloadFile for a local copy. A tap on the share area stores a time one day
 * ahead in the "FreeCoin_Dates" preferences, then sends the user, profile, caption and coin amount
 * to a Parse cloud function. On success it opens Instagram's send screen with the image and
 * caption; on failure it removes the stored time. On every resume, SetButton reads that time to
 * dim or enable the share area.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FreeCoinsShareInstagramActivity extends Activity{
	ImageView imgInstaShare;
	RelativeLayout  lvShare;
	LinearLayout lvBack;
	TextView txtAvil_Coin;
	AQuery aQuery;
	Calendar calendar;
	File   file=null;
	SharedPreferences preferences;
	/**
	 * Both writes the stored unlock time and parses it back in SetButton, so both sides depend on
	 * this exact pattern, which keeps seconds.
	 */
	SimpleDateFormat df= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception during setup opens MainActivity in a cleared task and closes this screen.
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_insta_layout);
		((TextView)findViewById(R.id.txt_Promte_Title)).setText("Free Coins");
		((TextView)findViewById(R.id.txt_free_coin_share_coins)).setText(ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhoto)+" FREE");
		// The key kRecentDateInstagram in this preference file is the only record of when sharing
		// unlocks again.
		preferences=getApplicationContext().getSharedPreferences("FreeCoin_Dates", Context.MODE_PRIVATE);
		aQuery = new AQuery(getApplicationContext());
		imgInstaShare=(ImageView) findViewById(R.id.img_free_coin_share_insta);
		lvShare=(RelativeLayout) findViewById(R.id.layout_free_coin_share_insta);
		txtAvil_Coin=(TextView) findViewById(R.id.txt_Promte_AvilableCoins);
		lvBack=(LinearLayout)findViewById(R.id.layout_Promte_Back);
		
		if (ConnectionDetector.isNetAvaliable(getApplicationContext()))
		{
			aQuery.id(imgInstaShare).image(ConstantKey.kInviteFriendImage);
			// When offline, file stays null, and the share click then does nothing and shows no
			// dialog, because the null check below has no else branch.
			file=ConstantValue.downloadFile(getApplicationContext(),ConstantKey.kInviteFriendImage,  "shareInsta.png");
		}
		lvBack.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtAvil_Coin.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getApplicationContext(),StoreActivity.class);
				startActivity(intent);
			}
		});
		
		lvShare.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
			if (file!=null)
			 {
				if (ConnectionDetector.isNetAvaliable(getApplicationContext()))
               {
			
					if (ConstantValue.appInstalledOrNot(getApplicationContext(), "com.instagram.android"))
					{
					
						// sharing is allowed again one day from now
						calendar=Calendar.getInstance();
						calendar.add(Calendar.DATE, 1);
					
						 
						// A tap at 14:05:30 stores 14:05:30 on the next calendar day.
						String dateoneDayIsthere=df.format(calendar.getTime());
					
						Editor editor=preferences.edit();
						editor.putString(ConstantKey.kRecentDateInstagram, dateoneDayIsthere);
						// The time is saved before the cloud call finishes, and the error branch
						// in done deletes it so that a failed call does not lock sharing for a
						// day.
						editor.commit();
					
						HashMap<String, Object> param=new HashMap<String, Object>();
                        param.put(ConstantKey.kLBSharePhotoEarnCoinsUserId, ParseUser.getCurrentUser().getObjectId());
                        param.put(ConstantKey.kLBSharePhotoEarnCoinsTwitterUserId, ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId));
                        param.put(ConstantKey.kLBSharePhotoEarnCoinsCompareCaption, ConstantKey.kCaptionText);
                        param.put(ConstantKey.kLBSharePhotoEarnCoinsProfileId, ConstantKey.objProfile.getObjectId());
                        param.put(ConstantKey.kLBSharePhotoEarnCoinsShareType, "Instagram");
                        param.put(ConstantKey.kLBSharePhotoEarnCoinsCoinsEarned,ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhoto));
						
					
                        ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionSaveSharePhotoDetails, param, new FunctionCallback<ParseObject>() {
                          
							@Override
							public void done(ParseObject result, ParseException e)
							{
								// Removing the key makes CompareDate see a null date on the next
								// resume, which re-enables the share area.
								if (e != null) {
									preferences.edit().remove(ConstantKey.kRecentDateInstagram).commit();
									ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this, "Instagram share", e.getMessage());
									return;
								}
								Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("image/*");
								String filename = "shareInsta.png";
								// The attachment is found through this fixed external-storage
								// path, not through the file field. It therefore relies on the
								// download having used this folder and name.
								String path = Environment
										.getExternalStorageDirectory()
										+ "/TwitBoost/"
										+ filename;
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
								shareIntent.putExtra(Intent.EXTRA_TEXT, ConstantKey.kCaptionText);
								
								PackageManager pm = getPackageManager();
								List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
								// Only the first matching activity whose package starts with the
								// Instagram name is launched. If none resolves, nothing opens,
								// although the coins were already recorded.
								for (final ResolveInfo app : activityList)
								{
									if (app.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) 
									{
										shareIntent.setPackage(app.activityInfo.packageName);
										startActivity(shareIntent);
										break;
									}
								}
								
							
							}
						});
					}
				
				else
				{
				
					ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this,"Instagram share", "You do not have Instagram app installed on your device, please install and try again.");
				}
			}
			else
             {
            	 ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this, "Network Error", "Please check internet connection");
             }

		}}
		});
		// Runs only if every earlier setup step succeeded; otherwise the catch block takes over.
		UpdateAvilableCoin();
	}
	catch (Exception e) {
		Intent intent=new Intent(getApplicationContext(),MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	}
	@Override
	public void onResume()
	{
		super.onResume();
		SetButton();
	}
	/**
	 * With no stored time, parsing the default fails, dtInsta stays null and the share area is
	 * enabled. Once a time is stored, the area stays dimmed until the current time reaches it.
	 */
	public void SetButton()
    {
		calendar=Calendar.getInstance();
		
		String strinstadate= preferences.getString(ConstantKey.kRecentDateInstagram, "");
		
		// Formatting and re-parsing the current time drops milliseconds, so the comparison works
		// in whole seconds, like the stored value.
		String strcurrent=df.format(calendar.getTime());
		
		Date dtcurrent = null;
		Date dtInsta=null;
		try {
			 dtInsta = df.parse(strinstadate);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		try {
			 dtcurrent=df.parse(strcurrent);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		
		if (!CompareDate(dtInsta,dtcurrent))
		{
				// A non-clickable layout at half opacity signals that the daily share is used up.
				lvShare.setAlpha(0.50f);
				lvShare.setClickable(false);
		}
		else
		{
				lvShare.setAlpha(1.0f);
				lvShare.setClickable(true);
		}
        
    }
    /**
     * Returns true, meaning sharing is allowed, when either date is null or when the current time
     * equals or is after the stored unlock time. For example, a stored time of 14:05:30 on the
     * next day returns false until that exact second.
     */
    private boolean CompareDate(Date scnd,Date current)
    {
    	if (current==null || scnd==null )
    	{
    		return true;
    	}
    	if (current.after(scnd)||scnd.equals(current))
		{
			return true;
		}
		return false;
    }
	/**
	 * The balance gets two trailing spaces, and the last one is covered by the coin image. For 25,
	 * the text "25  " has length 4, so the span covers index 3 only.
	 */
	private void UpdateAvilableCoin()
	{
		String Avil_bal = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins)+"  ";
		ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
		SpannableString strfinal=new SpannableString(Avil_bal);
		strfinal.setSpan(is, Avil_bal.length()-1, Avil_bal.length(), 0);
		
		
		txtAvil_Coin.setText(strfinal);
	}
}
