/*
 * Supplies a list with a single fixed placeholder entry and shows it using the message row layout.
 * getView only inflates the row and attaches a ViewHolder with its two text views. No text is set,
 * so the row shows the layout's own contents.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evdalix.TwitGrowAndroid.R;
import com.photoloader.android.ImageLoader;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {

	Context context;
	private ArrayList<String> alist;
	private LayoutInflater mLayInflater;
	ImageLoader loader;
	AQuery aQuery;

	public ProfileAdapter(Context context, LayoutInflater mLayoutInflater) {
		this.context = context;
		mLayInflater = mLayoutInflater;
		loader = new ImageLoader(context);
		aQuery = new AQuery(context);
		alist = new ArrayList<String>();
		// The list starts with one placeholder string, so getCount returns 1.
		alist.add("test");
	}

	public int getCount() {
		return alist.size();
	}

	public String getItem(int position) {
		return alist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayInflater.inflate(R.layout.lv_message_item, null);
			holder.txtText = (TextView) convertView.findViewById(R.id.txt_lv_Message_text);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_lv_Message_date);
			convertView.setTag(holder);
		}
		// A recycled view is returned unchanged.
		return convertView;
	}

	private class ViewHolder {
		protected TextView txtText;
		protected TextView txtDate;
	}
}
