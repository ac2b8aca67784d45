/*
 * Lists apps that reward coins for installing them, showing each app's icon, title, description
 * and coin offer, plus a download button whose label reflects whether the app is installed.
 * Tapping the button opens the app's link. Before that, it records a claim object on the server
 * unless the shared static list ConstantKey.arrFreeGiftUserAppList already holds one for that app
 * id. That list is read and appended here, so its contents decide whether a tap creates a new
 * claim.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evdalix.TwitGrowAndroid.R;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.photoloader.android.ImageLoader;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;

public class FreecoinsAdapter  extends BaseAdapter{
	
	private LayoutInflater mLayInflater;
	private ArrayList<ParseObject> alist;
	ImageLoader loader;
	Context context;
	AQuery aQuery;
	public FreecoinsAdapter(Context ctx, ArrayList<ParseObject> arrApps, LayoutInflater inflater) {
		context =ctx ;
		alist = arrApps;
		mLayInflater = inflater;
		loader = new ImageLoader(ctx);
		aQuery = new AQuery(ctx);
	}
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public ParseObject getItem(int position) {
		return alist.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if ( v== null){
			holder = new ViewHolder();
			v = mLayInflater.inflate(R.layout.lv_free_coins_item, null);
			holder.imgAppIcon  = (ImageView) v.findViewById(R.id.img_LV_Free_Coin_App_icon);
			holder.txtDownload = (TextView) v.findViewById(R.id.txt_LV_Free_Coin_Install);
			holder.txtAlert= (TextView) v.findViewById(R.id.txt_LV_Free_Coin_Alert);
			holder.txtAppName = (TextView) v.findViewById(R.id.txt_LV_Free_Coin_App_title);
			holder.txtAppDetail =(TextView) v.findViewById(R.id.txt_LV_Free_Coin_App_Detail);
			v.setTag(holder);
		}else
		holder = (ViewHolder) v.getTag();
		AQuery aq = aQuery.recycle(v);
		final ParseObject obj = getItem(position);
		// The coin value is concatenated as whatever object kLBFreeCoins holds; for example, 25
		// gives "Install and Run to get 25 Coins for FREE!".
		holder.txtAlert.setText("Install and Run to get "+obj.get(ConstantKey.kLBFreeCoins)+" Coins for FREE!");
		holder.txtAppName.setText(obj.getString(ConstantKey.kLBAppTitle));
		holder.txtAppDetail.setText(obj.getString(ConstantKey.kLBAppDescription));
		// Loads the icon with memory and file caching on, no target width, no fallback image and
		// an aspect ratio of 1.0.
		aq.id(holder.imgAppIcon).image(obj.getString(ConstantKey.kLBAppIconURL), true, true, 0, 0, null, 0, 1.0f);
		// Install status is checked through ConstantValue.appInstalledOrNot with the app's URL
		// schema value on every bind, so the label updates whenever the list redraws.
		if(ConstantValue.appInstalledOrNot(context, obj.getString(ConstantKey.kLBAppUrlSchema))){
			holder.txtDownload.setText("Downloaded");
			holder.txtDownload.setAlpha(0.5f);
		}else{
			holder.txtDownload.setText("Download FREE");
			holder.txtDownload.setAlpha(1.0f);
		}
		// A new listener is set on every bind, so a recycled button always acts on this row's obj.
		holder.txtDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String strAppLink = obj.getString(ConstantKey.kLBAppLink);
				boolean isAllreadyRequested =false;
				// Linear scan for a claim with the same app id; a match means a claim was already
				// recorded.
				for (int i = 0; i < ConstantKey.arrFreeGiftUserAppList.size(); i++) {
					ParseObject objApp = ConstantKey.arrFreeGiftUserAppList.get(i);
					// objApp's app id must be non-null here, since equals is called on it.
					if(objApp.getString(ConstantKey.kLBAppId).equals(obj.getString(ConstantKey.kLBAppId)))
					{
						isAllreadyRequested = true;
						break;
					}
				}
				if(isAllreadyRequested){
					Intent intent = new Intent(Intent.ACTION_VIEW);
		            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
		            // application context rather than from an activity.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.setData(Uri.parse(strAppLink));
		 
		            context.getApplicationContext().startActivity(intent);
				}else{
					// The claim copies the app id, coin amount and URL schema, links to the
					// current user and starts with kLBAppIsEarnCoins set to false.
					final ParseObject objApp = new ParseObject(ConstantKey.kLBFreeGiftUserClassKey);
					objApp.put(ConstantKey.kLBAppId, obj.getString(ConstantKey.kLBAppId));
					objApp.put(ConstantKey.kLBFreeCoins, obj.getInt(ConstantKey.kLBFreeCoins));
					objApp.put(ConstantKey.kLBAppUserId, ParseUser.getCurrentUser());
					objApp.put(ConstantKey.kLBAppIsEarnCoins, false);
					objApp.put(ConstantKey.kLBAppUrlSchema, obj.getString(ConstantKey.kLBAppUrlSchema));
					// Read and write access are granted only to the current user.
					ParseACL parseACL = new ParseACL();
					parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
					parseACL.setReadAccess(ParseUser.getCurrentUser(), true);
					objApp.setACL(parseACL);
					objApp.saveInBackground(new SaveCallback() {
						
						@Override
						public void done(ParseException e) {
							// On a save error the message is shown in a toast and the link is not
							// opened, so the next tap tries the save again.
							if (e != null) {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
								return;
							}
							// Adding the saved claim to the shared list makes later taps on this
							// app skip straight to opening the link.
							ConstantKey.arrFreeGiftUserAppList.add(objApp);
							System.out.println(strAppLink);
							Intent intent = new Intent(Intent.ACTION_VIEW);
				            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            intent.setData(Uri.parse(strAppLink));
				 
				            context.getApplicationContext().startActivity(intent);
						}
					});
				}
			}
		});
		return v;
	}
	
	private class ViewHolder {
		protected TextView txtAlert;
		protected TextView txtDownload ;
		protected TextView txtAppDetail;
		protected TextView txtAppName;
		protected ImageView imgAppIcon;
		
	}
}
