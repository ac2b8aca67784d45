package net.londatiga.android.twitter;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.londatiga.android.twitter.oauth.OauthAccessToken;
import net.londatiga.android.twitter.oauth.OauthConsumer;
import net.londatiga.android.twitter.oauth.OauthHeader;
import net.londatiga.android.twitter.util.Cons;
import net.londatiga.android.twitter.util.URIUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends Twitter API calls signed with OAuth 1.0a HMAC-SHA1 on a background thread and answers the
 * listener on the main thread.
 */
public class TwitterRequest {
	private static final String SIGNATURE_METHOD = "HMAC-SHA1";
	private static final String VERSION = "1.0";
	
	private OauthConsumer mConsumer;
	private OauthAccessToken mToken;
	
	public interface RequestListener {
		public void onSuccess(String response);
		public void onError(String error);
	}
	
	/**
	 * token may be null only for the request-token call of Twitter.
	 */
	public TwitterRequest(OauthConsumer consumer, OauthAccessToken token) {
		mConsumer = consumer;
		mToken = token;
	}
	
	/**
	 * method is "GET" (params go in the query) or "POST" (params go in a form body). params may be null.
	 * A non-2xx answer reaches onError with the response body, an I/O failure with its message.
	 */
	public void createRequest(String method, String url, List<NameValuePair> params, RequestListener listener) {
		createRequest(method, url, params, null, null, listener);
	}
	
	/**
	 * The sign-in calls of Twitter: callback is set for the request token (no token then), verifier for
	 * the access token (the token is then the request token).
	 */
	void createRequest(final String method, String url, final List<NameValuePair> params, String callback, String verifier,
			final RequestListener listener) {
		// Signed against the original url; only the address actually sent to is rewritten below.
		final String authorization 	= buildHeader(method, url, params, callback, verifier);
		final String address 		= url.replace(Cons.TWITTER_URL, Cons.API_BASE_URL);
		// Bound to the main looper, so listeners run on the main thread whichever thread calls
		// createRequest.
		final Handler handler 		= new Handler(Looper.getMainLooper());
		
		new Thread(new Runnable() {
			public void run() {
				String response;
				boolean success = false;
				
				try {
					response = send(method, address, params, authorization);
					success = true;
				} catch (IOException e) {
					response = e.getMessage();
				}
				
				final String result = response;
				final boolean ok = success;
				
				handler.post(new Runnable() {
					public void run() {
						if (ok) listener.onSuccess(result); else listener.onError(result);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The signed Authorization header of a call (the parameters as in createRequest).
	 */
	String buildHeader(String method, String url, List<NameValuePair> params, String callback, String verifier) {
		// A fresh nonce per header: 32 hex characters from a random UUID.
		String nonce 		= UUID.randomUUID().toString().replace("-", "");
		// Seconds, not milliseconds, as OAuth requires.
		String timestamp 	= String.valueOf(System.currentTimeMillis() / 1000);
		
		// The order of adding does not matter, because getSignature sorts.
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		
		if (callback != null) all.add(new BasicNameValuePair("oauth_callback", callback));
		all.add(new BasicNameValuePair("oauth_consumer_key", mConsumer.getKey()));
		all.add(new BasicNameValuePair("oauth_nonce", nonce));
		all.add(new BasicNameValuePair("oauth_signature_method", SIGNATURE_METHOD));
		all.add(new BasicNameValuePair("oauth_timestamp", timestamp));
		if (mToken != null) all.add(new BasicNameValuePair("oauth_token", mToken.getToken()));
		if (verifier != null) all.add(new BasicNameValuePair("oauth_verifier", verifier));
		all.add(new BasicNameValuePair("oauth_version", VERSION));
		// Request parameters are signed too; for POST that holds because the body is form-encoded.
		if (params != null) all.addAll(params);
		
		// Without a token the signing key still ends in '&', followed by an empty token secret.
		String signature = getSignature(method, url, all, mConsumer.getSecret(), (mToken == null) ? "" : mToken.getSecret());
		
		// Each header must carry exactly the oauth_* values signed above, or the server's
		// signature check fails.
		if (callback != null) {
			return OauthHeader.buildRequestTokenHeader(callback, mConsumer.getKey(), nonce, signature, SIGNATURE_METHOD, timestamp, VERSION);
		} else if (verifier != null) {
			return OauthHeader.buildRequestHeader(mConsumer.getKey(), nonce, signature, SIGNATURE_METHOD, timestamp, mToken.getToken(), verifier, VERSION);
		}
		
		// Ordinary calls require an access token in mToken.
		return OauthHeader.buildRequestHeader(mConsumer.getKey(), nonce, signature, SIGNATURE_METHOD, timestamp, mToken.getToken(), VERSION);
	}
	
	/**
	 * OAuth 1.0a HMAC-SHA1 signature (Base64). params holds every oauth_* parameter except oauth_signature
	 * and every request parameter; url is the address without its query.
	 */
	public static String getSignature(String method, String url, List<NameValuePair> params, String consumerSecret, String tokenSecret) {
		List<String[]> pairs = new ArrayList<String[]>();
		
		for (NameValuePair param : params) {
			// Names and values are encoded before sorting, because the order is defined on the
			// encoded forms.
			pairs.add(new String[] { URIUtil.encode(param.getName()), URIUtil.encode(param.getValue()) });
		}
		
		Collections.sort(pairs, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				// Equal names are ordered by value as text: a=10 sorts before a=2.
				int result = a[0].compareTo(b[0]);
				
				return (result != 0) ? result : a[1].compareTo(b[1]);
			}
		});
		
		StringBuilder paramString = new StringBuilder();
		
		for (String[] pair : pairs) {
			if (paramString.length() > 0) paramString.append('&');
			paramString.append(pair[0]).append('=').append(pair[1]);
		}
		
		// The parameter string is encoded a second time, so '=' becomes %3D and an already encoded
		// space becomes %2520.
		String base = method.toUpperCase() + "&" + URIUtil.encode(url) + "&" + URIUtil.encode(paramString.toString());
		// The '&' stays even when tokenSecret is empty.
		String key 	= URIUtil.encode(consumerSecret) + "&" + URIUtil.encode(tokenSecret);
		
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			
			// NO_WRAP keeps the signature on one line; a line break would break the header.
			return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// HmacSHA1 and UTF-8 are standard on the platform, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Sends the call and returns the body of a 2xx answer; any other answer throws with its body as message.
	 */
	static String send(String method, String address, List<NameValuePair> params, String authorization) throws IOException {
		StringBuilder form = new StringBuilder();
		
		if (params != null) {
			for (NameValuePair param : params) {
				if (form.length() > 0) form.append('&');
				// Same encoding as in getSignature, so the values sent match the values signed.
				form.append(URIUtil.encode(param.getName())).append('=').append(URIUtil.encode(param.getValue()));
			}
		}
		
		boolean post = method.equalsIgnoreCase("POST");
		
		// GET parameters go in the query; the address must not carry a query already.
		if (!post && form.length() > 0) address += "?" + form;
		
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		
		connection.setRequestMethod(method.toUpperCase());
		connection.setRequestProperty("Authorization", authorization);
		
		if (post) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			// A POST with null or empty params sends an empty body.
			OutputStream out = connection.getOutputStream();
			
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		
		int code 		= connection.getResponseCode();
		// getInputStream throws on error codes, so the error stream is read instead; it may be
		// null.
		InputStream in 	= (code >= 200 && code < 300) ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		
		if (in != null) {
			byte[] buffer = new byte[4096];
			int count;
			
			while ((count = in.read(buffer)) != -1) body.write(buffer, 0, count);
			in.close();
		}
		
		connection.disconnect();
		
		String response = body.toString("UTF-8");
		
		// The body is read before throwing, so onError receives the server's message.
		if (code < 200 || code >= 300) throw new IOException(response);
		
		return response;
	}
}
