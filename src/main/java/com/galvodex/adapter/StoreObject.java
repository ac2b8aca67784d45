/*
 * Pairs a display name with a Parse record for a store entry; both are set once at construction.
 */
package com.galvodex.adapter;

import com.parse.ParseObject;

public class StoreObject {
	private String strTitle;
	private ParseObject objMst;
	public StoreObject(String Name,ParseObject objMst){
		this.strTitle=Name;
		this.objMst=objMst;
	}
	public String GetName(){
		return strTitle;
	}
	public ParseObject GetObject(){
		return objMst;
	}
}
