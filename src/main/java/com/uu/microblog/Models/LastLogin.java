/*
 * Keeps a single saved login record in the LASTLOGIN table, always under id 0. addLastLogin
 * deletes any row with id 0 and then inserts the new values, so id 0 holds only the latest record.
 * getLastLogin reads that row back, or returns null when there is none, and delLastLogin removes
 * it. Each static method first reassigns the shared static db handle from DBHelper.
 */
package com.uu.microblog.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.microblog.Data.DBHelper;

public class LastLogin {
	public static final String TABLE_NAME = "LASTLOGIN";
	/**
	 * Stored as the text "true" or "false" instead of a number.
	 */
	boolean islogin;//是否是最近登录用户
	String expires_in;
	String user_id;
	String refresh_token;
	String access_token;
	String timeStart;
	String username;
	String password; 
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getTimeStart() {
		return timeStart;
	}
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}
	/**
	 * Shared by the static methods and reassigned at the start of each one.
	 */
	public static SQLiteDatabase db;
	
	public static void addLastLogin(Context context,LastLogin ll){
		db = DBHelper.getInstance(context).getDB();
		String isolgin = ll.islogin ?"true": "false";  
		ContentValues values = new ContentValues();
    	// The id is fixed at 0, so every saved login takes the same slot.
    	values.put("id", 0);
    	values.put("islogin", isolgin);
    	values.put("expires_in", ll.expires_in);
    	values.put("refresh_token", ll.refresh_token);
    	values.put("user_id", ll.user_id);
    	values.put("access_token", ll.access_token);
    	values.put("timestart", ll.getTimeStart());
    	values.put("username", ll.getUsername());
    	values.put("password",ll.getPassword());
    	// The delete runs first, so after the insert only the new values sit under id 0.
    	db.execSQL("delete from "+LastLogin.TABLE_NAME+" where id = 0");
		db.insert(LastLogin.TABLE_NAME, null, values);
	}
	public static void delLastLogin(Context context){
		db = DBHelper.getInstance(context).getDB();
		db.execSQL("delete from "+LastLogin.TABLE_NAME+" where id = 0");
	}
	public static LastLogin getLastLogin(Context context){
		db = DBHelper.getInstance(context).getDB();
		LastLogin ll = new LastLogin();
		 String sql = "Select * from " + LastLogin.TABLE_NAME + " where " + "id" + " = " + 0 ;
		 Cursor cur = db.rawQuery(sql, new String[]{});
		 if(cur.moveToFirst()){
			 // Any stored value other than exactly "true", including null, reads back as false.
			 ll.setIslogin(("true").equals(cur.getString(cur.getColumnIndex("islogin"))));
			 ll.setAccess_token(cur.getString(cur.getColumnIndex("access_token")));
			 ll.setRefresh_token(cur.getString(cur.getColumnIndex("refresh_token")));
			 ll.setUser_id(cur.getString(cur.getColumnIndex("user_id")));
			 ll.setExpires_in(cur.getString(cur.getColumnIndex("expires_in")));
			 ll.setTimeStart(cur.getString(cur.getColumnIndex("timestart")));
			 ll.setUsername(cur.getString(cur.getColumnIndex("username")));
			 ll.setPassword(cur.getString(cur.getColumnIndex("password")));
		 }else{
			 // Returns null when no row with id 0 exists, so callers must check before using the
			 // result.
			 ll = null;
		 }
		 cur.close();
		 return ll;
	}
	public boolean isIslogin() {
		return islogin;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
