/*
 * Holds one profile entry for a list: an id, display name, user name and image URL fixed at
 * construction, plus a follow flag that setIsFollow can change afterwards.
 */
package com.galvodex.adapter;

public class ProfileListObject {
	private String strid;
	private String strName;
	private String strUsername;
	private String strImageurl;
	private boolean isFollow;
	
	public ProfileListObject(String id,String Name,String Username,String imageUrl, boolean isFollow){
		this.strid=id;
		this.strName=Name;
		this.strUsername=Username;
		this.strImageurl=imageUrl;
		this.isFollow = isFollow;
	}
	public String GetId(){
		return strid;
	}
	public String GetName(){
		return strName;
	}
	public String GetUserName(){
		return strUsername;
	}
	public String GetImageurl(){
		return strImageurl;
	}
	
	public void setIsFollow(boolean isfollow){
		this.isFollow = isfollow;
	}
	public boolean IsFollow(){
		return isFollow;
	}
	
}
