package net.londatiga.android.twitter.util;

/**
 * 
 * @description Constants
 * 
 * @file Cons.java
 * 
 */

public class Cons {
	public static final boolean ENABLE_DEBUG = true;
	
	/**
	 * Twitter API v1.1 endpoint that returns the authenticated user's account.
	 */
	public static final String API_VERIFY_CREDENTIAL_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
	
	public static final String TAG = "AndroidTwitter";
}
