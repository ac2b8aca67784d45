package net.londatiga.android.twitter.oauth;

/**
 * An access token with its secret, and the user it was issued to (user_id and screen_name of the
 * access-token answer).
 */
public class OauthAccessToken {
	private String mToken;
	private String mSecret;
	private String mUserId;
	private String mScreenName;
	
	public OauthAccessToken(String token, String secret, String userId, String screenName) {
		mToken = token;
		mSecret = secret;
		mUserId = userId;
		mScreenName = screenName;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public String getSecret() {
		return mSecret;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public String getScreenName() {
		return mScreenName;
	}
}
