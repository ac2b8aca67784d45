/*
 * Runs the in-app coin store. It loads this app's products from the Parse "_Product" class, lists
 * the coin packs in a ListView sorted by coin count, and shows the product that matches the check
 * identifier in the list footer. Taps start a purchase through the BillingProcessor, but only
 * after its initialized callback has set readyToPurchase. A finished purchase is sent to a Parse
 * cloud function. The user fields it returns update the cached current user and the balance shown
 * at the top. Any exception during setup sends the user back to MainActivity as a fresh task.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvodex.adapter.StoreAdapter;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.constant.TextTypeFace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class StoreActivity extends Activity {

	LinearLayout lvBack;
	ListView lvPurchase;
	TextView txtFooterValue, txtHeaderOffer, txtFooterText, txtFooterSubTxt,
			txtAvilCoin, txtFooterSale;
	/**
	 * Coin packs that back the list. Because of the header row, list position p maps to index p -
	 * 1. It is filled only in the query callback, so it stays null until the query succeeds.
	 */
	ArrayList<ParseObject> arrInApp;
	/**
	 * The check product shown in the footer. It stays null if no returned row carries the check
	 * identifier.
	 */
	ParseObject objFooter;

	/**
	 * Set to true only from onBillingInitialized. Every purchase path checks it first, so taps
	 * made before billing is ready do nothing.
	 */
	private boolean readyToPurchase = false;
	private BillingProcessor billingProcessor;
	
	public void onCreate(Bundle savedInstanceState) {
		
		try 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.store_layout);
			// The HUD stays up until BindArray, the query error branch, the back button or onPause
			// dismisses it. An empty query result therefore leaves it showing.
			SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
			
			BillingProcessor.IBillingHandler handlr = new BillingProcessor.IBillingHandler() {

				@Override
				public void onProductPurchased(String productId,
						TransactionDetails details) {
					Log.e("INApp : ", "onProductPurchased : " + productId);

					// The raw purchase data and signature are passed on so that the cloud function
					// receives them along with the product id.
					UpdatePurchaseCoin(productId, details.purchaseInfo.responseData,
							details.purchaseInfo.signature);
				}

				@Override
				public void onPurchaseHistoryRestored() {
				}

				@Override
				public void onBillingError(int errorCode, Throwable error) {
					Log.e("INApp : ", "onBillingError : ");
				}

				@Override
				public void onBillingInitialized() {
					readyToPurchase = true;
					Log.e("INApp : ", "onBillingInitialized : ");
				}
			};

			// Billing results, including readiness, arrive later through handlr.
			billingProcessor = new BillingProcessor(this,"YOUR_LICENSE_KEY", handlr);
			
			lvPurchase = (ListView) findViewById(R.id.lv_Store_list);
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View headerView = layoutInflater.inflate(R.layout.lv_store_header,null);
			// The header and footer are added here, before BindArray sets the adapter, so every
			// item position is shifted by one.
			lvPurchase.addHeaderView(headerView);
	
			View footerView = layoutInflater.inflate(R.layout.lv_store_footer, null);
			lvPurchase.addFooterView(footerView);
			
			
			((TextView) findViewById(R.id.txt_Promte_Title)).setText("Store");
			txtFooterText = (TextView) findViewById(R.id.txt_store_footer_title);
			txtFooterSubTxt = (TextView) findViewById(R.id.txt_store_footer_subtitle);
			txtFooterValue = (TextView) findViewById(R.id.txt_store_footer_Value);
			txtHeaderOffer = (TextView) findViewById(R.id.txt_Store_Header_Offer);
			txtFooterSale = (TextView) findViewById(R.id.txt_store_footer_Sale);
			lvBack = (LinearLayout) findViewById(R.id.layout_Promte_Back);
			txtAvilCoin = (TextView) findViewById(R.id.txt_Promte_AvilableCoins);
	
			txtHeaderOffer.setTypeface(TextTypeFace.helvetica_bold(getApplicationContext()));
			// Swaps the literal word "value" in the subtitle for the premium limit read from the
			// app type object.
			txtFooterSubTxt.setText(txtFooterSubTxt.getText().toString().replace("value", String.valueOf(ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterPremiumLimit))));
			
			txtHeaderOffer.setText(ConstantKey.objAppType.getString(ConstantKey.kLBAppTypeMasterStoreText));
			// Hides the offer banner when the configured store text is empty.
			if (txtHeaderOffer.getText().length() <= 0)
				txtHeaderOffer.setVisibility(View.GONE);
	
			ParseQuery<ParseObject> parseQuery =new ParseQuery<ParseObject>("_Product");
			// Limits the query to products whose app identifier equals this package name.
			parseQuery.whereEqualTo(ConstantKey.kLBProductAppIdentifier,getPackageName());
			parseQuery.findInBackground(new FindCallback<ParseObject>() {
	
				@Override
				public void done(List<ParseObject> arrResult, ParseException e) {
					if (e == null) 
					{
						arrInApp = new ArrayList<ParseObject>();
						
						if(arrResult != null && arrResult.size() > 0)
						{
							// The check product is shown in the footer, all others in the list
							for (int i = 0; i < arrResult.size(); i++) 
							{
								if(!arrResult.get(i).getString(ConstantKey.kLBProductProductIdentifier).equals(ConstantKey.kLBProductCheckIdentifier))
									arrInApp.add(arrResult.get(i));
								else
									objFooter = arrResult.get(i);
							}	
							// Runs only when at least one row came back, so an empty result leaves
							// the list without an adapter.
							BindArray();
						}
					} 
					else
					{
						SVProgressHUD.dismiss(getApplicationContext()); 
						ConstantValue.ShowErrorDialog(StoreActivity.this,"","An error occurred");
					}
				}
	
			});
	
			// Shows the cached balance at once, without waiting for the product query.
			UpdateAvilableCoin();
	
			lvBack.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					SVProgressHUD.dismiss(getApplicationContext());
					onBackPressed();
				}
			});
	
			lvPurchase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Row 0 is the header, the last row is the footer
					if (position != 0) 
					{
						// getCount includes the header and footer, so the last position is the
						// footer row. Tapping it reuses the footer title's click handler.
						if (position == lvPurchase.getCount() - 1)
							txtFooterText.callOnClick();
						else 
						{
							if (readyToPurchase) 
							{
								//If product already buyed
								
								if(!arrInApp.get(position - 1).getString(ConstantKey.kLBProductProductIdentifier).equals(ConstantKey.kLBProductCheckIdentifier))
									billingProcessor.consumePurchase(arrInApp.get(position - 1).getString(ConstantKey.kLBProductProductIdentifier));
								
								//Purchasing code here
								billingProcessor.purchase(StoreActivity.this,arrInApp.get(position - 1).getString(ConstantKey.kLBProductProductIdentifier));
							}
						}
					}
				}
			});
	
			txtFooterText.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (readyToPurchase) 
					{
						//Purchasing code here
						billingProcessor.purchase(StoreActivity.this,objFooter.getString(ConstantKey.kLBProductProductIdentifier));
					}
				}
			});
			
			txtFooterValue.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The price view hands off to the title's handler, so both start the same
					// purchase.
					txtFooterText.callOnClick();
				}
			});
		} 
		catch (Exception e) 
		{
			// On any setup failure, the task is cleared and the app restarts at MainActivity.
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	public void onPause()
	{
		super.onPause();
		SVProgressHUD.dismiss(getApplicationContext());
	}
		
	private void BindArray() 
	{
		if(arrInApp == null)
			arrInApp = new ArrayList<ParseObject>();
		
		// Sorts before the adapter is built, so list rows appear in ascending coin order.
		arrInApp = sortArray(arrInApp);
		StoreAdapter adapter = new StoreAdapter(getApplicationContext(),arrInApp, getLayoutInflater(),billingProcessor);
		lvPurchase.setAdapter(adapter);
		
		txtFooterText.setText(objFooter.getString(ConstantKey.kLBProductTitle));
		
		try 
		{
			if(objFooter.has(ConstantKey.kLBProductExtraText))
			{
				txtFooterSale.setVisibility(View.VISIBLE);
				
				// The check ignores case. An extra text such as "Big SALE" gets the red badge, and
				// anything else, such as "Best value", gets the green one.
				if(objFooter.getString(ConstantKey.kLBProductExtraText).toLowerCase().contains("sale"))
					txtFooterSale.setBackgroundResource(R.drawable.offer_alert_red);
				else
					txtFooterSale.setBackgroundResource(R.drawable.offer_alert_green);
				
				txtFooterSale.setText(objFooter.getString(ConstantKey.kLBProductExtraText));
			}
			else
				txtFooterSale.setVisibility(View.GONE);
		} 
		catch (Exception e) 
		{
			// Any exception while reading the extra text hides the badge.
			txtFooterSale.setVisibility(View.GONE);
		}
				
		try 
		{
			// If the lookup throws, or returns nothing so that reading priceText throws, the catch
			// leaves the price blank.
			SkuDetails skuDetails = this.billingProcessor.getPurchaseListingDetails(objFooter.getString(ConstantKey.kLBProductProductIdentifier));
			txtFooterValue.setText(skuDetails.priceText);	
		} 
		catch (Exception e) 
		{
			txtFooterValue.setText("");	
		}
		
		// The HUD is dismissed only once the list and footer are bound.
		SVProgressHUD.dismiss(getApplicationContext()); 
	}

	/**
	 * Sorts the list in place by coin count, ascending, and returns the same list. For example,
	 * packs of 500, 100 and 1000 coins become 100, 500, 1000. Equal counts compare as 0, and
	 * Collections.sort is stable, so those packs keep their query order.
	 */
	public static ArrayList<ParseObject> sortArray(ArrayList<ParseObject> array) 
	{

		Collections.sort(array, new Comparator<ParseObject>() {
			@Override
			public int compare(ParseObject lhs, ParseObject rhs) {

				int lid = lhs.getInt(ConstantKey.kLBProductCoins);
				int rid = rhs.getInt(ConstantKey.kLBProductCoins);
				int returnVal = 0;

				if (lid < rid) {
					returnVal = -1;
				} else if (lid > rid) {
					returnVal = 1;
				} else if (lid == rid) {
					returnVal = 0;
				}

				return returnVal;
			}
		});

		return array;
	}

	private void UpdatePurchaseCoin(String strPurchaseId,
			String responseData, String signature) 
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// These keys and values are sent exactly as written, and the cloud function reads them by
		// these names.
		params.put("type", "purchse");
		params.put("user_id",ParseUser.getCurrentUser().getObjectId());
		params.put("bundleIdentifier", getPackageName());
		params.put("productidentifier", strPurchaseId);
		params.put("purchaseData", responseData);
		params.put("signature", signature);
		
		System.out.println(params.toString()+ "\n" + signature);
		
		// The callback receives the updated user. Its fields are copied into the cached current
		// user instead of triggering a refetch. On error, nothing is shown.
		ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionUpdateUserCoins, params,new FunctionCallback<ParseUser>() {

					@Override
					public void done(ParseUser user, ParseException e) 
					{
						if (e == null) 
						{
							// Coin packs update the coin balances. The check product updates the
							// feature type instead.
							if(!ConstantKey.kLBProductCheckIdentifier.equals(strPurchaseId))
							{
								int nCoins = 0;
								ParseObject objPurchased = null;
								
								// Finds the bought pack so the dialog can report its coin count.
								// If it is not found, objPurchased stays null, getInt throws, and
								// the catch refetches the user and then redraws the balance.
								for(int i =0;i < arrInApp.size();i++)
								{
									if(arrInApp.get(i).getString(ConstantKey.kLBProductProductIdentifier).equals(strPurchaseId))
									{
										objPurchased = arrInApp.get(i);
										break;
									}
								}
								
								try 
								{
									nCoins = objPurchased.getInt(ConstantKey.kLBProductCoins);
									
									ParseUser.getCurrentUser().put(ConstantKey.kLBUserTwitterAvailableCoins,user.getInt(ConstantKey.kLBUserTwitterAvailableCoins));
									ParseUser.getCurrentUser().put(ConstantKey.kLBUserTwitterTotalCoins,user.getInt(ConstantKey.kLBUserTwitterTotalCoins));
									
									UpdateAvilableCoin();
								} 
								catch (Exception e2) 
								{
									ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {

										@Override
										public void done(ParseUser user,ParseException e) 
										{
											UpdateAvilableCoin();
										}
									});
								}
								
								// nCoins stays 0 when the lookup failed, so the dialog then reads
								// "You got 0 Coins".
								ConstantValue.ShowErrorDialog(StoreActivity.this,getResources().getString(R.string.app_name),"You got " + String.valueOf(nCoins) + " Coins");
							}
							else
							{
								try 
								{
									// If copying the feature type fails, the user is refetched in
									// the background and nothing else happens.
									ParseUser.getCurrentUser().put(ConstantKey.kLBUserFeatureType,user.getString(ConstantKey.kLBUserFeatureType));
								} 
								catch (Exception e2) 
								{
									ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {

										@Override
										public void done(ParseUser arg0,ParseException e) 
										{
											
										}
									});
								}
								
										
								ConstantValue.ShowErrorDialog(StoreActivity.this,getResources().getString(R.string.app_name),"Successfully purchased");
							}
						}
					}
				});
	}

	public void UpdateAvilableCoin() 
	{
		// The two trailing spaces separate the number from the icon, and the image replaces the
		// second one. For example, 120 becomes "120  " with the span covering index 4 to 5.
		String Avil_bal = String.valueOf(ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins))+ "  ";
		ImageSpan coinSpan = new ImageSpan(getApplicationContext(),R.drawable.coin);

		// The last space is replaced by the coin image
		SpannableString strfinal = new SpannableString(Avil_bal);
		strfinal.setSpan(coinSpan, Avil_bal.length() - 1, Avil_bal.length(), 0);

		txtAvilCoin.setText(strfinal);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the billing processor. Results it does not claim go to the
		// default handler, and all other result codes are ignored.
		if (resultCode == RESULT_OK) 
		{
			if (billingProcessor != null) 
			{
				if (!billingProcessor.handleActivityResult(requestCode,resultCode, data))
					super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		// Releases the billing connection before the activity is destroyed.
		if (billingProcessor != null)
			billingProcessor.release();

		super.onDestroy();
	}
	
}
