/*
 * Loads each typeface from the assets on its first request and keeps it in a static field. Later
 * calls return that same instance, whatever context they pass.
 */
package com.galvodex.constant;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts, from assets/fonts, each loaded once.
 */
public class TextTypeFace {

	private static Typeface helveticaBold;
	private static Typeface helveticaRegular;

	public static Typeface helvetica_bold(Context context) {
		if (helveticaBold == null) {
			// The path is relative to the assets root; a missing file makes createFromAsset fail.
			helveticaBold = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_bold.otf");
		}
		return helveticaBold;
	}

	public static Typeface helvetica_Regular(Context context) {
		if (helveticaRegular == null) {
			helveticaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_regular.otf");
		}
		return helveticaRegular;
	}
}
