package com.galvodex.adapter;

public class BlockUserObject {

	private String id;
	private String name;
	private String screenname;
	private String image;
	
	public BlockUserObject (String id, String username, String screenname, String imange){
		this.id = id;
		this.name =username;
		this.screenname = screenname;
		this.image = imange;
	}
	
	public String getID(){
		return id;
	}
	public String getImage(){
		return image;
	}
	public String getUserName(){
		return name;
	}
	public String getScreenName(){
		return screenname;
	} 
}
