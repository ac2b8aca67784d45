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
	 * Requests are sent to API_BASE_URL (the "twitter.url" system property, Twitter itself by default) in
	 * place of TWITTER_URL. Signatures are still made over the address as given.
	 */
	public static final String TWITTER_URL = "https://api.twitter.com";
	public static final String API_BASE_URL = System.getProperty("twitter.url", TWITTER_URL);
	
	/**
	 * Twitter API v1.1 endpoint that returns the authenticated user's account.
	 */
	public static final String API_VERIFY_CREDENTIAL_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
	
	public static final String TAG = "AndroidTwitter";
}
