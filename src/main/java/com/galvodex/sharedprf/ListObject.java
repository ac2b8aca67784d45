package com.galvodex.sharedprf;

/**
 * Holds only an ID; the preference classes match entries by getID().
 */
public class ListObject {

    String id;

    public ListObject(String id) {
    	this.id = id;
    }

    public String getID() {
        return id;
    }
}
