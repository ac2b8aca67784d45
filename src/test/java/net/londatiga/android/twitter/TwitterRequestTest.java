/*
 * Tests TwitterRequest. The first test checks request signing against one fixed set of inputs and
 * its expected signature. The second runs the OAuth flow of Twitter against the local server: it
 * gets an authorize URL, follows it for one screen name without redirects to take the verifier
 * from the Location header, and exchanges that verifier for an access token. It then sends signed
 * requests whose answers must reach the listener. MainLooperWait.Result turns each callback into a
 * value the test thread can wait on.
 */
package net.londatiga.android.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evdalix.TwitGrowAndroid.AppTest;
import com.evdalix.TwitGrowAndroid.MainLooperWait;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import net.londatiga.android.twitter.oauth.OauthAccessToken;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class TwitterRequestTest extends AppTest {

	@Test
	public void signsTwittersDocumentedExample() {
		// The expected base64 signature for this method, URL, parameter list and the consumer and
		// token secrets.
		assertEquals("hCtSmYh+iHYCEqBWrE7C7hYmtUk=", TwitterRequest.getSignature("POST", "https://api.twitter.com/1.1/statuses/update.json",
				Arrays.asList(new BasicNameValuePair("include_entities", "true"),
						new BasicNameValuePair("status", "Hello Ladies + Gentlemen, a signed OAuth request!"),
						new BasicNameValuePair("oauth_consumer_key", "xvz1evFS4wEEPTGEFPHBog"),
						new BasicNameValuePair("oauth_nonce", "kYjzVBB8Y0ZFabxSWbWovY3uYSQ2pTgmZeNu2VS4cg"),
						new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"),
						new BasicNameValuePair("oauth_timestamp", "1318622958"),
						new BasicNameValuePair("oauth_token", "379629081-TrCcUDmFiGpMDrEGElAFRpVFFO2IwXVlP3tqZFKd"),
						new BasicNameValuePair("oauth_version", "1.0")),
				"kAcSOqF21Fu85e7zjz7ZN2U4ZRhfV3WpwPAoE3Z7kBw", "LswwdoUaIvS8ltyTt5jkRh4J50vUPVVHtR2YPi5kE"));
	}

	/** Signed in as grace: a GET with a query reaches onSuccess, a POST the stand-in refuses reaches onError. */
	@Test
	public void theStandInsAnswersReachTheListener() throws Exception {
		// No Activity is passed; the callback URL is the one the server redirects to.
		Twitter twitter = new Twitter(null, "standin-consumer-key", "standin-consumer-secret", "twitgrow://twitter-callback");
		MainLooperWait.Result<String> page = new MainLooperWait.Result<>();
		twitter.requestAuthorizeUrl(new Twitter.Listener<String>() {
			public void onSuccess(String url) { page.set(url, null); }
			public void onError(String error) { page.set(null, new Exception(error)); }
		});
		// Redirects are turned off so the Location header, which carries the oauth_verifier, can
		// be read directly.
		HttpURLConnection authorize = (HttpURLConnection) new URL(page.getOrThrow() + "&screen_name=grace").openConnection();
		authorize.setInstanceFollowRedirects(false);
		MainLooperWait.Result<OauthAccessToken> token = new MainLooperWait.Result<>();
		twitter.requestAccessToken(Uri.parse(authorize.getHeaderField("Location")).getQueryParameter("oauth_verifier"),
				new Twitter.Listener<OauthAccessToken>() {
					public void onSuccess(OauthAccessToken result) { token.set(result, null); }
					public void onError(String error) { token.set(null, new Exception(error)); }
				});
		// Fails the test if the token exchange reached onError.
		token.getOrThrow();

		TwitterRequest request = new TwitterRequest(twitter.getConsumer(), twitter.getAccessToken());
		// A GET the server answers must reach onSuccess with the user's JSON.
		assertTrue(answer(request, "GET", "users/show.json", "heidi").startsWith("onSuccess {\"id\":1008,"));
		// A POST for an unknown user must reach onError with the error body unchanged.
		assertEquals("onError {\"errors\":[{\"code\":108,\"message\":\"Cannot find specified user.\"}]}",
				answer(request, "POST", "friendships/create.json", "nobody_here"));
	}

	/**
	 * Both callbacks store a value and no exception, so the "onSuccess" or "onError" prefix is
	 * what tells them apart. getOrThrow blocks until one of them runs.
	 */
	static String answer(TwitterRequest request, String method, String path, String screenName) {
		MainLooperWait.Result<String> answer = new MainLooperWait.Result<>();
		request.createRequest(method, "https://api.twitter.com/1.1/" + path,
				Collections.singletonList(new BasicNameValuePair("screen_name", screenName)), new TwitterRequest.RequestListener() {
					public void onSuccess(String response) { answer.set("onSuccess " + response, null); }
					public void onError(String error) { answer.set("onError " + error, null); }
				});
		return answer.getOrThrow();
	}
}
