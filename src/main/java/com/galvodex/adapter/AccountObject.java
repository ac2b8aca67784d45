/*
 * Immutable record of one account, holding its id, display name, screen name, image URL, access
 * token, secret and a JSON string. All values are set once in the constructor and read through
 * getters.
 */
package com.galvodex.adapter;

public class AccountObject {

	private String id;
	private String name;
	private String screenname;
	private String image;
	private String strAccessToken;
	private String strSecret;
	private String strJson;
	
	/**
	 * Arguments are stored exactly as given, with no null checks.
	 */
	public AccountObject (String id, String name, String screenname, String imange, String strAccessToken, String strSecret, String strJSONObj){
		this.id = id;
		this.name =name;
		this.screenname = screenname;
		this.image = imange;
		this.strAccessToken = strAccessToken;
		this.strSecret = strSecret;
		this.strJson = strJSONObj;
	}
	
	public String getID(){
		return id;
	}
	public String getImage(){
		return image;
	}
	public String getName(){
		return name;
	}
	public String getScreenName(){
		return screenname;
	} 
	public String getAccessToken(){
		return strAccessToken;
	}
	public String getSecret(){
		return strSecret;
	}
	public String getJson(){
		return strJson;
	}
}
