package com.photoloader.android;

import android.content.Context;

/**
 * Stand-in for the ImageLoader of the "photoloader" image cache library, which no registry here
 * serves. The adapters only create one (they load their images with android-query, AQuery), so
 * only the constructor is here.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
