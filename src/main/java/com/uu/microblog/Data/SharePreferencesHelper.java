/*
 * Wraps one named, private SharedPreferences file: putValue stores a string or boolean and commits
 * synchronously, while getValue reads a string back, or null when the key is absent.
 */
package com.uu.microblog.Data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesHelper {
	Context context;

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	public SharePreferencesHelper(Context c, String name) {
		context = c;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putValue(String key, String value) {
		// A fresh editor for each write, so each call commits only its own change.
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putValue(String key, boolean value) {
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public String getValue(String key) {
		return sp.getString(key, null);
	}
}
