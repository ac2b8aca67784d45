/*
 * Binds a list of Parse message records to list rows, each showing a text line and a formatted
 * creation date. getView reuses inflated rows through a ViewHolder stored as the view tag, then
 * picks the text and color by message type. Type 1 records become a coin credit or deduction
 * notice, depending on whether the record's user pointer is the signed-in user. Other types show
 * their stored message text. The list passed to the constructor is kept by reference, so changes
 * to it appear once the adapter is notified.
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
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.photoloader.android.ImageLoader;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	
	Context context;
	ImageLoader loader;	
	private ArrayList<ParseObject> alist;
	private LayoutInflater mLayInflater;
	AQuery aQuery;
    
    public MessageAdapter(Context context,ArrayList<ParseObject> arrMessages,LayoutInflater mLayInflater){
        this.context=context;
        this.alist=arrMessages;
        this.mLayInflater=mLayInflater;
        loader=new ImageLoader(context);
        aQuery=new AQuery(context);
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
        // Rows are inflated only when no recycled view is offered; a recycled view already carries
        // its holder as its tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mLayInflater.inflate(R.layout.lv_message_item, null);
          
            holder.txtText = (TextView)convertView.findViewById(R.id.txt_lv_Message_text);
            holder.txtDate = (TextView)convertView.findViewById(R.id.txt_lv_Message_date);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        final ParseObject obj = getItem(position);
        
        // Type 1 is a coin-tracking entry. If the record's user is the current user, the row reads
        // as a credit in the retweets color; otherwise it reads as a deduction in red that names
        // the stored user name.
        if(obj.getInt(ConstantKey.kLBReturnCoinsTrackMessageType) == 1){
        	try{
        		if(ParseUser.getCurrentUser().getObjectId().equals(obj.getParseUser(ConstantKey.kLBReturnCoinsTrackUserId).getObjectId())){
            		holder.txtText.setText("We added " + obj.getInt(ConstantKey.kLBReturnCoinsTrackReturnCoins) + " coins back to your account because someone unfollowed you.");
                    holder.txtText.setTextColor(context.getResources().getColor(R.color.txt_retweets));
        		}else{
        			holder.txtText.setText("We deducted " + obj.getInt(ConstantKey.kLBReturnCoinsTrackDeductedCoins) +" coins from your account because you have Unfollow @" + obj.getString(ConstantKey.kLBReturnCoinsTrackUserName) + " after following.");
                    holder.txtText.setTextColor(context.getResources().getColor(R.color.red));
        		}	
        	}catch(Exception e){
        		holder.txtText.setText("We deducted " + obj.getInt(ConstantKey.kLBReturnCoinsTrackDeductedCoins) +" coins from your account because you have Unfollow after following.");
                holder.txtText.setTextColor(context.getResources().getColor(R.color.red));
        	}	

        }else{
        	// Text and color are set on every path, so a recycled row never keeps the previous
        	// item's text or color.
        	holder.txtText.setText(obj.getString(ConstantKey.kLBReturnCoinsTrackMessage));
        	holder.txtText.setTextColor(context.getResources().getColor(R.color.txt_retweets));
        }  
       // The creation time's Date.toString() text goes to ConstantValue.dateconvert with a day,
       // short month and year pattern.
       holder.txtDate.setText(ConstantValue.dateconvert("dd MMM yyyy",obj.getCreatedAt().toString()));
       return convertView;
	}
	
	 private class ViewHolder {
         protected TextView txtText;
         protected TextView txtDate;
     }
}
