/*
 * Wraps one entry of the promotion list: either a section header shown by its title, or a campaign
 * carrying its Parse record, with a type code that selects how it is drawn.
 */
package com.galvodex.adapter;

import com.parse.ParseObject;

public class PromoteObject {
	private String strTitle;
	private boolean isSection;
	private ParseObject objPromote;
	private int type;		// 0 for a section, 1 for followers, 2 for likes, 3 for retweets
	
	public PromoteObject(String Title, boolean isSection, ParseObject obj,int type){
		this.strTitle=Title;
		this.isSection=isSection;
		this.objPromote=obj;
		this.type=type;
	}
	public String GetTitle(){
		return strTitle;
	}
	public boolean IsSection(){
		return isSection;
	}
	public ParseObject GetPromoteObject(){
		return objPromote;
	}
	public int GetType(){
		return type;
	}
}
