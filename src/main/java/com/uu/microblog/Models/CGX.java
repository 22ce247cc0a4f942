/*
 * Saves and loads post drafts in the CGX SQLite table through static methods. Each static method
 * first reassigns the shared static db handle from DBHelper. An instance carries one draft's
 * fields, and getValues turns them into column values. addCG inserts a draft whose id is 0, then
 * reads back the highest cgid and stores it on the object; any other id updates the row with that
 * id. isCGInCGX and removeCG work by id, and getAllCG rebuilds every draft stored for one uuid.
 */
package com.uu.microblog.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.uu.microblog.Data.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CGX {
	public static final String TABLE_NAME = "CGX";
	/**
	 * Owner of the draft; getAllCG filters rows by this value.
	 */
	String  uuid ;	
	/**
	 * Zero means the draft has not been stored yet, and addCG uses this to choose between insert
	 * and update.
	 */
	int cgID;
	String wbhuifuid;
	String userhuifuid;
	String barMessage;
	String time;
	String content;
	int wbtype;
	int edittype;
	public int getCgID() {
		return cgID;
	}
	public void setCgID(int cgID) {
		this.cgID = cgID;
	}
	public String getBarMessage() {
		return barMessage;
	}
	public void setBarMessage(String barMessage) {
		this.barMessage = barMessage;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Shared by every static method of the class and overwritten at the start of each one.
	 */
	public static SQLiteDatabase db;
	/**
	 * cgid is left out, so an insert lets the database assign it and an update never changes it.
	 */
	private static ContentValues getValues(CGX cg){
		ContentValues values = new ContentValues();
   	 	values.put("uuid", cg.getUuid());
   	 	values.put("content", cg.getContent());
   	 	values.put("wbtype", cg.getWbtype());
   	 	values.put("edittype", cg.getEdittype());
   	 	values.put("wbhuifuid", cg.getWbhuifuid());
   	 	values.put("userhuifuid", cg.getUserhuifuid());
   	 	values.put("time", cg.getTime());
   	 	values.put("barmessage", cg.getBarMessage());
   	 return values;
	}
	/**
	 * 判断草稿是否已在草稿箱中
	 */
	public static boolean isCGInCGX(Context context,CGX cg){
		db = DBHelper.getInstance(context).getDB();
		 String sql = "select * from " + CGX.TABLE_NAME + " where " + "cgid" + " = '" +cg.getCgID() + "'";
		 Cursor cur = db.rawQuery(sql, new String[]{});
		 // True when at least one row has this id. An unsaved draft with id 0 matches only a row
		 // whose cgid is 0.
		 boolean isIn = cur.moveToFirst();
		 cur.close();
		return isIn;
	}
	
	/**
	 * 添加草稿到草稿箱表中
	 */
	public static void addCG(Context context ,CGX cg){
		 db = DBHelper.getInstance(context).getDB();
		 ContentValues values = getValues(cg);
		 Log.d("all", "cgid is "+cg.getCgID()+" before add");
		 // Example: a new draft with cgID 0 is inserted. The query below finds the largest cgid,
		 // say 7, and sets it on the object, so a second addCG on the same object updates row 7
		 // instead of inserting again.
		 if(cg.cgID==0){
			 db.insert(CGX.TABLE_NAME, null, values);
			 // The largest cgid is taken as the newly inserted row. If the query returns nothing,
			 // cgID stays 0.
			 Cursor cur = db.rawQuery("select cgID from CGX order by cgID desc LIMIT 0,1", null);
		        if(cur.moveToFirst()){
		        	 int cgid = cur.getInt(cur.getColumnIndex("cgid"));
		        	 cg.setCgID(cgid);
		        }
		        cur.close();
		 }else{
			 // Matches on cgid only; if no row has that id, nothing is written.
			 db.update(CGX.TABLE_NAME, values, " cgid = "+cg.cgID, null);
		 }
		 Log.d("all", "cgid is "+cg.getCgID()+" after add");
	}
	/**
	 * 从草稿箱中删除草稿
	 */
	public static void removeCG(Context context,CGX cg){
		db = DBHelper.getInstance(context).getDB();
		// The transaction is marked successful before it ends, so the delete is committed.
		db.beginTransaction();
		Log.d("all", "cgid is "+cg.getCgID()+" when del");
		db.execSQL("delete from "+CGX.TABLE_NAME+" where cgid="+cg.getCgID() );
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 获取当前用户id获取的所有草稿记录
	 */
	public static List<CGX> getAllCG(Context context,String uuid){
		db = DBHelper.getInstance(context).getDB();
		 String sql = "select * from "+CGX.TABLE_NAME+" where uuid = ?";
	      // String.valueOf turns a null uuid into the text "null", which is then matched as a
	      // literal value.
	      Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(uuid)});
	      List<CGX> list = new ArrayList<CGX>();
	      // With no matching rows the loop is skipped and an empty list is returned.
	      if(cur.moveToFirst()){
	    	  do{
	    		  CGX cg = new CGX();
	    		  // uuid comes from the argument, not from the row.
	    		  cg.setUuid(uuid);
	    		  cg.setContent(cur.getString(cur.getColumnIndex("content")));
	    		  cg.setWbtype(cur.getInt(cur.getColumnIndex("wbtype")));
	    		  cg.setEdittype(cur.getInt(cur.getColumnIndex("edittype")));
	    		  cg.setWbhuifuid(cur.getString(cur.getColumnIndex("wbhuifuid")));
	    		  cg.setUserhuifuid(cur.getString(cur.getColumnIndex("userhuifuid")));
	    		  cg.setTime(cur.getString(cur.getColumnIndex("time")));
	    		  cg.setBarMessage(cur.getString(cur.getColumnIndex("barmessage")));
	    		  cg.setCgID(cur.getInt(cur.getColumnIndex("cgid")));
	    		  list.add(cg);
	    	  }while(cur.moveToNext());
	      }
	      cur.close();
	      return list;
	}
	
	@Override
	public String toString() {
		return "edittype is "+getEdittype()+"\n"+"uuid is "+getUuid()+"\n"+"userhuifuid is "+getUserhuifuid()+"\n"+"content is "+getContent();
	}
	
	/**
	 * 发件人 ID
	 */
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * 微博ID
	 */
	public String getWbhuifuid() {
		return wbhuifuid;
	}
	public void setWbhuifuid(String wbhuifuid) {
		this.wbhuifuid = wbhuifuid;
	}
	/**
	 * 用户评论ID 如果有就记录，没有就不记录
	 */
	public String getUserhuifuid() {
		return userhuifuid;
	}
	public void setUserhuifuid(String userhuifuid) {
		this.userhuifuid = userhuifuid;
	}
	/**
	 * 草稿内容
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public int getWbtype() {
		return wbtype;
	}
	public void setWbtype(int wbtype) {
		this.wbtype = wbtype;
	}
	public int getEdittype() {
		return edittype;
	}
	public void setEdittype(int edittype) {
		this.edittype = edittype;
	}
	
}
