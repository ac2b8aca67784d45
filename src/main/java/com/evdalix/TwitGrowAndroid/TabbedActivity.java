/*
 * Hosts five child activities as tabs under a custom action bar whose title and buttons change
 * with the selected tab. On creation, when the network is up and a Parse user is logged in, it
 * starts three background jobs. One loads the user's free-gift rows, one fetches messages and
 * badges the Messages tab with the count newer than a saved date, and one asks Twitter whether the
 * user follows a page and remembers a yes in preferences. Each resume refetches the user to show a
 * block alert or refresh the coin balance. Tab indexes 0 to 4 follow the order in setTabs, and the
 * title switching, badge hiding and radio group all depend on that order.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvodex.constant.BadgeView;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.sharedprf.ArrayPref;
import com.galvodex.sharedprf.ListObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.londatiga.android.twitter.TwitterRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabbedActivity extends TabActivity implements View.OnClickListener 
{
    TabHost tabHost;
    /**
     * Static so other screens can reach the inflated action bar view; it is replaced each time
     * onCreate runs.
     */
    public static ViewGroup actionBarLayout;
    TextView txtHow,txtTitle,txtHelp;
    /**
     * Static because the static UpdateAvilableCoin writes to it; it stays null until onCreate has
     * inflated the action bar.
     */
    static TextView txtAvil_Coin;
    ImageView imgReload;
    RadioGroup rgTab;
    /**
     * Created in addTab only for the "Messages" tab, so it is null until setTabs has added that
     * tab.
     */
    private BadgeView Badge;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Any exception during setup, including a null action bar or a failed lookup, sends the
    	// user to MainActivity in a fresh task instead of showing a half-built screen.
    	try
        {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.tabbed_layout);
    		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar, null);
    		ActionBar actionBar = getActionBar();
    		actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarLayout);
            rgTab = (RadioGroup) findViewById(R.id.rg_Tab);
            txtHow = (TextView) actionBarLayout.findViewById(R.id.txtActionbarLeft);
            txtHelp = (TextView) actionBarLayout.findViewById(R.id.txtActionbarHelp);
            txtTitle = (TextView) actionBarLayout.findViewById(R.id.txtActionbarCenter);
            txtAvil_Coin = (TextView) actionBarLayout.findViewById(R.id.txtActionbarRight);
            imgReload = (ImageView) actionBarLayout.findViewById( R.id.imgActionbar );
            txtHow.setOnClickListener(this);
            txtHelp.setOnClickListener(this);
            txtAvil_Coin.setOnClickListener(this);
            imgReload.setOnClickListener(this);
            txtTitle.setText("Earn Coins");
            txtHow.setText("How it works?");
            // The three background jobs below need both a connection and a logged-in user; the
            // tabs are still built when either is missing.
            if(ConnectionDetector.isNetAvaliable(getApplicationContext())&&ParseUser.getCurrentUser()!=null)
            {
            	ParseQuery<ParseObject> query = ParseQuery.getQuery(ConstantKey.kLBFreeGiftUserClassKey);
            	query.whereEqualTo(ConstantKey.kLBAppUserId, ParseUser.getCurrentUser());
            	query.findInBackground(new FindCallback<ParseObject>() 
			    	{
						@Override
						public void done(List<ParseObject> data, ParseException error) 
						{
							if (error == null) 
							{
								if(data!=null)
								{
									if(data.size()>0)
									{
										// Only a non-empty result replaces the shared list; an
										// error or an empty result leaves whatever it held before.
										ConstantKey.arrFreeGiftUserAppList = (ArrayList<ParseObject>) data;
										ConstantValue.getAppInstallationEarnCoins(TabbedActivity.this);
									}
								}
							}
						}
					});
            	
            	//check For NewMessages
            	GetMessage();
            	
            	//Check Twitter User Follow My page Or not
            	CheckForFollow();
            }
            // The tabs are added after the background requests start, so Badge is assigned by the
            // time the message callback runs later on the main thread.
            setTabs();
            
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
            {
                @Override
                public void onTabChanged(String arg0) 
                {
                    // Retitles the action bar first, then clears the badge when the Messages tab
                    // (index 3) is opened, since those messages are now being seen.
                    changeTabValue();
                    
                    //Hide number Badge in Message Tab
                    if(tabHost.getCurrentTab()==3)
                    {
                    	Badge.hide();
                    }
                    // Keeps the radio group in step by position, which assumes rg_Tab has one
                    // child per tab in the same order.
                    RadioButton rb = (RadioButton) rgTab.getChildAt(tabHost.getCurrentTab());
                    rb.setChecked(true);
                }
            });
        }
        catch(Exception e)
        {        
        	Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	startActivity(intent);
        	finish();
        }
    }

    private void setTabs()
    {
        try
        {
        	addTab("Earn Coins", R.drawable.tabbar_earncoins, EarnCoinActivity.class);
            addTab("Promote", R.drawable.tabbar_promote, PromoteActivity.class);
            addTab("Free Coins", R.drawable.tabbar_freegifts, FreeCoinsActivity.class); 
            addTab("Messages", R.drawable.tabbar_message, MessageActivity.class);
            addTab("Settings", R.drawable.tabbar_setting, SettingsActivity.class);
        }
        catch(Exception e)
        { 
        	// If any tab fails to build, the whole activity is recreated rather than left with a
        	// partial tab bar.
        	super.recreate();
        	System.out.println("ReCreate : ");
        }
    }
    private void addTab(String labelId, int drawableId, Class<?> c)
    {
        // getTabHost returns the same host on each call, so reassigning it per tab is harmless and
        // leaves tabHost set once setTabs runs.
        tabHost = getTabHost();
        tabHost.getTabWidget().setDividerDrawable(null); // Removes divider
        Intent intent = new Intent(this, c);
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
        // The indicator is inflated with attachToRoot false because TabHost attaches it itself
        // when the spec is added.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_row, getTabWidget(), false);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
        if(labelId.equals("Messages"))
        {
        	// The badge is anchored to the Messages tab's icon so a count can be drawn over it.
        	Badge = new BadgeView(this, icon);
           	Badge.setBadgePosition(5);
        }
    }
    
	/**
	 * Fetches the user's messages through a cloud function, stores them for MessageActivity, and
	 * shows how many are newer than the last saved "lastDate". It then moves "lastDate" to the
	 * first message's creation time, so the next launch counts only messages after it.
	 */
	private void GetMessage()
    {
    	HashMap<String, Object> dictParams = new HashMap<String, Object>();
    	dictParams.put("userId", ParseUser.getCurrentUser().getObjectId());
    	ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionGetMessages, dictParams, new FunctionCallback<HashMap<String,Object>>() 
    	{
    	    public void done(HashMap<String,Object> data, ParseException e) 
    	    {
    	        if (e == null) 
    	        {
    	        	// Each successful call replaces MessageActivity.arrMessage with a new list
    	        	// holding all the returned messages.
    	        	ArrayList<ParseObject> arrtmp = (ArrayList<ParseObject>) data.get("messages");
    	        	if(arrtmp.size() >= 0)
	            	{
    	        		MessageActivity.arrMessage = new ArrayList<ParseObject>();
    	        		MessageActivity.arrMessage.addAll(arrtmp);
    	        	}
	            	
    	        	// "lastDate" is empty on first use, so no badge appears until a previous fetch
    	        	// has saved a date.
    	        	SharedPreferences prf = getApplicationContext().getSharedPreferences("MessageCount", Context.MODE_PRIVATE);
					String strDate = prf.getString("lastDate", "");
					Log.e("Date",strDate);
					Date prfDate = null;
					if(!strDate.equals(""))
					{
						// The pattern matches Date.toString(), which is how "lastDate" is written
						// below, in English whatever the device's language.
						SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
						try 
						{	
							prfDate = sdf.parse(strDate);
						} 
						catch (java.text.ParseException e1) 
						{
							System.out.println(e1.toString());
						}
					}
	            	if(prfDate!=null)
					{
	            		int nCount = 0;
		    	        for(int i=0;i<MessageActivity.arrMessage.size();i++)
		    	        {
		    	        	// For example, with lastDate at 10:00:00 and messages created at
		    	        	// 10:05:00, 10:00:00.400 and 09:59:00, only the first counts after
		    	        	// truncation to seconds, so the badge reads "1".
		    	        	if(CompareDate(prfDate,MessageActivity.arrMessage.get(i).getCreatedAt()))
		    	        	{
		    	        		nCount++;
		    	        	}
		    	        }
		    	        // A count of zero leaves the badge in whatever state it already had rather
		    	        // than showing "0".
		    	        if(nCount!=0)
		    	        {
		    	        	Badge.setText(String.valueOf(nCount));
		    	        	Badge.show();
		    	        }
					}
	            	// Updated even when the badge was not shown, so the first run only records a
	            	// baseline date.
	            	if(MessageActivity.arrMessage.size() > 0)
	            	{
	            		SharedPreferences.Editor editor = prf.edit();
	    				editor.putString("lastDate",MessageActivity.arrMessage.get(0).getCreatedAt().toString());
	    				editor.commit();
	            	}
    	        }
    	    }
	    });
    }
    
    /**
     * Returns true only when two is strictly later than one at whole-second precision: both dates
     * are formatted without milliseconds and parsed back, so times in the same second compare as
     * equal and give false.
     */
    private boolean CompareDate(Date one, Date two)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    	String PrfDate = sdf.format(one);
    	String currentDate = sdf.format(two);
    	
    	Date fst = null;
    	Date scnd = null;
    	try 
    	{
	        fst = sdf.parse(PrfDate);
	        scnd = sdf.parse(currentDate);
		} 
    	catch (java.text.ParseException e1) 
		{
			e1.printStackTrace();
		}
    	boolean result=false;
    	// If either parse fails the result stays false, so that message is not counted.
    	if(fst!=null && scnd!=null)
    	{
    		if(scnd.after(fst))
    		{
    			result = true;
    		}
    	}
    	return result;
    }
    
	@Override
	public void onResume() 
	{	
		try
		{
			super.onResume();
			if(ConnectionDetector.isNetAvaliable(getApplicationContext())&&ParseUser.getCurrentUser()!=null)
			{
				// Refetches the user so the block flags and coin balance reflect the server, not
				// the cached copy.
				ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() //to get latest app lock status
		    	{
					@Override
					public void done(ParseUser parseobject, ParseException e) 
					{
						if (e == null)
						{
							if(ParseUser.getCurrentUser()!=null)
							{
								// The reported-as-spam flag is checked first, so a user with both
								// flags sees only that message and neither blocked user gets the
								// coin refresh.
								if(ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserisReportedBlocked))
								{
									ConstantValue.ShowAlertDialog(TabbedActivity.this, getResources().getString(R.string.app_name),"You've been reported as SPAM by other users and is BLOCKED from our service.  Please email us at "+ConstantKey.kSupportEmail+" to resolve.", null, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
								}
								else if(ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserIsBlock))
								{
									ConstantValue.ShowAlertDialog(TabbedActivity.this, getResources().getString(R.string.app_name),"You are blocked from the app because of your recent activity. Your actions have been marked as spam. (Please email support at "+ConstantKey.kSupportEmail+" to resolve the issue.)", null, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
								}
								else
								{
									UpdateAvilableCoin();
								}
							}
						}
					}
				});	
			}	
		}
		catch(Exception e)
		{
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	startActivity(intent);
        	finish();
		}
	}

	private void changeTabValue() 
    {
        if(tabHost.getCurrentTab()==0)
        {
            txtTitle.setText("Earn Coins");
            txtHow.setText("How it works?");
            txtHow.setPadding(0, 0, 0, 0);
            txtHow.setClickable(true);
            txtHelp.setVisibility(View.GONE);
            imgReload.setVisibility(View.GONE);
            txtAvil_Coin.setVisibility( View.VISIBLE );
        }
        else if(tabHost.getCurrentTab()==1)
        {
            txtTitle.setText("Promote");
            txtHow.setText("");
            txtHow.setClickable(false);
            txtHelp.setVisibility(View.GONE);
            imgReload.setVisibility(View.GONE);
            txtAvil_Coin.setVisibility( View.VISIBLE );
        }
        else if(tabHost.getCurrentTab()==2)
        {
            txtTitle.setText("Free Coins");
            txtHow.setText("");
            txtHow.setClickable(false);
            txtHelp.setVisibility(View.GONE);
            imgReload.setVisibility(View.GONE);
            txtAvil_Coin.setVisibility( View.VISIBLE );
        }
        else if(tabHost.getCurrentTab()==3)
        {
            txtTitle.setText("Messages");
            txtHow.setText("");
            txtHow.setClickable(false);
            imgReload.setVisibility( View.VISIBLE );
            txtAvil_Coin.setVisibility( View.GONE );
            txtHelp.setVisibility(View.GONE);
            imgReload.setImageResource( R.drawable.navbar_reload_btn);
        }
        else if(tabHost.getCurrentTab()==4)
        {
            txtTitle.setText("Settings");
            txtHow.setText("");
            txtHow.setClickable(false);
            txtHelp.setVisibility(View.VISIBLE);
            imgReload.setVisibility(View.GONE);
            txtAvil_Coin.setVisibility( View.GONE );
        }
    }
    
    public  static void UpdateAvilableCoin()
    {
    	// Needs a logged-in user and onCreate to have run, since it reads the current user and
    	// writes the static coin view.
    	String Avil_bal = String.valueOf(ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins));
		txtAvil_Coin.setText(Avil_bal);
    }
    
	@Override
	public void onClick(View v) 
	{
		// Only the left text, the help text and the coin count have cases; any other registered
		// view does nothing here.
		switch (v.getId())
		{
			case R.id.txtActionbarLeft:
				Intent intent= new Intent(getApplicationContext(),HowItWorksActivity.class);
				startActivity(intent);	
				break;
			case R.id.txtActionbarHelp:
				intent= new Intent(getApplicationContext(),HelpActivity.class);
				startActivity(intent);	
				break;
			case R.id.txtActionbarRight:	
				intent= new Intent(getApplicationContext(),StoreActivity.class);
				startActivity(intent);	
				break;
		}
	}

	//To Check if User follow my page or not
	private void CheckForFollow()
	{
		// First check if user follow already?
		ArrayPref arrayPref = new ArrayPref();
		// Ids saved by earlier successful checks; a match means the follow was already confirmed
		// and no Twitter request is made.
		ArrayList<ListObject> arrID;
		arrID = arrayPref.getFavorites(getApplicationContext());
		boolean isAdded=false;
		for(int i=0;i<arrID.size();i++)
		{
			if(arrID.get(i).getID().equals(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId)))
			{
				isAdded = true;
				break;
			}
		}
		
		if(!isAdded)
		{
			// Without a Twitter session in ConstantValue.mTwitter the check is skipped and runs
			// again on the next launch.
			if(ConstantValue.mTwitter!=null)
			{
				TwitterRequest request = new TwitterRequest(ConstantValue.mTwitter.getConsumer(), ConstantValue.mTwitter.getAccessToken());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		
				params.add(new BasicNameValuePair("source_id",ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId)));
				params.add(new BasicNameValuePair("target_id",ConstantKey.kTwitterPageID));
				// Asks Twitter for the relationship from the user's account (source_id) to the
				// page (target_id).
				request.createRequest("GET" 
		                , "https://api.twitter.com/1.1/friendships/show.json"
		                , params
		                , new TwitterRequest.RequestListener() {
		                    @Override
		                    public void onSuccess(String response) {
		                        try 
		                        {
		                            JSONObject object = new JSONObject(response);
		                            if(object.has("relationship"))
		                            {
		                        		if(object.getJSONObject("relationship").has("source"))
		                            	{
		                            		// Only a confirmed follow is remembered; a missing
		                            		// key, a false value or a request error leaves the
		                            		// preference unchanged, so the check repeats next
		                            		// launch.
		                            		if(object.getJSONObject("relationship").getJSONObject("source").getBoolean("following"))
		                            		{
		                            			arrayPref.addFavorite(getApplicationContext(), new ListObject(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserId)));
		                            		}
		                            	}
		                            }
		                            } 
		                            catch (JSONException e) 
		                            {
		                                e.printStackTrace();
		                            }
		                    }
		                    @Override
		                    public void onError(String response) 
		                    {
		                    }
			    });
			}
		}
	}
}
