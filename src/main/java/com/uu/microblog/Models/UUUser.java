/*
 * Stores local user accounts in the uu_user table. addUUUser uses isUserInDB, which looks the user
 * up by username, to decide between inserting a row and updating one. The update selects its row
 * by uid. isOver treats creattime as epoch milliseconds and expert_in as a lifetime in seconds.
 * Each static method first reassigns the shared static db handle from DBHelper.
 */
package com.uu.microblog.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.microblog.Data.DBHelper;

import java.util.Date;

public class UUUser {
	public static final String TABLE_NAME = "uu_user";
	String   id;
	String username;
	String password;
	String refresh_token;
	String tokenkey;
	String expert_in;
	/**
	 * Epoch milliseconds; isOver subtracts it from the current time.
	 */
	long creattime;
	public long getCreattime() {
		return creattime;
	}
	public void setCreattime(long creattime) {
		this.creattime = creattime;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getTokenkey() {
		return tokenkey;
	}
	public void setTokenkey(String tokenkey) {
		this.tokenkey = tokenkey;
	}
	public String getExpert_in() {
		return expert_in;
	}
	public void setExpert_in(String expert_in) {
		this.expert_in = expert_in;
	}
	public static SQLiteDatabase db;
	
	public static boolean isOver(Context context,UUUser bd){
		long time = new Date().getTime();
		System.out.println("time is "+time);
		System.out.println("creattime is "+bd.getCreattime());
		System.out.println("verifier is "+bd.getExpert_in());
		// Example: creattime set 7,200,000 ms ago gives cha = 7200. With expert_in "3600" the
		// method returns true.
		long cha = (time-bd.getCreattime())/1000;
		System.out.println("cha is "+cha);
		// Long.valueOf throws NumberFormatException when expert_in is null or is not a decimal
		// number.
		if(cha>Long.valueOf(bd.getExpert_in())){
			return true;
		}else{
			return false;
		}	
	}
	
	public static void addUUUser(Context context,UUUser user){
		 db = DBHelper.getInstance(context).getDB();
		 ContentValues values = new ContentValues();
    	 values.put("username", user.username);
    	 values.put("password", user.password);
    	 values.put("refresh_token", user.refresh_token);
    	 values.put("tokenkey", user.tokenkey);
    	 values.put("expert_in", user.expert_in);
    	 // The id field is written to the uid column, which the update below matches on.
    	 values.put("uid", user.id);
    	 values.put("creattime", user.creattime);
    	 // Existence is tested by username, but the update changes the row whose uid equals
    	 // user.id.
    	 if(!isUserInDB(context, user)){
    		 db.insert(UUUser.TABLE_NAME, null, values);
    	 }else{
    		 db.update(UUUser.TABLE_NAME, values," uid = ?", new String[]{String.valueOf(user.id)});
    	 }
	}
	
	public static boolean isUserInDB(Context context,UUUser user){
		 db = DBHelper.getInstance(context).getDB();
		 String sql = "select * from "+TABLE_NAME+" where username = ?";
		 // A null username becomes the text "null" through String.valueOf.
		 Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(user.username)});
		 boolean isIn = cur.moveToFirst();
		 cur.close();
		 return isIn;
		
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
}
