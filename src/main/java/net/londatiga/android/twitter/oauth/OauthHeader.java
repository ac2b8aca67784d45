/*
 * Builds the value of an OAuth Authorization header as one string. Each builder joins the protocol
 * parameters as key="value" pairs in alphabetical key order, with every value passed through
 * URIUtil.encode. Callers supply an already computed signature, nonce and timestamp. The three
 * builders differ only in which of oauth_callback, oauth_token and oauth_verifier they include.
 */
package net.londatiga.android.twitter.oauth;

import net.londatiga.android.twitter.util.URIUtil;

public class OauthHeader {
	/**
	 * Callers must pass these seven strings in this parameter order, since every argument is a
	 * String and a swap is not caught at compile time.
	 */
	public static String buildRequestHeader(String consumerKey, String nonce, String signature, String signatureMethod, String timestamp,
			String token, String version) {

		String result = 
					"Oauth " +
					"oauth_consumer_key=\"" + URIUtil.encode(consumerKey) + "\", " +
					"oauth_nonce=\"" + URIUtil.encode(nonce) + "\", " +
					"oauth_signature=\"" + URIUtil.encode(signature) + "\", " +
					"oauth_signature_method=\""  + URIUtil.encode(signatureMethod) + "\", " +
					"oauth_timestamp=\"" + URIUtil.encode(timestamp) + "\", " +
					"oauth_token=\"" + URIUtil.encode(token) + "\", " +
					"oauth_version=\"" + URIUtil.encode(version) + "\"";
		
		return result;
	}
	
	/**
	 * Header for the request-token step, before any token exists: oauth_callback is included and
	 * oauth_token is left out.
	 */
	public static String buildRequestTokenHeader(String callback, String consumerKey, String nonce, String signature, String signatureMethod, String timestamp,
			String version) {
		
		String result = 
					"Oauth " +
					"oauth_callback=\"" + URIUtil.encode(callback) + "\", " +
					"oauth_consumer_key=\"" + URIUtil.encode(consumerKey) + "\", " +
					"oauth_nonce=\"" + URIUtil.encode(nonce) + "\", " +
					"oauth_signature=\"" + URIUtil.encode(signature) + "\", " +
					"oauth_signature_method=\""  + URIUtil.encode(signatureMethod) + "\", " +
					"oauth_timestamp=\"" + URIUtil.encode(timestamp) + "\", " +
					"oauth_version=\"" + URIUtil.encode(version) + "\""; 
		
		return result;
	}
	
	/**
	 * This eight-string overload adds oauth_verifier between oauth_token and oauth_version, which
	 * keeps the same alphabetical order as the other builders.
	 */
	public static String buildRequestHeader(String consumerKey, String nonce, String signature, String signatureMethod, String timestamp,
			String token, String verifier, String version) {
		
		String result = 
					"Oauth " +
					"oauth_consumer_key=\"" + URIUtil.encode(consumerKey) + "\", " +
					"oauth_nonce=\"" + URIUtil.encode(nonce) + "\", " +
					"oauth_signature=\"" + URIUtil.encode(signature) + "\", " +
					"oauth_signature_method=\""  + URIUtil.encode(signatureMethod) + "\", " +
					"oauth_timestamp=\"" + URIUtil.encode(timestamp) + "\", " +
					"oauth_token=\"" + URIUtil.encode(token) + "\", " +
					"oauth_verifier=\"" + URIUtil.encode(verifier) + "\", " +
					"oauth_version=\"" + URIUtil.encode(version) + "\"";
		
		return result;
	}
}
