/*
 * Shows a static explanation screen that can be left in two ways, by the close image or by the
 * action bar's home item, and both use back navigation.
 */
package com.evdalix.TwitGrowAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class HowItWorksActivity extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hows_work);
	
		ImageView imgClose = (ImageView) findViewById(R.id.img_Info_Close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
	}

	/**
	 * Only the home item is handled here; every other item goes to the default Activity handling.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
