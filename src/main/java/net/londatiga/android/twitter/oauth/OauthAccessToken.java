/*
 * Holds an OAuth token and its secret. No code here changes them after construction.
 */
package net.londatiga.android.twitter.oauth;

/**
 * An access token with its secret.
 */
public class OauthAccessToken {
	private String mToken;
	private String mSecret;
	
	public OauthAccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public String getSecret() {
		return mSecret;
	}
}
