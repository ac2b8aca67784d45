/*
 * Keeps a second ListObject list as a JSON array in the same "Arraylist" preferences file as
 * ArrayPref, under the kUserReviewed key, so the two lists share a file but not an entry. Every
 * change reads the list through getFavorites, edits it and writes the whole list back through
 * saveFavorites. Unlike ArrayPref, getFavorites returns null when nothing is stored yet, which is
 * why each changer checks for null.
 */
package com.galvodex.sharedprf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galvodex.constant.ConstantKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayReviewPref 
{
	
    /**
     * Overwrites only the kUserReviewed value. commit() writes synchronously.
     */
    public void saveFavorites(Context context, List<ListObject> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("Arraylist",
                Context.MODE_PRIVATE);
        editor = settings.edit();
 
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);
 
        editor.putString(ConstantKey.kUserReviewed, jsonFavorites);
 
        editor.commit();
    }
 
    /**
     * Returns false and writes nothing when an entry with the same ID exists. The product's ID
     * must not be null.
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
     * Replaces the first entry with the same ID in place. With nothing stored, the list is empty,
     * nothing is written, and true is still returned.
     */
    public boolean ReplaceFavorite(Context context, ListObject product) {
        List<ListObject> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<ListObject>();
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
     * Matching goes through ListObject.equals, which compares IDs. With no stored key, nothing is
     * written.
     */
    public void removeFavorite(Context context, ListObject product) {
        ArrayList<ListObject> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }
 
    /**
     * Returns null when the key is absent. Otherwise it returns a mutable ArrayList copy of the
     * decoded array.
     */
    public ArrayList<ListObject> getFavorites(Context context) {
        SharedPreferences settings;
        List<ListObject> favorites = null;
 
        settings = context.getSharedPreferences("Arraylist",
                Context.MODE_PRIVATE);
 
        if (settings.contains(ConstantKey.kUserReviewed)) {
        	
            String jsonFavorites = settings.getString(ConstantKey.kUserReviewed, null);
            Gson gson = new Gson();
            ListObject[] favoriteItems = gson.fromJson(jsonFavorites,
                    ListObject[].class);
 
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<ListObject>(favorites);
        } 
 
        return (ArrayList<ListObject>) favorites;
    }
   
}
