/*
 * Lists saved accounts as rows showing the name, the @screen name and a rounded profile image. Row
 * views are reused through a holder kept in each view's tag. The shared AQuery is re-pointed at
 * each row so that its image request targets that row's view.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.evdalix.TwitGrowAndroid.R;
import com.photoloader.android.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends ArrayAdapter<AccountObject>{
	private LayoutInflater mLayInflater;
	private ArrayList<AccountObject> alist;
	private Context context;
	ImageLoader imageLoader;
	AQuery aQuery;
	ImageOptions options;
	
	/**
	 * The list must really be an ArrayList, or the cast throws ClassCastException. The same list
	 * backs both the superclass and alist, so changes to it show up here.
	 */
	public AccountAdapter(Context ctx, List<AccountObject> arrAccount, LayoutInflater inflater) {
		super(ctx, R.layout.lv_account_item, arrAccount);
		context = ctx;
		alist = (ArrayList<AccountObject>) arrAccount;
		mLayInflater = inflater;
		imageLoader= new ImageLoader(ctx);
		aQuery = new AQuery(ctx);
		options = new ImageOptions();
		// Corner rounding applied to each profile image loaded with these options.
		options.round = 10;
	}
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public AccountObject getItem(int position) {
		return alist.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list order changes.
		return position;
	}	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated view looks up its child views; recycled rows reuse the holder
		// from the tag.
		if ( v== null){
			holder = new ViewHolder();
			v = mLayInflater.inflate(R.layout.lv_account_item, null);
			holder.txtName = (TextView) v.findViewById(R.id.txtFollowListName);
			holder.img = (ImageView) v.findViewById(R.id.imgFollowListProfile);
			holder.txtUsername = (TextView) v.findViewById(R.id.txtFollowListUsername);
			v.setTag(holder);
		}else
		holder = (ViewHolder) v.getTag();
		// Binds AQuery to this row view so the image call below resolves inside it.
		AQuery query = aQuery.recycle(v);
		holder.txtName.setText(alist.get(position).getName());
		// A screen name of "bob" shows as "@bob".
		holder.txtUsername.setText("@"+alist.get(position).getScreenName());
		query.id(holder.img).image(alist.get(position).getImage(),options);
		return v;
	}
	
	private static class ViewHolder {
		protected TextView txtName;
		protected TextView txtUsername;
		protected ImageView img;
	}
}
