/*
 * Immutable holder for one blocked user's id, username, display name and image URL, all fixed at
 * construction.
 */
package com.galvodex.adapter;

public class BlockUserObject {

	private String id;
	private String username;
	private String name;
	private String image;
	
	/**
	 * The argument order is id, username, name, image; swapping the two name arguments puts them
	 * in the wrong fields.
	 */
	public BlockUserObject (String id, String username, String name, String imange){
		this.id = id;
		this.username =username;
		this.name = name;
		this.image = imange;
	}
	
	public String getID(){
		return id;
	}
	public String getImage(){
		return image;
	}
	public String getUserName(){
		return username;
	}
	public String getName(){
		return name;
	} 
}
