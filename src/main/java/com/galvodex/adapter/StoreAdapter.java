/*
 * Lists store products from Parse records. Each row shows the product's title, its price as
 * reported by the billing library for the record's product identifier, and an optional badge text.
 * Rows are reused through a ViewHolder kept in the view tag.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.evdalix.TwitGrowAndroid.R;
import com.parse.ParseObject;
import com.photoloader.android.ImageLoader;
import com.galvodex.constant.ConstantKey;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {
	Context context;
	ImageLoader loader;
	private ArrayList<ParseObject> alist;
	private LayoutInflater mLayInflater;
	BillingProcessor billingProcessor;
	
	public StoreAdapter(Context context, ArrayList<ParseObject> arrProducts, LayoutInflater mLayoutInflater,BillingProcessor billingProcessor) {
		this.context = context;
		this.alist = arrProducts;
		this.mLayInflater = mLayoutInflater;
		loader = new ImageLoader(context);
		this.billingProcessor = billingProcessor;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayInflater.inflate(R.layout.lv_store_item, null);

			holder.txtText = (TextView) convertView.findViewById(R.id.txt_lv_store_Title);
			holder.txtValue = (TextView) convertView.findViewById(R.id.txt_lv_store_Value);
			holder.txtSale = (TextView) convertView.findViewById(R.id.txt_lv_store_Sale);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ParseObject obj = getItem(position);
		holder.txtText.setText(obj.getString(ConstantKey.kLBProductTitle));
		
		// The price is looked up on each bind by the product identifier stored in the record. If
		// the lookup yields no details, reading priceText throws, the exception is swallowed and
		// the price view is left unchanged.
		SkuDetails detail = billingProcessor.getPurchaseListingDetails(obj.getString(ConstantKey.kLBProductProductIdentifier));
		try{
			holder.txtValue.setText(detail.priceText);
		}catch(Exception e){}

		try {
			// The badge is shown only when the record has extra text. Text containing "sale" in
			// any case, such as "Big SALE", gets the red background; anything else gets green.
			if (obj.has(ConstantKey.kLBProductExtraText)) {
				holder.txtSale.setVisibility(View.VISIBLE);
				if (obj.getString(ConstantKey.kLBProductExtraText).toLowerCase().contains("sale")) {
					holder.txtSale.setBackgroundResource(R.drawable.offer_alert_red);
				} else {
					holder.txtSale.setBackgroundResource(R.drawable.offer_alert_green);
				}
				holder.txtSale.setText(obj.getString(ConstantKey.kLBProductExtraText));
			} else {
				holder.txtSale.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.txtSale.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		protected TextView txtText;
		protected TextView txtValue;
		protected TextView txtSale;
	}

}
