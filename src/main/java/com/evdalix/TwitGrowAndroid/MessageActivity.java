/*
 * Shows the signed-in user's messages in a list, backed by a static list that later instances of
 * this screen reuse so they can show the last fetch at once. Tapping the reload image in the
 * tabbed parent's action bar shows a progress overlay and calls a Parse cloud function for the
 * user's messages. A non-empty result replaces the cached list, stores the first message's
 * creation date in a private preferences file, and gets a fresh adapter on the list view. Any
 * exception during setup sends the user to MainActivity in a new, cleared task.
 */
package com.evdalix.TwitGrowAndroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.adapter.MessageAdapter;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageActivity extends TabBaseActivity {
	ListView lvMessage;
	MessageAdapter adapter;
	ImageView imgReload;
	public SharedPreferences sharedPreference;
	/**
	 * Static, so it outlives this activity; it stays null until the first fetch that returns at
	 * least one message.
	 */
	public static ArrayList<ParseObject> arrMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.message_layout);

			// The "MessageCount" file holds the "lastDate" string written after each non-empty
			// fetch.
			sharedPreference = this.getApplicationContext().getSharedPreferences(
					"MessageCount", Context.MODE_PRIVATE);
			lvMessage = (ListView) findViewById(R.id.lv_Message);

			// The reload image is found in TabbedActivity's action bar rather than this layout, so
			// that bar must already exist; if the lookup throws, the catch below restarts at
			// MainActivity.
			imgReload = (ImageView) TabbedActivity.actionBarLayout
					.findViewById(R.id.imgActionbar);
			imgReload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SVProgressHUD.showInView(getApplicationContext(),
							"Loading...", true);
					GetMessage();
				}
			});

			// Nothing is fetched on create, so when no earlier fetch succeeded the list stays
			// empty until reload is tapped.
			if (arrMessage != null) {
				adapter = new MessageAdapter(getApplicationContext(),
						arrMessage, getLayoutInflater());
				lvMessage.setAdapter(adapter);
			}

		} catch (Exception e) {
			Intent mainIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			// These two flags clear the task's back stack, leaving MainActivity as the only
			// screen.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
			finish();
		}

	}

	private void GetMessage() {
		HashMap<String, Object> dictParams = new HashMap<String, Object>();
		dictParams.put("userId", ParseUser.getCurrentUser().getObjectId());
		ParseCloud.callFunctionInBackground(
				ConstantKey.kLBFunctionGetMessages, dictParams,
				new FunctionCallback<HashMap<String, Object>>() {
					public void done(HashMap<String, Object> dictArray,
							ParseException e) {
						// On a cloud error nothing is redrawn, but the overlay is still dismissed
						// below.
						if (e == null) {
							ArrayList<ParseObject> arrtmp = (ArrayList<ParseObject>) dictArray
									.get("messages");
							// An empty result leaves arrMessage as it was, so the previous list,
							// if any, is redrawn by the block below.
							if (arrtmp.size() > 0) {
								arrMessage = new ArrayList<ParseObject>();
								arrMessage.addAll(arrtmp);
								for (int i = 0; i < arrMessage.size(); i++) {
									System.out.println(arrMessage.get(0)
											.getCreatedAt().toString());
								}
								// Remember the date of the newest message
								SharedPreferences.Editor editor = sharedPreference.edit();
								editor.putString("lastDate",
										arrMessage.get(0).getCreatedAt()
												.toString());
								editor.commit();
							}
							if (arrMessage != null) {
								adapter = new MessageAdapter(getApplicationContext(),
										arrMessage, getLayoutInflater());
								lvMessage.setAdapter(adapter);
							}

						}
						SVProgressHUD.dismiss(getApplicationContext());
					}

				});

	}
}
