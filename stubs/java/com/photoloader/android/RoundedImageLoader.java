package com.photoloader.android;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

/**
 * Stand-in for the RoundedImageLoader of the "photoloader" image cache library, which no registry
 * here serves: it hands the loading on to android-query (AQuery), with rounded corners.
 */
public class RoundedImageLoader {

	private final AQuery aQuery;
	private final ImageOptions options = new ImageOptions();

	public RoundedImageLoader(Context context) {
		aQuery = new AQuery(context);
		options.round = 10;
	}

	public void DisplayImage(String url, ImageView imageView) {
		aQuery.id(imageView).image(url, options);
	}
}
