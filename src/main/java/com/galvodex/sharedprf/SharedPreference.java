/*
 * Stores a list of AccountObject entries as one JSON array under FAVORITES in the PREFS_NAME
 * preferences file. Every changing method loads the full list through getFavorites, edits it and
 * writes it back through saveFavorites, matching entries by getID(). getFavorites returns null
 * until something has been saved, so each changer guards for that case.
 */
package com.galvodex.sharedprf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galvodex.adapter.AccountObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference 
{

	/**
	 * This file and key together locate the stored JSON. Changing either one leaves earlier saved
	 * data unread.
	 */
	public static final String PREFS_NAME = "PRODUCT_APP";
    public static final String FAVORITES = "Product_Favorite";
 
    public SharedPreference() {
        super();
    }

    public void saveFavorites(Context context, List<AccountObject> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();
 
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);
 
        editor.putString(FAVORITES, jsonFavorites);
 
        editor.commit();
    }
 
    /**
     * Adds product only if no stored entry has its ID. With stored [a], adding a returns false
     * with no write, while adding b saves [a, b] and returns true.
     */
    public boolean addFavorite(Context context, AccountObject product) {
        List<AccountObject> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<AccountObject>();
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
     * Swaps product into the slot of the first entry with its ID, which keeps order. True is
     * returned whether or not a match was found.
     */
    public boolean ReplaceFavorite(Context context, AccountObject product) {
        List<AccountObject> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<AccountObject>();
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
     * Matches by getID() rather than equals. It removes only the first match and writes only when
     * one was found.
     */
    public void removeFavorite(Context context, AccountObject product) {
        ArrayList<AccountObject> favorites = getFavorites(context);
        if (favorites != null) {
        	for(int i = 0 ; i < favorites.size(); i++)
        		if(product.getID().equals(favorites.get(i).getID())){
        			favorites.remove(i);
        			saveFavorites(context, favorites);
        			return;
        		}
            
        }
    }
 
    /**
     * Returns null when nothing is stored. Otherwise it copies the decoded array into an ArrayList
     * so callers can add and remove.
     */
    public ArrayList<AccountObject> getFavorites(Context context) {
        SharedPreferences settings;
        List<AccountObject> favorites = null;
 
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
 
        if (settings.contains(FAVORITES)) {
        	
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            AccountObject[] favoriteItems = gson.fromJson(jsonFavorites,
                    AccountObject[].class);
 
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<AccountObject>(favorites);
        } 
 
        return (ArrayList<AccountObject>) favorites;
    }
   
	
}
