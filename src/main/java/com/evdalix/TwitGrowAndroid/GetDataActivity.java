/*
 * Shows the signed-in user's Twitter timeline in two lists, and lets the user pick a tweet for a
 * campaign. The "all" list holds every fetched tweet and the "my" list holds only those whose
 * "retweeted" flag is false. getPosts fills both lists from user_timeline in pages of up to 200,
 * chaining pages through lastTweetPostId. Pull-to-refresh restarts from the newest tweet, and
 * scrolling to the bottom appends the next page. A tap records nLvClickPos and calls
 * userClass.CustomcreateRequest, and either DoSomething callback then checks the tweet's campaign
 * status through Parse Cloud before opening GetDataDetailActivity.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.jeremiemartinez.refreshlistview.RefreshListView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.galvodex.adapter.DataAdapter;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.londatiga.android.twitter.Twitter;
import net.londatiga.android.twitter.TwitterRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataActivity extends Activity implements View.OnClickListener,RefreshUserClass.DoSomething{

	/**
	 * Row index of the last tapped item, read later by the callbacks against whichever list's
	 * radio button is checked at that time.
	 */
	int nLvClickPos;
	/**
	 * Taken from the "nPosition" extra; the value 2 selects the favorite action when building the
	 * campaign key, and any other value selects retweet.
	 */
	int nPosition;
	String strTitle;
	boolean isNetwork;
	RefreshUserClass userClass;
	LinearLayout lvBack;
	TextView txtAvil_Coin,txtAll,txtMy;
	RadioGroup rgTweet;
	RadioButton rbAll,rbMy;
	/**
	 * id_str of the last tweet loaded, sent as max_id for the next page; the empty string means
	 * "start from the newest tweet".
	 */
	String lastTweetPostId="";
	DataAdapter adapter,myadapter;
	ArrayList<JSONObject> arrData=new ArrayList<JSONObject>();
	ArrayList<JSONObject> arrMyData=new ArrayList<JSONObject>();
	RefreshListView lvData,lvMyData;
	/**
	 * Set once a response brings back at most one tweet, which stops further paging until a
	 * refresh clears it.
	 */
	boolean isScrollFinish=false;
	/**
	 * Guards against overlapping timeline requests; it is cleared only in the request callbacks.
	 */
	boolean isLoading=false;
	/**
	 * Static, so it outlives any single instance of this screen; onResume consumes it.
	 */
	static boolean isBack=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup sends the user to MainActivity on a cleared task instead of
		// leaving a half-built screen.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.get_data_layout);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				nPosition = bundle.getInt("nPosition");
				strTitle = bundle.getString("Title");		
			}
			// The shared Twitter client is created once from the stored app keys and reused by
			// later screens and by getPosts.
			if(ConstantValue.mTwitter==null){
				ConstantValue.mTwitter=new Twitter(
						GetDataActivity.this,
						ConstantKey.appKeyTwitter.getString(ConstantKey.kLBTwitterAppsConsumerKey),
						ConstantKey.appKeyTwitter.getString(ConstantKey.kLBTwitterAppsConsumerSecret ),
						ConstantKey.appKeyTwitter.getString(ConstantKey.kLBTwitterAppsRedirectURL));
			}
			userClass=new RefreshUserClass(GetDataActivity.this,ConstantValue.mTwitter.getConsumer(),ConstantValue.mTwitter.getAccessToken(),GetDataActivity.this);
			((TextView)findViewById(R.id.txt_Promte_Title)).setText(strTitle);
			isNetwork=ConnectionDetector.isNetAvaliable(getApplicationContext());
			lvBack=(LinearLayout)findViewById(R.id.layout_Promte_Back);
			txtAvil_Coin=(TextView)findViewById(R.id.txt_Promte_AvilableCoins);
			rgTweet=(RadioGroup)findViewById(R.id.rg_Data_Tweet);
			rbAll=(RadioButton)findViewById(R.id.rb_Data_All);
			rbMy=(RadioButton)findViewById(R.id.rb_Data_My);
			txtAll=(TextView)findViewById(R.id.txt_Data_All);
			txtMy=(TextView)findViewById(R.id.txt_Data_My);
			lvData=(RefreshListView)findViewById(R.id.lv_Data_Data);
			lvMyData=(RefreshListView)findViewById(R.id.lv_Data_MyData);
			lvBack.setOnClickListener(this);
			rbAll.setOnClickListener(this);
			rbMy.setOnClickListener(this);
			adapter=new DataAdapter(getApplicationContext(), arrData, getLayoutInflater());
			lvData.setAdapter(adapter);
			myadapter=new DataAdapter(getApplicationContext(), arrMyData, getLayoutInflater());
			lvMyData.setAdapter(myadapter);
			lvData.setEnabledDate(true, new Date());
			lvData.setRefreshListener(new RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh(RefreshListView listView) {
					// Connectivity is checked again on each refresh, because the value from
					// onCreate may be stale.
					isNetwork=ConnectionDetector.isNetAvaliable(getApplicationContext());
					if(isNetwork){
						// Clearing the cursor and the end flag makes getPosts fetch the newest
						// page and clear both lists before filling them.
						lastTweetPostId="";
						isScrollFinish=false;
						getPosts(1);
					}else{
						ConstantValue.ShowErrorDialog(GetDataActivity.this, "Network Error", "Please check internet connection");
						listView.finishRefreshing();
					}
				
				}
			});
			lvMyData.setEnabledDate(true, new Date());
			lvMyData.setRefreshListener(new RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh(RefreshListView listView) {
					isNetwork=ConnectionDetector.isNetAvaliable(getApplicationContext());
					if(isNetwork){
						lastTweetPostId="";
						isScrollFinish=false;
						getPosts(2);
					}else{
						ConstantValue.ShowErrorDialog(GetDataActivity.this, "Network Error", "Please check internet connection");
						listView.finishRefreshing();
					}
				
				}
			});
			
			lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					nLvClickPos=arg2;
					// The global ConstantValue.isLoading flag blocks a second tap while a request
					// is already running; a tap while offline is ignored.
					if(ConnectionDetector.isNetAvaliable(getApplicationContext()) && !ConstantValue.isLoading){
						SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
						userClass.CustomcreateRequest();
					}
				}
			});
			lvMyData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					nLvClickPos=arg2;
					if(ConnectionDetector.isNetAvaliable(getApplicationContext()) && !ConstantValue.isLoading){
						SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
						userClass.CustomcreateRequest();
					}
					
				}
			});
			
			lvData.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					// A threshold of 1 means the next page loads only when the very last row is
					// visible, for example position 199 of 200 rows.
					int threshold = 1;
					int count = lvData.getCount();

					if (scrollState == SCROLL_STATE_IDLE) {
						if (lvData.getLastVisiblePosition() >= count - threshold) {
							isNetwork=ConnectionDetector.isNetAvaliable(getApplicationContext());
							if(isNetwork){
							
								// Mode 3 is the only mode that appends; every other mode clears
								// both lists first.
								getPosts(3);
							}
						} 
					}
				
				}
			});
			lvMyData.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					int threshold = 1;
					int count = lvMyData.getCount();

					if (scrollState == SCROLL_STATE_IDLE) {
						if (lvMyData.getLastVisiblePosition() >= count - threshold) {
							isNetwork=ConnectionDetector.isNetAvaliable(getApplicationContext());
							if(isNetwork){
								
								// Both lists share one cursor and one array pair, so paging from
								// either list extends both.
								getPosts(3);
							}
						} 
					}
				
				}
			});
			txtAvil_Coin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getApplicationContext(),StoreActivity.class);
					startActivity(intent);
				}
			});
			// With no network at start, both lists stay empty until a pull-to-refresh succeeds.
			if(isNetwork){
				getPosts(0);
				UpdateAvilableCoin();
			}
		}catch(Exception e){
			Intent intent=new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// When the flag is set, this screen closes itself on return, and the flag is reset so the
		// next visit stays open.
		if(isBack){
			onBackPressed();
			isBack=false;
		}
	}
	/**
	 * Loads one page of the user's own timeline. nPOs only decides whether both lists are cleared
	 * (any value other than 3) or appended to (3). The call is skipped while a request is running
	 * or after the last page has been reached.
	 */
	private void getPosts(final int nPOs) {
		if(!isScrollFinish && !isLoading){
			isLoading=true;
			if (ConstantValue.mTwitter != null) {
				SVProgressHUD.showInView(getApplicationContext(), "Loading...",
						true);
				TwitterRequest request = new TwitterRequest(
						ConstantValue.mTwitter.getConsumer(),
						ConstantValue.mTwitter.getAccessToken());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 200 tweets per request; with the repeated first row skipped, later pages add up
				// to 199 new rows each.
				params.add(new BasicNameValuePair("count", "200"));
				if (!lastTweetPostId.equals(""))
					params.add(new BasicNameValuePair("max_id", lastTweetPostId));
				// The screen name comes from the current Parse user, so a signed-in user is
				// required here.
				params.add(new BasicNameValuePair("screen_name",ParseUser.getCurrentUser().getString(ConstantKey.kLBUserTwitterUserName)));
				request.createRequest("GET",
						"https://api.twitter.com/1.1/statuses/user_timeline.json",
						params, new TwitterRequest.RequestListener() {

							@Override
							public void onSuccess(String response) {
								try {
									JSONArray arrPosts = new JSONArray(response);
									// A follow-up page returns the previous last tweet again at
									// index 0, so a response of one item means nothing new is
									// left. On a first load, a single tweet also ends paging.
									if(arrPosts.length()<=1)
										isScrollFinish=true;
									if(arrPosts.length()>=1){
										// Refresh and initial loads replace the contents of both
										// lists, even when only one list was pulled.
										if(nPOs!=3){
											arrData.clear();
											arrMyData.clear();
										}
										for (int i = 0; i < arrPosts.length(); i++) {
											// On a follow-up page, index 0 repeats the previous
											// last tweet, so it is skipped in both lists to
											// avoid a duplicate row.
											if(i!=0 || lastTweetPostId.equals(""))
												arrData.add(arrPosts.getJSONObject(i));
											if((i!=0 || lastTweetPostId.equals("")) && !arrPosts.getJSONObject(i).getBoolean("retweeted"))
												arrMyData.add(arrPosts.getJSONObject(i));
											// The cursor moves to the last row of every non-empty
											// page. For example, a first page of 200 sets it to
											// the id_str of row 199, and the next request starts
											// at that tweet.
											if(i==arrPosts.length()-1)
												lastTweetPostId=arrPosts.getJSONObject(i).getString("id_str");	
										}
										adapter.notifyDataSetChanged();
										myadapter.notifyDataSetChanged();
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Spinners and the progress overlay are stopped even when parsing
								// fails, so the lists never stay stuck in a refreshing state.
								lvData.finishRefreshing();
								lvMyData.finishRefreshing();
								SVProgressHUD.dismiss(getApplicationContext());
								isLoading=false;
							}

							@Override
							public void onError(String error) {
								lvData.finishRefreshing();
								lvMyData.finishRefreshing();
								SVProgressHUD.dismiss(getApplicationContext());
								System.out.println("Twitter Error : " + error);
								isLoading=false;
							}
						});
			}else{
				Intent intent=new Intent(getApplicationContext(),MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.rb_Data_All:
			// Checking the group here keeps getCheckedRadioButtonId in step with the visible list,
			// and the callbacks use that id to choose which array nLvClickPos indexes.
			rgTweet.check(R.id.rb_Data_All);
			lvData.setVisibility(View.VISIBLE);
			lvMyData.setVisibility(View.GONE);
			txtAll.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
			txtMy.setBackgroundColor(getResources().getColor(R.color.transparent));
			break;
		case R.id.rb_Data_My:
			rgTweet.check(R.id.rb_Data_My);
			lvData.setVisibility(View.GONE);
			lvMyData.setVisibility(View.VISIBLE);
			txtAll.setBackgroundColor(getResources().getColor(R.color.transparent));
			txtMy.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
			break;
		case R.id.layout_Promte_Back:
			onBackPressed();
			break;
		}
	}
	private void UpdateAvilableCoin() {
		// Two spaces are appended so the final one can be replaced by the coin image. For 15 coins
		// the text is "15  " (length 4), and the span covers index 3 only.
		String Avil_bal=ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins)+"  ";
        ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
        SpannableString strfinal = new SpannableString(Avil_bal);
        strfinal.setSpan(is, Avil_bal.length()-1, Avil_bal.length(), 0);
        txtAvil_Coin.setText(strfinal);
	}
	@Override
	public void GetPostExecute() {
		// A protected profile, as flagged by ConstantKey.isProtected, stops the flow with a dialog
		// instead of a campaign check.
		if (ConstantKey.isProtected) {
			SVProgressHUD.dismiss(getApplicationContext());
			ConstantValue.ShowErrorDialog(GetDataActivity.this,"PROTECTED Profile Detected!", ConstantKey.KUserProtectedMessage);
		} else {
			String strTweetId="";
			// The tweet id is taken from the list that is shown now; if the JSON read fails,
			// strTweetId stays empty and the key ends in "-".
			if(rgTweet.getCheckedRadioButtonId()==R.id.rb_Data_All){
				Log.e("dgsg", "All Suc");
				try {
					strTweetId=arrData.get(nLvClickPos).getString("id_str");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				Log.e("dgsg", "My Suc");
				try {
					strTweetId=arrMyData.get(nLvClickPos).getString("id_str");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The key sent to the cloud function is "<action objectId>-<tweet id_str>", using the
			// Favorite action when nPosition is 2 and Retweet otherwise.
			if(nPosition==2){
				map.put("actionPostKey",ConstantValue.GetActionObject(ConstantKey.kLBFavorite).getObjectId()+"-"+strTweetId);
			}else{
				map.put("actionPostKey",ConstantValue.GetActionObject(ConstantKey.kLBRetweet).getObjectId()+"-"+strTweetId);
			}
			map.put("user_id", ParseUser.getCurrentUser().getObjectId());
			ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionCheckCampaignStatus, map, new FunctionCallback<HashMap<String, Object>>() { 
				public void done(HashMap<String, Object> hashMap, ParseException e) {
					if (e == null) {
						// The cloud result must contain both counts as Integers, since they are
						// unboxed directly into ints.
						int nRequestedPermison = (Integer) hashMap.get(ConstantKey.kLBCampaignsRequestedPromotions);
						int nUsedPermison = (Integer) hashMap.get(ConstantKey.kLBCampaignsUsedPromotions);
						// The detail screen opens only when the used promotions reach the
						// requested count, for example used 5 against requested 5. Used 3 against
						// requested 5 shows the "in progress" dialog instead.
						if(nUsedPermison>=nRequestedPermison){
							Intent intent=new Intent(getApplicationContext(),GetDataDetailActivity.class);
							intent.putExtra("Title", strTitle);
							intent.putExtra("nPosition", nPosition);
							if(rgTweet.getCheckedRadioButtonId()==R.id.rb_Data_All){
								// The tweet is passed as its JSON string, together with the same
								// title and nPosition this screen received.
								intent.putExtra("Object", arrData.get(nLvClickPos).toString());
							}else{
								intent.putExtra("Object", arrMyData.get(nLvClickPos).toString());
							}
							startActivity(intent);
						}else{
							ConstantValue.ShowErrorDialog(GetDataActivity.this,"Tweet in progress", "The selected Tweet is in progress. For fast and best results, please select another Tweet or wait until it is done.");
						}
						// The overlay is dismissed on both success and failure of the cloud call;
						// a failed call shows no message.
						SVProgressHUD.dismiss(getApplicationContext());
					} else {
						SVProgressHUD.dismiss(getApplicationContext());
					}
				}
			});
		}

		
	}
	@Override
	public void ErrorPostExecute() {
		if (ConstantKey.isProtected) {
			SVProgressHUD.dismiss(getApplicationContext());
			ConstantValue.ShowErrorDialog(GetDataActivity.this,"PROTECTED Profile Detected!", ConstantKey.KUserProtectedMessage);
		} else {
			String strTweetId="";
			if(rgTweet.getCheckedRadioButtonId()==R.id.rb_Data_All){
				Log.e("dgsg", "All Error");
				try {
					strTweetId=arrData.get(nLvClickPos).getString("id_str");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				Log.e("dgsg", "My Error");
				try {
					strTweetId=arrMyData.get(nLvClickPos).getString("id_str");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// The key uses the same "<action objectId>-<tweet id_str>" format, so either callback
			// queries the same campaign record for a given tweet.
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(nPosition==2){
				map.put("actionPostKey",ConstantValue.GetActionObject(ConstantKey.kLBFavorite).getObjectId()+"-"+strTweetId);
			}else{
				map.put("actionPostKey",ConstantValue.GetActionObject(ConstantKey.kLBRetweet).getObjectId()+"-"+strTweetId);
			}
			map.put("user_id", ParseUser.getCurrentUser().getObjectId());
			ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionCheckCampaignStatus, map, new FunctionCallback<HashMap<String, Object>>() { 
				public void done(HashMap<String, Object> hashMap, ParseException e) {
					if (e == null) {
						int nRequestedPermison = (Integer) hashMap.get(ConstantKey.kLBCampaignsRequestedPromotions);
						int nUsedPermison = (Integer) hashMap.get(ConstantKey.kLBCampaignsUsedPromotions);
						// The same rule applies here: used promotions at or above the requested
						// count open the detail screen, and a lower count shows the "in progress"
						// dialog.
						if(nUsedPermison>=nRequestedPermison){
							Intent intent=new Intent(getApplicationContext(),GetDataDetailActivity.class);
							intent.putExtra("Title", strTitle);
							intent.putExtra("nPosition", nPosition);
							if(rgTweet.getCheckedRadioButtonId()==R.id.rb_Data_All){
								intent.putExtra("Object", arrData.get(nLvClickPos).toString());
							}else{
								intent.putExtra("Object", arrMyData.get(nLvClickPos).toString());
							}
							startActivity(intent);
						}else{
							ConstantValue.ShowErrorDialog(GetDataActivity.this,"Tweet in progress", "The selected Tweet is in progress. For fast and best results, please select another Tweet or wait until it is done.");
						}
						SVProgressHUD.dismiss(getApplicationContext());
					} else {
						SVProgressHUD.dismiss(getApplicationContext());
					}
				}
			});
		}

		
	}
}
