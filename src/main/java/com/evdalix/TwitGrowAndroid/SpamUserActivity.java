/*
 * One screen serves two flows, picked by the "isComeFromFreegift" intent extra: reporting a user
 * or transferring coins to one. A full-screen search dialog opens at once. Typing is debounced by
 * 800 ms before the findUsersBySearch cloud function runs; its results fill arrPfObj, which the
 * dialog's adapter displays. Picking a row copies that user onto the main screen, stores its id in
 * strObjId and closes the dialog. The action button then calls the report or send-coins cloud
 * function with that id, plus the slider amount for gifts. On success, the balance is refreshed
 * here and in TabbedActivity and the screen finishes.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.adapter.BlockUserAdapter;
import com.galvodex.adapter.BlockUserObject;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.MySeekBar;
import com.galvodex.constant.RoundedImageView;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

public class SpamUserActivity extends Activity {

	Activity activity;
    /**
     * Together with runnable, this holds the one pending delayed search; each edit cancels the
     * previous runnable before posting a new one.
     */
    Handler handler = new Handler();
    Runnable runnable;
	
	LinearLayout lvSpam, lvEntrUser, lvPFUser;
	TextView txtAvilCoin, txtProgress, txtSpamUser, txtName, txtUserName, txtBlkAlert, txtPfUser;
	RoundedImageView imgProfile, imgPFUser;
	EditText edtSearch, edtDlgSearch;
	

	com.galvodex.constant.MySeekBar sBar;
	AQuery aQuery;
	AQuery query;
	ImageOptions options;
	
	Dialog dlgBlkUser;
	ListView lvDlgSearch;
	/**
	 * Shared by the search callback, which clears and refills it, and by the adapter built over
	 * it, which is why every change is followed by notifyDataSetChanged.
	 */
	ArrayList<BlockUserObject> arrPfObj = new ArrayList<BlockUserObject>();
	BlockUserAdapter adapter;
	/**
	 * Id of the chosen user; it stays null until a dialog row is picked, and the action button
	 * does nothing while it is null or empty.
	 */
	String strObjId;
	LinearLayout LvBack;
	
	/**
	 * Read once in onCreate; it decides the layout, the request keys and which cloud function the
	 * button calls.
	 */
	boolean isComeFromGift = false;

	/**
	 * A single params object is reused for every slider move to reposition the progress label.
	 */
	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spam_user_layout);

		activity = this;
		query = new AQuery(activity);
		
		// If the extras or the key are missing, the screen stays in report mode.
		if (getIntent().getExtras() != null)
        {
            if (getIntent().getExtras().containsKey("isComeFromFreegift"))
            {
            	isComeFromGift = getIntent().getExtras().getBoolean("isComeFromFreegift");
            }
        }
		
		aQuery = new AQuery(getApplicationContext());
		options = new ImageOptions();
		// These options apply only to the picked user's image: corners rounded by 10 and a
		// fade-in.
		options.round = 10;
		options.animation = AQuery.FADE_IN;

		((TextView) findViewById(R.id.txt_Promte_Title)).setText("Report User");

		imgProfile = (RoundedImageView) findViewById(R.id.imgSpamDlgUser);
		imgPFUser = (RoundedImageView) findViewById(R.id.imgSpamDlgPFUser);
		lvSpam = (LinearLayout) findViewById(R.id.layoutSpamUser);
		lvEntrUser = (LinearLayout) findViewById(R.id.layoutSpamDlgEnterName);
		lvPFUser = (LinearLayout) findViewById(R.id.layoutSpamDlgPFUser);
		txtAvilCoin = (TextView) findViewById(R.id.txt_Promte_AvilableCoins);
		txtName = (TextView) findViewById(R.id.txtSpamDlgSpamName);
		txtUserName = (TextView) findViewById(R.id.txtSpamDlgSpamUsername);
		txtSpamUser = (TextView) findViewById(R.id.txtSpamDlgSpam);
		txtProgress = (TextView) findViewById(R.id.txtSpamDlgProgress);
		txtPfUser = (TextView) findViewById(R.id.txtSpamDlgPFUser);
		edtSearch = (EditText) findViewById(R.id.edtSpamDlgUser);
		sBar = (com.galvodex.constant.MySeekBar) findViewById(R.id.seekSpamDlg);

		UpdateAvilableCoin();
		
		edtSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBlockDialog();
			}
		});

		((LinearLayout) findViewById(R.id.layout_Promte_Back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		txtSpamUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (strObjId != null && !strObjId.equals("")) {
					SVProgressHUD.showInView(getApplicationContext(),
							"Loading...", true);

					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// Gift requests send the target as "user_id" and the slider value as "coins";
					// report requests send only "id".
					if (isComeFromGift)
					{
						map.put("user_id", strObjId);
						map.put("coins", sBar.getProgress());
					}
					else
					{
						map.put("id", strObjId);
					}
					

					ParseCloud.callFunctionInBackground(isComeFromGift? ConstantKey.kLBFunctionSendCoins : ConstantKey.kLBFunctionReportUser, map,
							new FunctionCallback<HashMap<String, Object>>() {

								@Override
								public void done(
										HashMap<String, Object> hash,
										ParseException exception) {
									// On success, both the tab header and this screen re-read the
									// balance from ParseUser, and the screen finishes. A failure
									// is shown and the screen stays.
									if (exception == null) {
										Log.e("Result : ", hash.toString());
										TabbedActivity.UpdateAvilableCoin();
										UpdateAvilableCoin();
									} else {
										Log.e("Result : ", exception.toString());
										SVProgressHUD.dismiss(getApplicationContext());
										ConstantValue.ShowErrorDialog(SpamUserActivity.this, getString(R.string.app_name), exception.getMessage());
										return;
									}

									SVProgressHUD
											.dismiss(getApplicationContext());
									finish();

								}
							});
				}
			}
		});

		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Button and label both follow the slider; progress 25 gives "Transfer 25 Coins"
				// and a label of "25".
				txtSpamUser.setText(String.format("Transfer %d Coins", progress));
				txtProgress.setText(String.valueOf(progress));

				// Place the progress label above the thumb
				try {
					if (sBar != null) {
						// The label's left margin is set to the thumb's center x. For example, a
						// thumb centered at 120 px puts the label's left edge at 120 px.
						Rect rect = sBar.getSeekBarThumb().getBounds();
						p.setMargins(rect.centerX(), 0, 0, 0);
						txtProgress.setLayoutParams(p);
					}
				} catch (Exception e) {
					Log.e("Error : ", e.toString());
					// If reading the thumb fails for any reason, the label falls back to a fixed
					// 20 px margin.
					p.setMargins(20, 0, 0, 0);
					txtProgress.setLayoutParams(p);
				}

			}
		});
		
		if (isComeFromGift)
		{
			((LinearLayout) findViewById(R.id.lvSpamDlgProgress)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtSpamDlgAlert)).setText("How many coins do you like to transfer?");
			((TextView) findViewById(R.id.txtSpamDlgAlertNote)).setVisibility(View.VISIBLE);
			// The first button text names the full balance, matching the progress set just below.
			txtSpamUser.setText(String.format("Transfer %d Coins", ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins)));
			txtSpamUser.setBackgroundResource(R.drawable.btn_promote);
			
			int nAvilPoints=ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins);
			
			// Capping the slider at the balance stops a transfer from exceeding it. A balance of 0
			// gives a range of 0 to 0. It starts at the balance, the amount the button names.
			sBar.setMax(nAvilPoints);   
			sBar.setProgress(nAvilPoints);
			
		}
		
		
		// Runs in both modes, so the user chooses the target before anything else on this screen
		// can be used.
		showBlockDialog();

	}

	/**
	 * Renders the balance followed by two spaces and replaces the last character with the coin
	 * image. For 150, the text "150  " has length 5, so the span covers index 4 to 5 and one space
	 * separates the number from the icon.
	 */
	public void UpdateAvilableCoin() {

		String Avil_bal = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins) + "  ";
		ImageSpan is = new ImageSpan(getApplicationContext(),
				R.drawable.coin);
		SpannableString strfinal = new SpannableString(Avil_bal);
		strfinal.setSpan(is, Avil_bal.length() - 1, Avil_bal.length(),
				0);
		txtAvilCoin.setText(strfinal);
	}
	
	public void showBlockDialog() {
		// Each call builds a new dialog and a new adapter over the same arrPfObj. Reopening it
		// from edtSearch therefore still shows the last results and rebinds the dialog fields to
		// the new views.
		dlgBlkUser = new Dialog(
				SpamUserActivity.this,
				android.R.style.Theme_Black_NoTitleBar);

		// The dialog cannot be cancelled, so it closes only through its back row, which finishes
		// the whole screen, or by picking a row.
		dlgBlkUser.setCancelable(false);
		dlgBlkUser.setContentView(R.layout.block_user_dialog);
		((TextView) dlgBlkUser.findViewById(R.id.txt_Promte_Title))
				.setText("Report User");

		String Avil_bal = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserTwitterAvailableCoins) + "  ";
		ImageSpan is = new ImageSpan(getApplicationContext(),
				R.drawable.coin);
		SpannableString strfinal = new SpannableString(Avil_bal);
		strfinal.setSpan(is, Avil_bal.length() - 1, Avil_bal.length(),
				0);
		((TextView) dlgBlkUser.findViewById(R.id.txt_Promte_AvilableCoins))
				.setText(strfinal);

		txtBlkAlert = (TextView) dlgBlkUser.findViewById(R.id.txtblkAlert);
		edtDlgSearch = (EditText) dlgBlkUser.findViewById(R.id.edtblkSearch);
		lvDlgSearch = (ListView) dlgBlkUser.findViewById(R.id.lvblkSearch);
		LvBack = (LinearLayout) dlgBlkUser
				.findViewById(R.id.layout_Promte_Back);

		adapter = new BlockUserAdapter(getApplicationContext(), arrPfObj,
				getLayoutInflater());
		lvDlgSearch.setAdapter(adapter);

		LvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.finish();
				dlgBlkUser.dismiss();
			}
		});

		edtDlgSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// One character shows the not-found message and empty text shows the hint; longer
				// text leaves the list to the delayed search.
				if (s.length() == 1) {
					lvDlgSearch.setVisibility(View.INVISIBLE);
					txtBlkAlert.setVisibility(View.VISIBLE);
					txtBlkAlert
							.setText("Username not found. Please try again.");
				} else if (s.length() <= 0) {
					lvDlgSearch.setVisibility(View.INVISIBLE);
					txtBlkAlert.setVisibility(View.VISIBLE);
					txtBlkAlert
							.setText("Make sure the @username is in our database");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Debounce: search only after typing pauses
				handler.removeCallbacks(runnable);
		        runnable = new Runnable() {
		            @Override
		            public void run() {
		            	String Query = edtDlgSearch.getText().toString();
		    			
		    			// The search runs only 800 ms after the last edit, so typing "abc" quickly
		    			// sends one query. Text shorter than 2 characters clears the results
		    			// instead of querying.
		    			if (Query.length() > 1)
		    				getBlockUser(Query);
		    			else
		    			{
		    				arrPfObj.clear();
		    				adapter.notifyDataSetChanged();
		    			}	
		            }
		        };
		        handler.postDelayed(runnable, 800);
			}
		});

		edtDlgSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					ConstantValue.hideKeyboard(getApplicationContext(),
							edtDlgSearch);
				}
				// Returning false lets the keyboard's default handling of the action continue.
				return false;
			}
		});

		lvDlgSearch
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						lvSpam.setVisibility(LinearLayout.VISIBLE);
						
						// In gift mode, the enter-name row is replaced by a row showing the
						// current user's image and handle as the sender.
						if (isComeFromGift)
						{
							lvEntrUser.setVisibility(LinearLayout.GONE);
							lvPFUser.setVisibility(LinearLayout.VISIBLE);
							if (ConstantKey.objProfile != null) {
								query.id(imgPFUser).image(
										ConstantKey.objProfile
												.getString(ConstantKey.kLBProfileTwitterProfileUrl));
							}
							txtPfUser.setText("@"
									+ ParseUser.getCurrentUser().getString(
											ConstantKey.kLBUserTwitterUserName));
						}
						
						// The position indexes arrPfObj directly, which holds because the adapter
						// was built over this same list.
						BlockUserObject obj = arrPfObj.get(position);

						txtName.setText(obj.getName());
						txtUserName.setText("@" + obj.getUserName());
						aQuery.id(imgProfile).image(obj.getImage(), options);

						strObjId = obj.getID();
						// Tapping the search box with the handle shown reopens the dialog to pick
						// a different user.
						edtSearch.setText("@"+obj.getUserName());
						
						dlgBlkUser.dismiss();
					}
				});
		dlgBlkUser.show();
	}
	
	private void getBlockUser(String strQuery) {

		txtBlkAlert.setVisibility(View.GONE);
		lvDlgSearch.setVisibility(View.VISIBLE);

		ConstantValue.hideKeyboard(getApplicationContext(),
				edtDlgSearch);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("text", strQuery);

		ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionfindUsersBySearch, map,
				new FunctionCallback<HashMap<String, Object>>() {
					@SuppressWarnings("unchecked")
					public void done(HashMap<String, Object> result,
							ParseException e) {

						if (e == null) {

							// The flag is compared through toString, so both a boolean true and
							// the string "true" pass.
							if (result.get("result").toString().equals("true")) {
								// The list is cleared only on a successful response; an error
								// message or a failed call leaves the previous results on screen.
								arrPfObj.clear();
								ArrayList<ParseObject> arr = ((ArrayList<ParseObject>) result
										.get("user"));
								if (arr.size() > 0) {
									for (int i = 0; i < arr.size(); i++) {
										// Each returned profile holds its user as a map under
										// kLBProfileUserId; the id and handle come from that map,
										// while the display name and image URL come from the
										// profile itself.
										HashMap<String, Object> user_id = (HashMap<String, Object>) arr
												.get(i).get(ConstantKey.kLBProfileUserId);
										
										String strId = (String) user_id
												.get(ConstantKey.kLBObjectId);
										String strUsername = (String) user_id
												.get(ConstantKey.kLBUserTwitterUserName);
										String strName = arr.get(i).getString(ConstantKey.kLBProfileTwitterName);
										String strImgUrl = arr.get(i).getString(ConstantKey.kLBProfileTwitterProfileUrl);
										
										BlockUserObject obj = new BlockUserObject(
												strId, strUsername, strName, strImgUrl);
										arrPfObj.add(obj);
									}
								} else {
									// An empty result leaves the list cleared and shows the
									// not-found message.
									txtBlkAlert.setVisibility(View.VISIBLE);
									txtBlkAlert
											.setText("Username not found. Please try again.");
								}
								adapter.notifyDataSetChanged();

							} else {
								txtBlkAlert.setVisibility(View.VISIBLE);
								// When the flag is not true, the server's own message is shown in
								// place of the list.
								txtBlkAlert.setText(result.get("message")
										.toString());

							}

						}
					}
				});
	}

}
