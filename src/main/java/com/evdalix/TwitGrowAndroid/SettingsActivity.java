/*
 * Settings screen that shows the signed-in user's profile, app version and premium badge, and
 * offers rate, support, share and logout actions. onCreate binds the views, sends the four action
 * rows to onClick and appends the version; if any setup step throws, it restarts MainActivity in a
 * fresh task instead. onResume refreshes the profile from the shared ConstantKey.objProfile and
 * the current ParseUser. When online, it also downloads the share image into `file`, which the
 * share action later checks.
 */
package com.evdalix.TwitGrowAndroid;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.parse.ParseUser;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.RoundedImageView;
import com.galvodex.constant.TextTypeFace;

import java.io.File;

public class SettingsActivity extends TabBaseActivity implements View.OnClickListener {

	TextView txtVersion, txtName, txtUsername, txtRate, txtSupport, txtShare,
			txtLogout;
	AQuery query;
	RoundedImageView imgProfile;
	ImageView imgPremium;

	/**
	 * Set only by onResume when the network is available, so sharing does nothing until one
	 * download has returned a file; an offline resume keeps the earlier value.
	 */
	File file = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inner catch covers only missing package info, so a version lookup failure still
		// finishes setup; any other exception reaches the outer catch and leaves this screen.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.settings_layout);
			query = new AQuery(getApplicationContext());
			txtRate = (TextView) findViewById(R.id.txt_Setting_rate);
			txtSupport = (TextView) findViewById(R.id.txt_Setting_Support);
			txtShare = (TextView) findViewById(R.id.txt_Setting_Share);
			txtLogout = (TextView) findViewById(R.id.txt_Setting_Logout);
			txtVersion = (TextView) findViewById(R.id.txt_Setting_Version);
			txtName = (TextView) findViewById(R.id.txt_Setting_Name);
			txtUsername = (TextView) findViewById(R.id.txt_Setting_Username);
			imgProfile = (RoundedImageView) findViewById(R.id.img_Setting_Profile);
			imgPremium = (ImageView) findViewById(R.id.img_Setting_Premium);

			txtName.setTypeface(TextTypeFace.helvetica_bold(getApplicationContext()));
			txtUsername.setTypeface(TextTypeFace.helvetica_Regular(getApplicationContext()));

			txtRate.setOnClickListener(this);
			txtSupport.setOnClickListener(this);
			txtShare.setOnClickListener(this);
			txtLogout.setOnClickListener(this);

			try {
				PackageInfo pInfo = getApplicationContext()
						.getPackageManager().getPackageInfo(
								getApplicationContext().getPackageName(), 0);
				String version = pInfo.versionName;
				// append keeps the text the layout already gave the view and adds e.g. " Version
				// 2.0" after it.
				txtVersion.append(" Version " + version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			// Setup failed; restart from the main screen
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			// NEW_TASK with CLEAR_TASK empties the current task first, so MainActivity becomes the
			// only screen and back cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Runs on every return to the screen; name and image refresh only once objProfile is loaded,
	 * and the handle also needs a current ParseUser.
	 */
	public void onResume() {
		super.onResume();
		if (ConstantKey.objProfile != null) {
			txtName.setText(ConstantKey.objProfile
					.getString(ConstantKey.kLBProfileTwitterName));
			if (ParseUser.getCurrentUser() != null) {
				txtUsername.setText("@"
						+ ParseUser
								.getCurrentUser()
								.getString(ConstantKey.kLBUserTwitterUserName));
			}
			query.id(imgProfile).image(
					ConstantKey.objProfile
							.getString(ConstantKey.kLBProfileTwitterProfileUrl));
		}
		
		// The badge shows only for the exact, case-sensitive value "Premium"; INVISIBLE rather
		// than GONE keeps its space in the layout.
		if (ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium"))
		{
			imgPremium.setVisibility(View.VISIBLE);
		}
		else
		{
			imgPremium.setVisibility(View.INVISIBLE);
		}

		if (ConnectionDetector.isNetAvaliable(getApplicationContext()))
			file = ConstantValue.downloadFile(getApplicationContext(),
					ConstantKey.kAppIconLink, "share.png");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_Setting_rate:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ConstantKey.kLinkToRateApp));
			startActivity(intent);
			break;
		case R.id.txt_Setting_Support:
			PackageInfo packageInfo;
			// The body starts with blank lines so the user can type above the device details.
			String strMailText = "";
			try {
				packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);

				strMailText = "\n\n\n\nHere is my information:"
						+ "\nModel Number: " + android.os.Build.MODEL + "\n"
						+ getResources().getString(R.string.app_name)
						+ " Version: " + packageInfo.versionName
						+ "\nAndroid Version: " + android.os.Build.VERSION.RELEASE + "\nUsername: @"
						+ ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName);
			} catch (PackageManager.NameNotFoundException e) {
				// Same body as above, but with a fixed version text because the package info could
				// not be read.
				strMailText = "\n\n\n\nHere is my information:"
						+ "\nModel Number: " + android.os.Build.MODEL + "\n"
						+ getResources().getString(R.string.app_name)
						+ " Version: 1.3" 
						+ "\nAndroid Version: " + android.os.Build.VERSION.RELEASE + "\nUsername: @"
						+ ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName);
			}
			Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
			intent1.setType("plain/text");
			intent1.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {ConstantKey.kSupportEmail});
			intent1.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Support");
			intent1.putExtra(android.content.Intent.EXTRA_TEXT, strMailText);
			startActivity(Intent.createChooser(intent1, ""));
			break;
		case R.id.txt_Setting_Share:
            // The null check only confirms that a download happened; the image attached is read
            // from the fixed external-storage path built below, not from `file`.
            if (file != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                String Path = Environment.getExternalStorageDirectory()
                        + "/TwitBoost/share.png";
                Uri uri = Uri.fromFile(new File(Path));

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_TEXT, ConstantKey.kShareActivity);
                // The same text is also put under the "sms_body" key for messaging apps that read
                // that key instead of EXTRA_TEXT.
                shareIntent.putExtra("sms_body", ConstantKey.kShareActivity);
                startActivity(Intent.createChooser(shareIntent, "Share App!"));
            }
			break;
		case R.id.txt_Setting_Logout:
			LogOut();
			break;
		default:
			break;
		}
	}

}
