/*
 * Holds the consumer key, sent as oauth_consumer_key, and its secret, which forms the signing
 * key's first half.
 */
package net.londatiga.android.twitter.oauth;

/**
 * The application's consumer key and secret.
 */
public class OauthConsumer {
	private String mKey;
	private String mSecret;
	
	public OauthConsumer(String key, String secret) {
		mKey = key;
		mSecret = secret;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public String getSecret() {
		return mSecret;
	}
}
