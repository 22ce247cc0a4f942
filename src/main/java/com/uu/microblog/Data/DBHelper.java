/*
 * Opens the app's SQLite database through one process-wide helper and, when the file is first
 * created, builds every table in one pass. Callers get the helper from getInstance, then the
 * database from getDB, which opens it writable once and caches it on the instance. That first open
 * triggers onCreate when the file does not exist yet, running the CREATE TABLE statements in list
 * order. Because onUpgrade has an empty body, a changed statement list takes effect only when the
 * database file is created.
 */
package com.uu.microblog.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * File name handed to SQLiteOpenHelper; Globle.DB_NAME adds a .sqlite3 suffix, so the two
	 * constants do not name the same file.
	 */
	public static final String DB_NAME = "UUDATABASE";// 数据库文件名称
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate.
	 */
	public static final int DB_VERSION = 1;// 数据库版本号

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DBHelper instance = null;
	/**
	 * Cached writable handle; null until getDB first runs.
	 */
	private SQLiteDatabase db;

	// 获取单例对象
	public static DBHelper getInstance(final Context context) {
		// Only the first call's context is kept; later calls ignore their argument and return the
		// same helper.
		if (instance == null) {
			instance = new DBHelper(context);
		}

		return instance;
	}

	// 获取数据库对象
	public SQLiteDatabase getDB() {
		if (db == null) {
			// The first open creates the file and runs onCreate; later calls reuse the cached
			// handle instead of reopening.
			db = this.getWritableDatabase();
		}
		return db;
	}

	// 构造函数
	private DBHelper(final Context context) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run on the db passed in by SQLiteOpenHelper, not the cached field, which
		// getDB has not yet assigned when its first open triggers this call.
		List<String> sql = new ArrayList<String>();
		// Bracketed names are SQLite's quoted-identifier form, and type names such as int64 are
		// accepted through SQLite's type affinity; none of these tables except CGX declares a key,
		// so duplicate rows are stored.
		sql.add("CREATE TABLE [Sina_BindingInfo] (bindinguid int64,access_token text,expires_in text,app_key text,app_password text);");		
		sql.add("CREATE TABLE [Sina_AllWBListTable] (WB_ID integer,userId integer,userIdStr text,Username text,UserAvatar text,Created_at text,IDStr text,Text text,Source text,Favorited integer,Truncated integer,in_reply_to_status_id integer,in_reply_to_user_id integer,in_reply_to_screen_name text,mid integer,bmiddle_pic text,original_pic text,thumbnail_pic text,reposts_count integer,comments_count integer,geoId integer);");		
		// Same column list as Sina_UserInfoTable, so one row layout serves both.
		sql.add("CREATE TABLE [Sina_AttentionAndFansListTable] (userId integer,userIdStr text,screen_name text,name text,province integer,city integer,location text,description text,url text,profile_image_url text,domain text,gender text,followers_count integer,friends_count integer,statuses_count integer,favourites_count integer,created_at text,following integer,allow_all_act_msg integer,geo_enabled integer,verified integer,allow_all_comment integer,avatar_large text,verified_reason text,follow_me integer,online_status integer,bi_followers_count integer,latestWBId text);");		
		sql.add("CREATE TABLE [Sina_CommentTable] (commentUserId integer,commentText text,commentCreated_at text,source text,reply_commentText text,WB_Id integer);");		
		sql.add("CREATE TABLE [Sina_FavoritesWBListTable] (userId integer,WB_Id integer,tag text,favorited_time text);");		
		// Repeats the Sina_AllWBListTable columns except userIdStr and UserAvatar.
		sql.add("CREATE TABLE [Sina_MentionMeWBListTable] (WB_ID integer,userId integer,Username text,Created_at text,IDStr text,Text text,Source text,Favorited integer,Truncated integer,in_reply_to_status_id integer,in_reply_to_user_id integer,in_reply_to_screen_name text,mid integer,bmiddle_pic text,original_pic text,thumbnail_pic text,reposts_count integer,comments_count integer,geoId integer);");		
		sql.add("CREATE TABLE [Sina_TopicListTable] (userId integer,hotword text);");		
		sql.add("CREATE TABLE [Sina_UserInfoTable] (userId integer,userIdStr text,screen_name text,name text,province integer,city integer,location text,description text,url text,profile_image_url text,domain text,gender text,followers_count integer,friends_count integer,statuses_count integer,favourites_count integer,created_at text,following integer,allow_all_act_msg integer,geo_enabled integer,verified integer,allow_all_comment integer,avatar_large text,verified_reason text,follow_me integer,online_status integer,bi_followers_count integer,latestWBId text);");		
		sql.add("CREATE TABLE [sns_docomment] (comentid integer,upid integer,doid integer,uid integer,username text,dateline integer,message text,ip text,wbcomid integer,wbid integer,wbname text,type text,quanuid integer);");		
		// Many columns here are NOT NULL with no DEFAULT (username, message, ip, yuandoid,
		// copypath and others), so an insert that omits any of them fails with a constraint error.
		sql.add("CREATE TABLE [sns_doing] (doid integer,uid integer NOT NULL DEFAULT 0,username text NOT NULL,dateline integer NOT NULL DEFAULT 0,message text NOT NULL,ip text NOT NULL ,replynum integer NOT NULL DEFAULT 0,mood integer NOT NULL DEFAULT 0,cid integer NOT NULL DEFAULT 0,copynum integer NOT NULL DEFAULT 0,fromuid integer NOT NULL DEFAULT 0,fromdoid integer NOT NULL DEFAULT 0,yuandoid integer NOT NULL,copypath text NOT NULL,image_id integer NOT NULL DEFAULT 0,video_id integer NOT NULL,sound_id integer NOT NULL,file_id integer NOT NULL,quanuid text NOT NULL,tids text NOT NULL,isfrom text NOT NULL,fromid integer NOT NULL,towb integer NOT NULL DEFAULT 0);");		
		sql.add("CREATE TABLE [sns_doingthreads] (threadsid integer NOT NULL,name text NOT NULL,dateline double,num integer NOT NULL DEFAULT 1,uid integer NOT NULL,attentionuids text NOT NULL);");		
		sql.add("CREATE TABLE [sns_doing_allwbcomments] (commentid integer NOT NULL,wbid integer NOT NULL DEFAULT 0,wbcomid integer NOT NULL DEFAULT 0,uid integer unsigned NOT NULL DEFAULT 0,username text not null,dateline integer not null,message text NOT NULL,ip text NOT NULL,type integer NOT NULL DEFAULT 0,wb_uid integer NOT NULL,nick_name text NOT NULL,name text NOT NULL,head_url text NOT NULL);");		
		sql.add("CREATE TABLE [sns_doing_attach] (attchid integer NOT NULL,name text NOT NULL,path text,type text,extension text not null,uid integer not null,dateline integer not null,istrue integer,thumb integer,net_url text,image text,videotitle text);");		
		sql.add("CREATE TABLE [sns_doing_dateline] (dateid integer NOT NULL,uid integer NOT NULL DEFAULT 0,type text NOT NULL,status text not null,maxtime int not null,createtime integer NOT NULL);");		
		sql.add("CREATE TABLE [sns_doing_link] (urlid integer not null,yuan_url text,change_url text);");		
		sql.add("CREATE TABLE [sns_doing_linkwb] (doid integer NOT NULL,sina_id integer NOT NULL default 0,qq_id integer NOT NULL default 0,msn_id integer default 0,sohu_id integer default 0,wangyi_id integer NOT NULL default 0,tianya_id integer NOT NULL default 0);");		
		// As with sns_doing, the NOT NULL columns without a default (for example username,
		// messagecon, small_pic, large_pic) must be supplied on every insert.
		sql.add("CREATE TABLE [sns_doing_mywb] (webid integer not null,uid integer NOT NULL DEFAULT 0,username text NOT NULL,wb_id integer not null,wb_uid integer not null,nick_name text NOT NULL,name text NOT NULL,head_url  text NOT NULL,messagecon text not null,createtime double NOT NULL,thisaddtime double NOT NULL,type integer,commentsnum integer not null default 0,rtnum integer NOT NULL default 0,source text,small_pic text NOT NULL,copywb_id integer NOT NULL DEFAULT 0,copymessage text NOT NULL,normal_pic text NOT NULL,copywb_uid integer NOT NULL DEFAULT 0,nickname text not null,copyname text NOT NULL,status integer NOT NULL DEFAULT 0,copycommentsnum integer NOT NULL default 0,copyrt integer NOT NULL default 0,large_pic text not null);");		
		sql.add("CREATE TABLE [sns_doing_sendto] (toid integer NOT NULL,uid integer NOT NULL DEFAULT 0,type integer);");		
		sql.add("CREATE TABLE [sns_doing_status] (doid integer NOT NULL,sina integer NOT NULL DEFAULT 0,qq integer NOT NULL DEFAULT 0,sohu integer NOT NULL DEFAULT 0,wangyi integer NOT NULL DEFAULT 0,renren integer NOT NULL DEFAULT 0,kaixin integer NOT NULL DEFAULT 0,success_num integer,fail_num NOT NULL);");		
		sql.add("CREATE TABLE [uu_binding] (uuid text,bindinguid text,bindingname text ,bindingpassword text,bindingtype integer,weiboname text,weibonickname text,access_token text,expires_in text,verifier text,usetime int64,refresh_token text,token_password text);");		
		sql.add("CREATE TABLE [uu_user] (uid text, username text,password text,refresh_token text,tokenkey text,expert_in text,creattime int64);");
		sql.add("CREATE TABLE [user_img] (uid text, url text,path text);");
		sql.add("CREATE TABLE [wb_img] (wbid text, url text,path text);");
		// cgid is assigned by SQLite on insert, and AUTOINCREMENT keeps ids of deleted rows from
		// being reused.
		sql.add("CREATE TABLE [CGX] (cgid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,uuid text,content text,wbtype int,edittype int,wbhuifuid text,userhuifuid text,time text,barmessage text);");
		// Every column is text, including expires_in and timestart, so numeric values come back as
		// strings.
		sql.add("CREATE TABLE [LASTLOGIN] (id text,user_id text,expires_in text,refresh_token text,access_token text,islogin text,timestart text,username text,password text);");	
		// A failing statement throws out of onCreate; SQLiteOpenHelper runs onCreate inside a
		// transaction, so tables created earlier in the loop are rolled back and the version is
		// not recorded.
		for(int i=0;i<sql.size();i++){
			db.execSQL(sql.get(i));
		}
	}

	/**
	 * With DB_VERSION raised, an existing database keeps its old tables and only its stored
	 * version number changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
 
}
