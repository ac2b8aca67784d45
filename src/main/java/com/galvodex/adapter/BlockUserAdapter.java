/*
 * Shows blocked users in the same row layout and view ids as the account list, filling in the
 * name, the @username and a rounded profile image. Row views are recycled through a holder stored
 * in the tag. The shared AQuery is re-bound to each row before its image loads.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.evdalix.TwitGrowAndroid.R;
import com.photoloader.android.ImageLoader;

import java.util.ArrayList;

public class BlockUserAdapter extends BaseAdapter {

	private LayoutInflater mLayInflater;
	private ArrayList<BlockUserObject> alist;
	ImageLoader imageLoader;
	AQuery aQuery;
	ImageOptions options;
	
	/**
	 * Keeps the caller's list rather than a copy, so the caller must call notifyDataSetChanged
	 * after changing it.
	 */
	public BlockUserAdapter(Context ctx, ArrayList<BlockUserObject> arrUsers, LayoutInflater inflater) {
		alist = arrUsers;
		mLayInflater = inflater;
		imageLoader= new ImageLoader(ctx);
		aQuery = new AQuery(ctx);
		options = new ImageOptions();
		options.round = 10;
	}
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public BlockUserObject getItem(int position) {
		return alist.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Child lookups run once per inflated view; later calls read them from the tag.
		if ( v== null){
			holder = new ViewHolder();
			v = mLayInflater.inflate(R.layout.lv_account_item, null);
			holder.txtName = (TextView) v.findViewById(R.id.txtFollowListName);
			holder.img = (ImageView) v.findViewById(R.id.imgFollowListProfile);
			holder.txtUsername = (TextView) v.findViewById(R.id.txtFollowListUsername);
			v.setTag(holder);
		}else
		holder = (ViewHolder) v.getTag();
		AQuery query = aQuery.recycle(v);
		holder.txtName.setText(alist.get(position).getName());
		// The username gets an @ prefix, so "bob" shows as "@bob".
		holder.txtUsername.setText("@"+alist.get(position).getUserName());
		query.id(holder.img).image(alist.get(position).getImage(),options);
		return v;
	}
	
	private static class ViewHolder {
		protected TextView txtName;
		protected TextView txtUsername;
		protected ImageView img;
	}
}
