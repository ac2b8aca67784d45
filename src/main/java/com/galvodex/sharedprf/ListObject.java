package com.galvodex.sharedprf;

/**
 * Holds only an ID; the preference classes match entries by getID(), and two entries with the
 * same ID are equal, so a list read back from JSON removes the stored entry.
 */
public class ListObject {

    String id;

    public ListObject(String id) {
    	this.id = id;
    }

    public String getID() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListObject && java.util.Objects.equals(id, ((ListObject) other).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
