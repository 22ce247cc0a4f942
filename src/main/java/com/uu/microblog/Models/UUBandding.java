/*
 * Stores a local user's bound accounts in the uu_binding table, one row for each pair of uuid and
 * binding type. addBD calls isBDInDB, which loads every row for the uuid through getBDSByUid and
 * compares types. addBD then inserts a new row or updates the matching one. isOver compares the
 * seconds elapsed since useTime with expires_in to tell whether the stored token has lapsed.
 * deleteBD removes one uuid and type pair, and every static method first reassigns the shared
 * static db handle.
 */
package com.uu.microblog.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.uu.microblog.Data.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UUBandding {
	public static final String TABLE_NAME = "uu_binding";
	String   uuid;
	String bindingname;//UU用户名
	String bindingpassword;//UU密码
	String bindinguid;//绑定的用户uid 
	/**
	 * Written to and read from the bindingtype column. Together with uuid it identifies one row.
	 */
	int bingdingtype;//绑定的类型
	String weiboname;//微博名
	String weibonickname;//微博昵称
	String access_token;//授权码
	String expires_in;//过期时间
	String verifier;
	String refresh_token;//刷新码
	String token_password;//密钥密码
	public String getBindinguid() {
		return bindinguid;
	}
	public void setBindinguid(String bindinguid) {
		this.bindinguid = bindinguid;
	}
	public String getWeibonickname() {
		return weibonickname;
	}
	public void setWeibonickname(String weibonickname) {
		this.weibonickname = weibonickname;
	}
	/**
	 * True whenever access_token is non-null, even if it is empty. Expiry is checked separately by
	 * isOver.
	 */
	public boolean isShouquaned(){
		if(access_token==null){
			return false;
		}else{
			return true;
		}
	}
	
	public String getToken_password() {
		return token_password;
	}
	public void setToken_password(String token_password) {
		this.token_password = token_password;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	/**
	 * Compared in isOver against new Date().getTime(), so it holds epoch milliseconds. It is
	 * stored in the usetime column.
	 */
	long useTime;
	public long getUseTime() {
		return useTime;
	}
	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}
	public String getVerifier() {
		return verifier;
	}
	public void setVerifier(String verifier) {
		this.verifier = verifier;
	}
	public static SQLiteDatabase db;
	
	public static void addBD(Context context,UUBandding bd){
		 db = DBHelper.getInstance(context).getDB();
		 ContentValues values = new ContentValues();
    	 values.put("uuid", bd.getUuid());
    	 values.put("bindingname", bd.getBindingname());
    	 values.put("bindingpassword", bd.getBindingpassword());
    	 values.put("bindingtype", bd.getBingdingtype());
    	 values.put("weiboname", bd.getWeiboname());
    	 values.put("access_token", bd.getAccess_token());
    	 values.put("expires_in", bd.getExpires_in());
    	 values.put("verifier", bd.getVerifier());
    	 values.put("usetime", bd.getUseTime());
    	 values.put("refresh_token",bd.getRefresh_token());
    	 values.put("token_password", bd.getToken_password());
    	 values.put("weibonickname", bd.getWeibonickname());
    	 values.put("bindinguid", bd.getBindinguid());
    	 // isBDInDB and the update below both key on uuid plus binding type, so the update hits
    	 // the row that the check found.
    	 if(!isBDInDB(context, bd)){
    		 db.insert(UUBandding.TABLE_NAME, null, values);
    	 }else{
    		 db.update(UUBandding.TABLE_NAME, values," uuid = ? and bindingtype = "+bd.bingdingtype, new String[]{String.valueOf(bd.uuid)});
    	 }
	}
	public static boolean isOver(Context context,UUBandding bd){
		long time = new Date().getTime();
		System.out.println("time is "+time);
		System.out.println("creattime is "+bd.getUseTime());
		System.out.println("verifier is "+bd.getExpires_in());
		// Example: useTime set 3,601,500 ms ago gives cha = 3601 seconds, since integer division
		// drops the remainder. With expires_in "3600" the method returns true. At exactly 3600
		// seconds it returns false.
		long cha = (time-bd.getUseTime())/1000;
		System.out.println("cha is "+cha);
		// Long.valueOf throws NumberFormatException when expires_in is null or is not a decimal
		// number.
		if(cha>Long.valueOf(bd.getExpires_in())){
			return true;
		}else{
			return false;
		}
		
	}
	//先通过uuid获取该用户的所有绑定微博及信息
	public static boolean isBDInDB(Context context,UUBandding bd){
		// Reads every binding for the uuid and returns true at the first row whose type matches.
		List<UUBandding> list = getBDSByUid(context, bd.getUuid());
		for(int i = 0;i<list.size();i++){
			if(list.get(i).getBingdingtype()==bd.getBingdingtype()){
				return true;//返回存在
			}
		}
		return false;
	}
	
	public static void deleteBD(Context context,String uuid,int type){
		db = DBHelper.getInstance(context).getDB();
		// The transaction is marked successful before it ends, so the delete is committed.
		db.beginTransaction();
		db.execSQL("delete from "+UUBandding.TABLE_NAME +" where uuid=? and bindingtype ="+type, new Object[]{String.valueOf(uuid)} );
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	public static List<UUBandding> getBDSByUid(Context context,String uuid){
		db = DBHelper.getInstance(context).getDB();
		 String sql = "select * from "+UUBandding.TABLE_NAME +" where uuid = ?";
	      // A null uuid becomes the text "null" through String.valueOf and is matched literally.
	      Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(uuid)});
	      List<UUBandding> list = new ArrayList<UUBandding>();
	      // With no rows the loop is skipped and an empty list is returned.
	      if(cur.moveToFirst()){
	    	  do{
	    		  System.out.println(""+cur.getInt(cur.getColumnIndex("bindingtype"))+",uuid is"+uuid);
	    		  UUBandding ubd = new UUBandding();
	    		  ubd.setBindingname(cur.getString(cur.getColumnIndex("bindingname")));
	    		  ubd.setBindingpassword(cur.getString(cur.getColumnIndex("bindingpassword")));
	    		  ubd.setBingdingtype(cur.getInt(cur.getColumnIndex("bindingtype")));
	    		  // uuid is taken from the argument rather than from the row.
	    		  ubd.setUuid(uuid);
	    		  ubd.setBindinguid(cur.getString(cur.getColumnIndex("bindinguid")));
	    		  ubd.setWeiboname(cur.getString(cur.getColumnIndex("weiboname")));
	    		  ubd.setAccess_token(cur.getString(cur.getColumnIndex("access_token")));
	    		  ubd.setExpires_in(cur.getString(cur.getColumnIndex("expires_in")));
	    		  ubd.setVerifier(cur.getString(cur.getColumnIndex("verifier")));
	    		  ubd.setUseTime(cur.getLong(cur.getColumnIndex("usetime")));
	    		  ubd.setRefresh_token(cur.getString(cur.getColumnIndex("refresh_token")));
	    		  ubd.setToken_password(cur.getString(cur.getColumnIndex("token_password")));
	    		  ubd.setWeibonickname(cur.getString(cur.getColumnIndex("weibonickname")));
	    		  list.add(ubd);
	    	  }while(cur.moveToNext());
	      }
	      cur.close();
	      Log.d("UUBandding", "uuid "+uuid+" 已绑定微博数:"+list.size());
	      return list;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getBindingname() {
		return bindingname;
	}
	public void setBindingname(String bindingname) {
		this.bindingname = bindingname;
	}
	public String getBindingpassword() {
		return bindingpassword;
	}
	public void setBindingpassword(String bindingpassword) {
		this.bindingpassword = bindingpassword;
	}
	public int getBingdingtype() {
		return bingdingtype;
	}
	public void setBingdingtype(int bingdingtype) {
		this.bingdingtype = bingdingtype;
	}
	public String getWeiboname() {
		return weiboname;
	}
	public void setWeiboname(String weiboname) {
		this.weiboname = weiboname;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	
}
