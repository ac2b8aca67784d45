package net.londatiga.android.twitter;

import android.app.Activity;
import android.net.Uri;

import net.londatiga.android.twitter.TwitterRequest.RequestListener;
import net.londatiga.android.twitter.oauth.OauthAccessToken;
import net.londatiga.android.twitter.oauth.OauthConsumer;
import net.londatiga.android.twitter.util.Cons;
import net.londatiga.android.twitter.util.URIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the consumer and the access token, and runs the three-legged sign-in: requestAuthorizeUrl,
 * then (after the authorize page has redirected to the callback URL with oauth_verifier)
 * requestAccessToken, then requestUser. Each step answers its listener on the main thread.
 */
public class Twitter {
	private static final String REQUEST_TOKEN_URL 	= "https://api.twitter.com/oauth/request_token";
	private static final String AUTHORIZE_URL 		= "https://api.twitter.com/oauth/authorize";
	private static final String ACCESS_TOKEN_URL 	= "https://api.twitter.com/oauth/access_token";
	
	private OauthConsumer mConsumer;
	private String mCallbackUrl;
	private OauthAccessToken mRequestToken;
	private OauthAccessToken mAccessToken;
	
	public interface Listener<T> {
		public void onSuccess(T result);
		public void onError(String error);
	}
	
	/**
	 * The activity is not used; the callers pass their own.
	 */
	public Twitter(Activity activity, String consumerKey, String consumerSecret, String callbackUrl) {
		mConsumer 		= new OauthConsumer(consumerKey, consumerSecret);
		mCallbackUrl 	= callbackUrl;
	}
	
	public OauthConsumer getConsumer() {
		return mConsumer;
	}
	
	/**
	 * null until requestAccessToken has succeeded or setAccessToken was called.
	 */
	public OauthAccessToken getAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * Takes a saved access token.
	 */
	public void setAccessToken(OauthAccessToken token) {
		mAccessToken = token;
	}
	
	/**
	 * Gets a request token (kept in this object) and answers the authorize page's URL to open in the browser.
	 */
	public void requestAuthorizeUrl(final Listener<String> listener) {
		// No token yet: the call is signed with the consumer secret alone, and the callback URL
		// goes in the header.
		new TwitterRequest(mConsumer, null).createRequest("POST", REQUEST_TOKEN_URL, null, mCallbackUrl, null, new RequestListener() {
			public void onSuccess(String response) {
				// A 2xx answer without oauth_token is treated as an error, with its body handed
				// on.
				String token = value(response, "oauth_token");
				
				if (token == null) {
					listener.onError(response);
					return;
				}
				
				// Kept for requestAccessToken, which signs with it; another Twitter object does
				// not have it.
				mRequestToken = new OauthAccessToken(token, value(response, "oauth_token_secret"));
				
				// Rewritten the same way createRequest rewrites request addresses, so the browser
				// reaches the same host as the API calls.
				listener.onSuccess(AUTHORIZE_URL.replace(Cons.TWITTER_URL, Cons.API_BASE_URL) + "?oauth_token=" + URIUtil.encode(token));
			}
			
			public void onError(String error) {
				listener.onError(error);
			}
		});
	}
	
	/**
	 * Trades the request token of requestAuthorizeUrl (on this same object) and the oauth_verifier of the
	 * callback URL for the access token, which this object keeps and answers.
	 */
	public void requestAccessToken(String verifier, final Listener<OauthAccessToken> listener) {
		// Must follow a successful requestAuthorizeUrl on this same object, since the header is
		// signed with mRequestToken.
		new TwitterRequest(mConsumer, mRequestToken).createRequest("POST", ACCESS_TOKEN_URL, null, null, verifier, new RequestListener() {
			public void onSuccess(String response) {
				String token = value(response, "oauth_token");
				
				if (token == null) {
					listener.onError(response);
					return;
				}
				
				mAccessToken = new OauthAccessToken(token, value(response, "oauth_token_secret"));
				
				listener.onSuccess(mAccessToken);
			}
			
			public void onError(String error) {
				listener.onError(error);
			}
		});
	}
	
	/**
	 * The signed-in user (account/verify_credentials), signed with the access token.
	 */
	public void requestUser(final Listener<TwitterUser> listener) {
		// Needs mAccessToken, from requestAccessToken or setAccessToken, to sign the call.
		new TwitterRequest(mConsumer, mAccessToken).createRequest("GET", Cons.API_VERIFY_CREDENTIAL_URL, null, new RequestListener() {
			public void onSuccess(String response) {
				TwitterUser user = new TwitterUser();
				
				try {
					JSONObject json = new JSONObject(response);
					
					// id_str keeps the 64-bit id as text rather than a number.
					user.userId 			= string(json, "id_str");
					user.name 				= string(json, "name");
					user.screenName 		= string(json, "screen_name");
					user.location 			= string(json, "location");
					user.description 		= string(json, "description");
					user.profileImageUrl 	= string(json, "profile_image_url");
					user.website 			= string(json, "url");
					// optInt gives 0 when the count is missing.
					user.followerCount 		= json.optInt("followers_count");
				} catch (JSONException e) {
					listener.onError(e.getMessage());
					return;
				}
				
				listener.onSuccess(user);
			}
			
			public void onError(String error) {
				listener.onError(error);
			}
		});
	}
	
	/**
	 * A value of a "name=value&..." answer, decoded, or null.
	 */
	private static String value(String response, String name) {
		// Matching on the name with its equals sign keeps oauth_token from matching
		// oauth_token_secret.
		for (String pair : response.split("&")) {
			if (pair.startsWith(name + "=")) return Uri.decode(pair.substring(name.length() + 1));
		}
		
		return null;
	}
	
	/**
	 * A string field, null when missing or JSON null.
	 */
	private static String string(JSONObject json, String name) {
		// optString alone would turn a JSON null into the text "null".
		return json.isNull(name) ? null : json.optString(name);
	}
}
