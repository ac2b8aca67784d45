/*
 * Lists promotion packages from ParseObjects. Each row shows a display text with a unit suffix
 * chosen by the position passed in, the coin cost as a negative number, and a sale label when the
 * package is on sale.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalix.TwitGrowAndroid.R;
import com.parse.ParseObject;
import com.photoloader.android.ImageLoader;
import com.galvodex.constant.ConstantKey;

import java.util.ArrayList;

public class DataDetailAdapter extends BaseAdapter {

	private LayoutInflater mLayInflater;
	private ArrayList<ParseObject> alist;
	ImageLoader loader;
	Context context;
	int pos;
	
	/**
	 * nPos picks the suffix: 1 for Followers, 2 for Likes, 3 for Retweets.
	 */
	public DataDetailAdapter(Context ctx, ArrayList<ParseObject> arrPromoteMaster, LayoutInflater inflater, int nPos) {
		context =ctx ;
		alist = arrPromoteMaster;
		mLayInflater = inflater;
		loader = new ImageLoader(ctx);
		pos = nPos;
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
			v = mLayInflater.inflate(R.layout.lv_get_data_detail_item, null);
			holder.txtText = (TextView) v.findViewById(R.id.txt_LVGTData_Detail_Text);
			holder.txtValue  = (TextView) v.findViewById(R.id.txt_LVGTData_Detail_Value);
			holder.txtSale = (TextView) v.findViewById(R.id.txt_LVGTData_sale);
			v.setTag(holder);
		}else
		holder = (ViewHolder) v.getTag();
		ParseObject obj = getItem(position);
		// For example, display text "100" with pos 2 shows "100 Likes". Any value other than 1 to
		// 3 leaves the text as inflated, or as last set on a recycled row.
		if(pos == 1 ){
			holder.txtText.setText(obj.getString(ConstantKey.kLBPromoteMasterDisplayText)+" Followers");
		}else
		if(pos == 2 ){
			holder.txtText.setText(obj.getString(ConstantKey.kLBPromoteMasterDisplayText)+" Likes");
		}else
			if(pos == 3 ){
				holder.txtText.setText(obj.getString(ConstantKey.kLBPromoteMasterDisplayText)+" Retweets");
		}
		// The sale label is set to visible or gone on every call, so a recycled row never keeps
		// the previous row's state.
		if(obj.getBoolean(ConstantKey.kLBPromoteMasterIsSale)){
			holder.txtSale.setVisibility(View.VISIBLE);
		}else{
			holder.txtSale.setVisibility(View.GONE);			
		}
		// A cost of 50 coins shows as "-50".
		holder.txtValue.setText("-"+String.valueOf(obj.getInt(ConstantKey.kLBPromoteMasterCoins)));
		return v;
	}
	
	private static class ViewHolder {
		protected TextView txtText;
		protected TextView txtValue;
		protected TextView txtSale;
		
	}
}
