package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

/**
 * Static help screen, with the way in to reporting a user. The close icon and the action-bar home
 * button both leave it the same way Back does.
 */
public class HelpActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
	
		ImageView imgClose = (ImageView) findViewById(R.id.img_Help_Close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The close icon leaves the same way Back does.
				onBackPressed();
			}
		});
		
		findViewById(R.id.txt_Help_Report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened on top of this screen, so Back returns here.
				startActivity(new Intent(getApplicationContext(), SpamUserActivity.class));
			}
		});
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        // The action-bar Up button is handled as Back, not as navigation to a parent screen.
        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
