/*
 * Shows a mixed list of section headers and promotion campaign rows, backed by PromoteObject items
 * that wrap Parse campaign records. getView reuses rows through a ViewHolder. For each item it
 * shows either the section layout with its title, or the campaign layout, whose label, date size
 * and message line depend on the item type. Campaign rows show a display text, creation date,
 * completion percentage, finished or unfinished badge and a blocked marker. GetBtn scans the same
 * list to report whether any campaign has finished.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.TwitGrowAndroid.R;
import com.jirbo.adcolony.AdColony;
import com.parse.ParseObject;
import com.photoloader.android.ImageLoader;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;

public class PromoteAdapter extends ArrayAdapter<PromoteObject> {

	private Context context;
	private LayoutInflater mLayInflater;
	private ArrayList<PromoteObject> alist;
	ImageLoader imageLoader;

	/**
	 * The same list goes to ArrayAdapter and is kept in alist; getCount and getItem read alist
	 * directly.
	 */
	public PromoteAdapter(Context context, ArrayList<PromoteObject> arrPromote, LayoutInflater mLayoutInflater) {
		super(context, 0, arrPromote);
		this.context = context;
		this.alist = arrPromote;
		this.mLayInflater = mLayoutInflater;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public PromoteObject getItem(int position) {
		return alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayInflater.inflate(R.layout.lv_promote_item, null);

			holder.lvChild = (LinearLayout) convertView.findViewById(R.id.layoutPromoteChild);
			holder.lvSection = (LinearLayout) convertView.findViewById(R.id.layoutPromoteSection);

			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtLvPromoteSection);
			holder.txtProgress = (TextView) convertView.findViewById(R.id.txtLvPromoteProgress);
			holder.txtFav = (TextView) convertView.findViewById(R.id.txtLvPromoteTitleFav);
			holder.txtValue = (TextView) convertView.findViewById(R.id.txtLvPromoteValue);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtLvPromoteDate);
			holder.txtMessage = (TextView) convertView.findViewById(R.id.txtLvPromoteMessage);
			holder.txtBlocked = (TextView) convertView.findViewById(R.id.txtLvPromoteBlocked);

			convertView
					.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The wrapped record is read for every item but used only in the campaign branch.
		ParseObject obj = getItem(position).GetPromoteObject();

		// Section rows hide the campaign layout and the blocked marker; the hidden campaign views
		// keep whatever values they had.
		if (getItem(position).IsSection()) {
			holder.lvChild.setVisibility(View.GONE);
			holder.lvSection.setVisibility(View.VISIBLE);
			holder.txtTitle.setText(getItem(position).GetTitle());
			holder.txtBlocked.setVisibility(View.GONE);
		} else {
			holder.lvChild.setVisibility(View.VISIBLE);
			holder.lvSection.setVisibility(View.GONE);

			// Type 1 hides the count label and the message line. Types 2 and 3 show them with a
			// Favorites or Retweets label and the campaign's tweet text. The date's size depends
			// on AdColony.isTablet.
			if (getItem(position).GetType() == 1) {
				holder.txtFav.setVisibility(View.INVISIBLE);
				holder.txtMessage.setVisibility(View.GONE);
				if (AdColony.isTablet()){
					// setTextSize with a bare float uses scaled pixels, so tablet dates are 28sp.
					holder.txtDate.setTextSize(28);
				}else{
					holder.txtDate.setTextAppearance(context, android.R.style.TextAppearance_Medium);	
				}
				
				// The color is set after setTextAppearance because applying a style can also
				// replace the text color.
				holder.txtDate.setTextColor(context.getResources().getColor(R.color.gray4));
			} else if (getItem(position).GetType() == 2) {
				holder.txtFav.setVisibility(View.VISIBLE);
				holder.txtMessage.setVisibility(View.VISIBLE);
				holder.txtFav.setText("Favorites:");
				if (AdColony.isTablet()){
					holder.txtDate.setTextAppearance(context, android.R.style.TextAppearance_Large);
				}else{
					holder.txtDate.setTextAppearance(context, android.R.style.TextAppearance_Small);
				}
				holder.txtDate.setTextColor(context.getResources().getColor(R.color.gray4));
				holder.txtMessage.setText(obj.getString(ConstantKey.kLBCampaignsTwitterText));
			} else if (getItem(position).GetType() == 3) {
				holder.txtFav.setVisibility(View.VISIBLE);
				holder.txtMessage.setVisibility(View.VISIBLE);
				holder.txtFav.setText("Retweets:");
				if (AdColony.isTablet()){
					holder.txtDate.setTextAppearance(context, android.R.style.TextAppearance_Large);
				}else{
					holder.txtDate.setTextAppearance(context, android.R.style.TextAppearance_Small);
				}
				holder.txtDate.setTextColor(context.getResources().getColor(R.color.gray4));
				holder.txtMessage.setText(obj.getString(ConstantKey.kLBCampaignsTwitterText));
			}

			// A campaign's own display text wins; without it, the text comes from the promote
			// master record the campaign points to.
			if (obj.has(ConstantKey.kLBCampaignsDisplayText))
				holder.txtValue.setText(obj.getString(ConstantKey.kLBCampaignsDisplayText));
			else
				holder.txtValue.setText(obj.getParseObject(ConstantKey.kLBCampaignsPromoteObjectId).getString(ConstantKey.kLBPromoteMasterDisplayText));
			holder.txtDate.setText(ConstantValue.dateconvert("MM/dd/yyyy", obj.getCreatedAt().toString()));

			int reqest_promotion = obj.getInt(ConstantKey.kLBCampaignsRequestedPromotions);
			int used_promotion = obj.getInt(ConstantKey.kLBCampaignsUsedPromotions);

			// Integer arithmetic truncates: 30 used of 120 requested gives 3000 / 120 = 25, shown
			// as 25%, and 1 of 3 gives 33.
			int percent = used_promotion * 100 / reqest_promotion;

			holder.txtProgress.setText(String.valueOf(percent) + "%");
			// Finished campaigns get a green badge and the rest a red one, whatever the
			// percentage.
			if (obj.getBoolean(ConstantKey.kLBCampaignsIsFinished))
				holder.txtProgress.setBackgroundResource(R.drawable.rounded_green);
			else
				holder.txtProgress.setBackgroundResource(R.drawable.rounded_red);

			// The blocked marker is shown for blocked campaigns and hidden otherwise, so a
			// recycled row does not keep it.
			if (alist.get(position).GetPromoteObject().getBoolean(ConstantKey.kLBCampaignsIsBlocked)) {
				holder.txtBlocked.setVisibility(View.VISIBLE);
			} else {
				holder.txtBlocked.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Returns true as soon as any non-section item's campaign is marked finished. Returns false
	 * for an empty list or when none is finished. Section items are skipped.
	 */
	public boolean GetBtn() {
		if (alist.size() > 0) {
			for (int i = 0; i < alist.size(); i++) {
				if (!alist.get(i).IsSection()) {
					ParseObject obj = alist.get(i).GetPromoteObject();
					if (obj.getBoolean(ConstantKey.kLBCampaignsIsFinished)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static class ViewHolder {
		protected LinearLayout lvChild;
		protected LinearLayout lvSection;

		protected TextView txtTitle;
		protected TextView txtProgress;
		protected TextView txtFav;
		protected TextView txtValue;
		protected TextView txtDate;
		protected TextView txtMessage;
		protected TextView txtBlocked;
	}

}
