/*
 * Persists a list of ListObject entries as one JSON array string. Each changing method reads the
 * whole list through getFavorites, edits that copy and writes all of it back through
 * saveFavorites, so the stored string is the only state they share. Entries are matched by
 * getID().
 */
package com.galvodex.sharedprf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galvodex.constant.ConstantKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores a list of ListObject as one JSON string in the "Arraylist" preferences file, under the
 * kUserFollowEvdalix key.
 */
public class ArrayPref 
{
	
    /**
     * The JSON overwrites the previous value. commit() writes synchronously, so a getFavorites
     * call right after sees the new list.
     */
    public void saveFavorites(Context context, List<ListObject> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("Arraylist",
                Context.MODE_PRIVATE);
        editor = settings.edit();
 
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);
 
        editor.putString(ConstantKey.kUserFollowEvdalix, jsonFavorites);
 
        editor.commit();
    }
 
    /**
     * Rejects a duplicate ID without writing. With stored IDs [a, b], adding b returns false,
     * while adding c saves [a, b, c] and returns true. The product's ID must not be null.
     */
    public boolean addFavorite(Context context, ListObject product) {
        List<ListObject> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<ListObject>();
        for(int i = 0; i < favorites.size(); i++){
        	if(product.getID().equals(favorites.get(i).getID())){
        		return false;
        	}
        }
        favorites.add(product);
        saveFavorites(context, favorites);
        return true;
    }
    /**
     * Puts product at the index of the first entry with its ID, which keeps list order. It writes
     * only on a match, yet always returns true.
     */
    public boolean ReplaceFavorite(Context context, ListObject product) {
        List<ListObject> favorites = getFavorites(context);
        for(int i = 0; i < favorites.size(); i++){
        	if(product.getID().equals(favorites.get(i).getID())){
        		favorites.remove(i);
        		favorites.add(i, product);
        		saveFavorites(context, favorites);
        		break;
        	}
        }
        return true;
    }
    /**
     * remove(product) uses ListObject.equals, which compares IDs, so the stored entry with that ID
     * is removed. The list is rewritten even when nothing matched.
     */
    public void removeFavorite(Context context, ListObject product) {
        ArrayList<ListObject> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }
 
    public ArrayList<ListObject> getFavorites(Context context) {
        SharedPreferences settings;
        List<ListObject> favorites;
 
        settings = context.getSharedPreferences("Arraylist",
                Context.MODE_PRIVATE);
 
        if (settings.contains(ConstantKey.kUserFollowEvdalix)) {
        	
            String jsonFavorites = settings.getString(ConstantKey.kUserFollowEvdalix, null);
            Gson gson = new Gson();
            ListObject[] favoriteItems = gson.fromJson(jsonFavorites,
                    ListObject[].class);
 
            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList gives a fixed-size list, so this copy lets callers add and remove. A
            // missing key yields an empty list rather than null.
            favorites = new ArrayList<ListObject>(favorites);
        } else
        {
        	 return new ArrayList<ListObject>();
        	
        }
 
        return (ArrayList<ListObject>) favorites;
    }
   
}
