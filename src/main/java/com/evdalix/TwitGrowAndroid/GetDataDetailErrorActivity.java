/*
 * Shows the result screen for a follower request. The launching Intent's extras supply the
 * requested count, the used count and a message. The user's name and avatar come from the shared
 * profile in ConstantKey, and the handle and coin balance come from the current Parse user. Any
 * exception thrown during setup abandons the screen and restarts at MainActivity instead.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.parse.ParseUser;
import com.galvodex.constant.ConstantKey;

public class GetDataDetailErrorActivity extends Activity{
	
	TextView txtName;
	TextView txtUsername;
	TextView txtMessage;
	TextView txtProgress;
	TextView txtAvil_Coin;
	LinearLayout lvBack;
	
	ImageView imgProfile;
	
	AQuery aQuery;
	
	/**
	 * Both counts stay 0 when the Intent has no extras, and Bundle.getInt also gives 0 for a
	 * missing key.
	 */
	int nRequestedPermison;
	int nUsedPermison;
	
	String strMessage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.get_data_detail_error_layout);
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				nRequestedPermison = extras.getInt("nRequestedPermison");
				nUsedPermison = extras.getInt("nUsedPermison");
				strMessage = extras.getString("message");
			}
			
			TextView txtPromteTitle = (TextView) findViewById(R.id.txt_Promte_Title);
			txtPromteTitle.setText("Get Followers");
			
			aQuery = new AQuery(getApplicationContext());
			txtName = (TextView) findViewById(R.id.txt_GTData_Detail_Error_Name);
			txtUsername = (TextView) findViewById(R.id.txt_GTData_Detail_Error_UserName);
			txtMessage = (TextView) findViewById(R.id.txt_GTData_Detail_Error_Message);
			txtProgress = (TextView) findViewById(R.id.txt_GTData_Detail_Error_Progress);
	    	txtAvil_Coin = (TextView) findViewById(R.id.txt_Promte_AvilableCoins);
	    	lvBack =(LinearLayout)findViewById(R.id.layout_Promte_Back);
			
			imgProfile = (ImageView) findViewById(R.id.img_GTData_Detail_Error_Profile);
			txtMessage.setText(strMessage+" followers");
			
			// Requiring both counts to be positive avoids dividing by zero; otherwise the progress
			// text keeps its layout default. Example: used 25 of requested 200 gives 2500 / 200 =
			// 12, shown as "12%", and integer division drops any fraction.
			if(nUsedPermison > 0 && nRequestedPermison > 0 ){
				// Used share of the requested amount, as a percentage
				int n = (nUsedPermison * 100) / nRequestedPermison;
				txtProgress.setText(String.valueOf(n)+"%");
			}
			
			ImageOptions optionsImg = new ImageOptions();
			// Rounds the corners of the loaded profile image.
			optionsImg.round = 10;
			
			txtName.setText(ConstantKey.objProfile.getString(ConstantKey.kLBProfileTwitterName));
			txtUsername.setText("@"+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName));
			aQuery.id(imgProfile).image(ConstantKey.objProfile.getString(ConstantKey.kLBProfileTwitterProfileUrl),optionsImg);
			
			UpdateAvilableCoin();
			
			lvBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			// Profile or user data unavailable: return to the main screen
			Intent back = new Intent(getApplicationContext(),MainActivity.class);
			// Clearing the task leaves MainActivity as the only activity, so back cannot return to
			// this half-built screen.
			back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(back);	
			finish();
		}
		
	}

	/**
	 * Reads txtAvil_Coin, so it must run only after onCreate has bound the views.
	 */
	public void UpdateAvilableCoin(){
		String Avil_bal =String.valueOf(ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins) )+"  ";
		
		ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
		SpannableString strfinal = new SpannableString(Avil_bal);
		// The last of the two trailing spaces is drawn as the coin icon, and the first separates
		// number and icon. Example: 40 coins gives "40  ", length 4, so the span covers index 3 to
		// 4.
		strfinal.setSpan(is, Avil_bal.length()-1, Avil_bal.length(), 0);
		
		txtAvil_Coin.setText(strfinal);
	}
}
