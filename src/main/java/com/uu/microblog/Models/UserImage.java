/*
 * Caches avatar records in the user_img table, each holding a uid, a url and a local path.
 * addOrUpdateImage looks up the uid with getImgByUid. It inserts a row when none exists, does
 * nothing when the stored url equals the new one, and otherwise rewrites the row. getAllInfo
 * returns every stored record. Each static method reassigns the shared static db handle from
 * DBHelper.
 */
package com.uu.microblog.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.microblog.Data.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class UserImage {
	public static final String TABLE_NAME = "user_img";
	String uid;
	String url;
	String path;
	
	public static SQLiteDatabase db;
	public static List<UserImage> getAllInfo(Context context){
		 db = DBHelper.getInstance(context).getDB();
		 String sql = "select * from "+TABLE_NAME;
	     Cursor cur = db.rawQuery(sql, new String[]{});
	     List<UserImage> list = new ArrayList<UserImage>();
	     // With an empty table the loop is skipped and an empty list is returned.
	     if(cur.moveToFirst()){
	    	 do{
	    		 UserImage ui = new UserImage();
	    		 ui.setPath(cur.getString(cur.getColumnIndex("path")));
	    		 ui.setUid(cur.getString(cur.getColumnIndex("uid")));
	    		 ui.setUrl(cur.getString(cur.getColumnIndex("url")));
	    		 list.add(ui);
	    	 }while(cur.moveToNext());
	     }
	     cur.close();
	     return list;
	}
	public static void addOrUpdateImage(Context context,UserImage ui){
		UserImage tmUI = getImgByUid(context,ui.getUid());
		if(tmUI==null){
			addUserimg(context,ui);
		}else{
			// A row is rewritten only when the url differs, so a changed path alone is not saved.
			// If the stored url is null, this call throws NullPointerException.
			if(tmUI.getUrl().equals(ui.getUrl())){
				// Returning here also skips the success message below.
				return;
			}else{
				updateUserimg(context,ui);
			}
		}
		System.out.println("添加/更新用户头像成功");
	}
	
	/**
	 * Every field is included, so an update also writes uid again with the same value.
	 */
	public static ContentValues getValueWithUserImage(UserImage ui){
		ContentValues value = new ContentValues();
		value.put("uid", ui.getUid());
		value.put("url", ui.getUrl());
		value.put("path", ui.getPath());
		return value;
	}
	
	public static void addUserimg(Context context,UserImage ui){
		db = DBHelper.getInstance(context).getDB();
		ContentValues value = getValueWithUserImage(ui);
		db.insert(UserImage.TABLE_NAME, null, value);
	}
	
	public static void updateUserimg(Context context,UserImage ui){
		db = DBHelper.getInstance(context).getDB();
		// Every row with this uid is updated.
		db.update(UserImage.TABLE_NAME, getValueWithUserImage(ui),"uid = ?", new String[]{String.valueOf(ui.getUid())});
	}
	
	public static UserImage getImgByUid(Context context,String id){
		db = DBHelper.getInstance(context).getDB();
		UserImage ui = null;
		String sql = "select * from "+TABLE_NAME+" where uid = ?";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(id)});
		// Only the first matching row is read. The method returns null when the uid has no row,
		// and addOrUpdateImage relies on that null to choose insert.
		if(cur.moveToFirst()){
			ui = new UserImage();
			ui.setUid(cur.getString(cur.getColumnIndex("uid")));
			ui.setUrl(cur.getString(cur.getColumnIndex("url")));
			ui.setPath(cur.getString(cur.getColumnIndex("path")));
		}
		cur.close();
		return ui;
	}
	
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
