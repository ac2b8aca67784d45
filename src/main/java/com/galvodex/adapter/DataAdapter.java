/*
 * Renders a list of status JSON objects as rows showing the author, date, text, retweet and
 * favorite counts, and an optional attached image. For each row, the retweeted flag decides which
 * user is shown, and the retweeted and favorited flags decide which icons appear. Profile images
 * load through the re-bound AQuery, while attached images load through the rounded image loader.
 * ChangeArray swaps in a new list and triggers a redraw.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.evdalix.TwitGrowAndroid.R;
import com.photoloader.android.RoundedImageLoader;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAdapter extends BaseAdapter {

	private LayoutInflater mLayInflater;
	private ArrayList<JSONObject> alist;
	RoundedImageLoader loader;
	AQuery aQuery;
	Context context;
	ImageOptions options ;
	
	public DataAdapter(Context ctx, ArrayList<JSONObject> arrTweets, LayoutInflater inflater) {
		context =ctx ;
		alist = arrTweets;
		mLayInflater = inflater;
		loader= new RoundedImageLoader(ctx);
		aQuery = new AQuery(ctx);
		options = new ImageOptions();
		// Uses smaller corner rounding than the account lists.
		options.round =5;
	}
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public JSONObject getItem(int position) {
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
		// A new view is inflated and its ten child views are looked up once; recycled views read
		// the holder back from the tag.
		if ( v== null){
			holder = new ViewHolder();
			v = mLayInflater.inflate(R.layout.lv_get_data_item, null);
			holder.txtName = (TextView) v.findViewById(R.id.txt_LvGTData_Name);
			holder.txtUsername = (TextView) v.findViewById(R.id.txt_LvGTData_UserName);
			holder.txtDate = (TextView) v.findViewById(R.id.txt_LvGTData_Date);
			holder.txtMessage = (TextView) v.findViewById(R.id.txt_LvGTData_Message);
			holder.txtRetweet = (TextView) v.findViewById(R.id.txt_LvGTData_ReTweet);
			holder.txtFav = (TextView) v.findViewById(R.id.txt_LvGTData_Favorites);
			holder.imgPfrofile = (ImageView) v.findViewById(R.id.img_LvGTData_Profile);
			holder.imgMessage = (ImageView) v.findViewById(R.id.img_LvGTData_Msg);
			holder.imgFav = (ImageView) v.findViewById(R.id.img_LvGTData_Favorites);
			holder.imgRtwt = (ImageView) v.findViewById(R.id.img_LvGTData_ReTweet);
			v.setTag(holder);
		}else
		holder = (ViewHolder) v.getTag();
		AQuery aq = aQuery.recycle(v);
		// Every lookup below throws JSONException if a key is missing or has the wrong type. The
		// catch prints the error and skips the remaining fields, so a recycled row can keep values
		// from the row it showed before.
		JSONObject obj = getItem(position);
		try {
			// Converts the created_at string to a MM/dd/yyyy date.
			holder.txtDate.setText(ConstantValue.dateconvert("MM/dd/yyyy", obj.getString("created_at")));
			holder.txtRetweet.setText(obj.getString("retweet_count"));
			holder.txtMessage.setText(obj.getString("text"));
			Drawable img ;
			// When retweeted is true, the author fields come from retweeted_status.user, so that
			// nested object must be present; otherwise they come from the top-level user.
			if(obj.getBoolean("retweeted")){
				img= context.getResources().getDrawable( R.drawable.retweet_icon);
				holder.imgRtwt.setImageDrawable(img);
				holder.txtName.setText(obj.getJSONObject("retweeted_status").getJSONObject("user").getString("name"));
				holder.txtUsername.setText("@"+obj.getJSONObject("retweeted_status").getJSONObject("user").getString("screen_name"));
				aq.id(holder.imgPfrofile).image(obj.getJSONObject("retweeted_status").getJSONObject("user").getString("profile_image_url"),options);
			}else{
				img= context.getResources().getDrawable( R.drawable.retweet_icon_cell_gray);
				holder.imgRtwt.setImageDrawable(img);
				holder.txtName.setText(obj.getJSONObject("user").getString("name"));
				holder.txtUsername.setText("@"+obj.getJSONObject("user").getString("screen_name"));
				aq.id(holder.imgPfrofile).image(obj.getJSONObject("user").getString("profile_image_url"),options);
			}
			holder.txtFav.setText(obj.getString("favorite_count"));
			if(obj.getBoolean("favorited")){
				img= context.getResources().getDrawable( R.drawable.fav_icon);
				holder.imgFav.setImageDrawable(img);
			}else{
				img= context.getResources().getDrawable( R.drawable.fav_icon_cell_gray);
				holder.imgFav.setImageDrawable(img);
			}
			// Only the first element of entities.media is displayed.
			if(obj.getJSONObject("entities").has("media")){
				// Clears any image left from a recycled row before the new one loads.
				holder.imgMessage.setImageDrawable(null);
				holder.imgMessage.setVisibility(View.VISIBLE);

				JSONArray arrMedia = obj.getJSONObject("entities").getJSONArray("media");
				loader.DisplayImage(arrMedia.getJSONObject(0).getString("media_url"), holder.imgMessage);
			}else{
				// Uses GONE rather than INVISIBLE, so rows without media reserve no space for the
				// image.
				holder.imgMessage.setVisibility(View.GONE);

			}
			
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return v;
	}

	/**
	 * Replaces the list reference and asks the list view to redraw with it.
	 */
	public void ChangeArray(ArrayList<JSONObject> arr){
		alist =arr;
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		protected TextView txtName;
		protected TextView txtUsername;
		protected TextView txtDate;
		protected TextView txtMessage;
		protected TextView txtRetweet;
		protected TextView txtFav;
		protected ImageView imgPfrofile;
		protected ImageView imgMessage;
		protected ImageView imgFav;
		protected ImageView imgRtwt;

	}
}
