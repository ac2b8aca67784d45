package com.galvodex.adapter;

import com.parse.ParseObject;

/**
 * One list entry: either a titled section header or a campaign row carrying its ParseObject. The
 * adapter reads only the title for headers.
 */
public class PromoteObject {
	private String strTitle;
	private boolean isSection;
	private ParseObject objPromote;
	private int type;		// 1 for tweet, 2 for fav, 3 for reetweet
	
	/**
	 * The last argument is stored as the row type that PromoteAdapter switches on.
	 */
	public PromoteObject(String Title, boolean isSection, ParseObject obj,int pos){
		this.strTitle=Title;
		this.isSection=isSection;
		this.objPromote=obj;
		this.type=pos;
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
