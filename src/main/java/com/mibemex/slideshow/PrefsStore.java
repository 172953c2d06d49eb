/*
 * Wraps one private SharedPreferences file in a singleton created lazily, with typed get and put
 * helpers that save through apply. A string list is stored as its count under the key, plus one
 * string per index under the key followed by that index. The context from the first getInstance
 * call opens the file; later contexts are ignored.
 */
package com.mibemex.slideshow;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PrefsStore {


    private final SharedPreferences prefs;
    private static PrefsStore instance;

    public SharedPreferences getPrefs(){
        return prefs;
    }

    private PrefsStore(Context context){

        prefs = context.getSharedPreferences("com.lwpslideshow.PREF_NAME", Context.MODE_PRIVATE);

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }


    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();

    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    // the list is stored as its size under key and one entry per index under key+index
    public void putStringList(String key, ArrayList<String> list){


        SharedPreferences.Editor editor=prefs.edit();
        // The old count tells how many old entries to remove. E.g. replacing a 3-item list with a
        // 1-item list removes key0 to key2, then writes key as 1 and key0 again.
        int listSize=prefs.getInt(key, 0);

        for(int i=0;i<listSize;i++){
            editor.remove(key+i);
        }

        if(listSize==list.size()){

            editor.putInt(key, 0);
        }
        editor.apply();

        editor.putInt(key, list.size());
        for(int i=0;i<list.size();i++){
            editor.putString(key + i, list.get(i));
        }
        editor.apply();


    }

    /**
     * Rebuilds the list from the stored count in index order; when the key is missing the count is
     * 0 and the list is empty.
     */
    public ArrayList<String> getStringList(String key){

        ArrayList<String> list=new ArrayList<>();

        int listSize=prefs.getInt(key,0);

        for(int i=0;i<listSize;i++){
            list.add(prefs.getString(key+i,""));
        }


        return list;
    }
}
