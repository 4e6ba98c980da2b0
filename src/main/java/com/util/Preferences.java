/*
 * Wraps one private SharedPreferences file named Constant.SP_NAME with typed getters and setters.
 * Each call opens the file afresh, and writes use commit, so a value is stored before the call
 * returns. A single static instance is created by the first getInstance call and keeps that first
 * Context; contexts passed in later calls are ignored.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences封装类
 * 
 *
 */
public class Preferences {
    private Context context;

    
    public Preferences(Context context) {
    	this.context = context;
    }
    
    public static Preferences instance = null;
    public static Preferences getInstance(Context context){
    	// Only the first call creates the instance, so the Context given then is used for every
    	// later read and write.
    	if (instance == null)  instance = new Preferences(context);
    	
    	return instance;
    }

	public void saveInt(String name, int value) {
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public int getInt(String name) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		// A missing key returns 0; the map only holds the one value just read.
		map.put(name, preferences.getInt(name, 0));
		return map.get(name);
	}

	public void saveString(String key,String value){
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getString(String key){
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		// A missing key returns "" rather than null, which ChatUtil's TextUtils.isEmpty check
		// treats as having no token.
		map.put(key,preferences.getString(key, ""));
		return map.get(key);
	}
	
	public boolean  getBool(String key){
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		// A missing key returns false.
		map.put(key,preferences.getBoolean(key, false));
		return map.get(key);
	}
	
	public void saveBool(String key,boolean b){
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, b);
		editor.commit();
	}

	public void clearAll() {
		SharedPreferences preferences = context.getSharedPreferences(Constant.SP_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// clear removes every key in the file, including the cached RongIM token and the saved
		// account fields.
		editor.clear();
		editor.commit();
	}

}
