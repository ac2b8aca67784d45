/*
 * Base class for tab screens. It caches the current Parse user and network availability, and
 * refreshes the network flag on every resume. It also prepares a BillingProcessor whose handler
 * only records when billing is ready, dismisses the progress HUD on pause, disables Back, and
 * offers a logout helper.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.SVProgressHUD;

public class TabBaseActivity extends Activity{

	ParseUser user;
	
	boolean isNetwork;
	BillingProcessor billingProcessor;
	BillingProcessor.IBillingHandler billingHandler;
	boolean readyToPurchase = false;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		user = ParseUser.getCurrentUser();
		isNetwork = ConnectionDetector.isNetAvaliable(getApplicationContext());
		
		billingHandler = new BillingProcessor.IBillingHandler() {

			@Override
			public void onProductPurchased(String productId,
					TransactionDetails details) {
				
			}

			@Override
			public void onPurchaseHistoryRestored() {
				
			}

			@Override
			public void onBillingError(int errorCode, Throwable error) {
				
			}

			@Override
			public void onBillingInitialized() {
				readyToPurchase = true;
			}
		};
		
		// The handler ignores purchases and errors, so subclasses learn only readiness, through
		// readyToPurchase.
		billingProcessor = new BillingProcessor(this,"YOUR_LICENSE_KEY", billingHandler);
	}

	public void onResume()
	{
		super.onResume();
		isNetwork = ConnectionDetector.isNetAvaliable(getApplicationContext());
	}
	
	public void onPause()
	{
		super.onPause();
		
		SVProgressHUD.dismiss(getApplicationContext());
	}
	
	public void LogOut()
	{
		// Sets MainActivity's static logout flag before the session ends.
		MainActivity.isLogout = true;
		
		// Removes the user id from this device's installation record and saves that change in the
		// background before logging out.
		ParseInstallation.getCurrentInstallation().remove(ConstantKey.kLBInstallationUserId);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		
		ParseUser.logOut();
		// Closes the tabs (this screen's parent), back to MainActivity: on newer Android versions
		// Activity.onBackPressed no longer finishes a tab's screen.
		getParent().finish();
	}
	
	// Back is disabled on tab screens
	public void onBackPressed()
	{
		
	}
	
	private void showToast(String message) {
		Toast.makeText(TabBaseActivity.this, message, Toast.LENGTH_LONG).show();
	}
}
