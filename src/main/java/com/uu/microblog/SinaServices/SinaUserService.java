/*
 * Stores Sina user profiles in Sina_UserInfoTable through the shared DBHelper and reads them back
 * by id string. addUser maps a SinaUser to one row. getUserById rebuilds a SinaUser from the first
 * matching row, or returns null if there is none. Separately, a static user slot, shared by all
 * instances and created lazily, is read and replaced through getTempSinaUser and setSinaUser.
 */
package com.uu.microblog.SinaServices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.uu.microblog.Data.DBHelper;
import com.uu.microblog.SinaModels.SinaUser;

/*
 * 微博用户
 * 
 */

public class SinaUserService {

	public static final String TABLE_NAME = "Sina_UserInfoTable";
	private DBHelper dbHelper = null;

	public SinaUserService(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Static, so every instance and caller shares the same user. It starts as null.
	 */
	static SinaUser tmpuser;

	/**
	 * Never returns null: an empty SinaUser is created on first use, or on the next call after
	 * setSinaUser(null).
	 */
	public static SinaUser getTempSinaUser() {
		if (tmpuser == null) {
			tmpuser = new SinaUser();
		}
		return tmpuser;
	}

	public static void setSinaUser(SinaUser user) {
		tmpuser = user;
	}

	/*
	 * 添加用户
	 * 
	 * @param user
	 */
	public void addUser(SinaUser user) {
		ContentValues values = new ContentValues();
		// user.id must be a decimal string that fits in a long. A null or non-numeric id makes
		// Long.valueOf throw NumberFormatException before anything is inserted. The same id is
		// also stored as text in userIdStr, which getUserById queries.
		values.put("userId", Long.valueOf(user.id));
		values.put("userIdStr", user.id);
		values.put("screen_name", user.screen_name);
		values.put("name", user.name);
		values.put("province", user.province);
		values.put("city", user.city);
		values.put("location", user.location);
		values.put("description", user.description);
		values.put("url", user.url);
		values.put("profile_image_url", user.profile_image_url);
		values.put("domain", user.domain);
		values.put("gender", user.gender);
		values.put("followers_count", user.followers_count);
		values.put("friends_count", user.friends_count);
		values.put("statuses_count", user.statuses_count);
		values.put("favourites_count", user.favourites_count);
		values.put("created_at", user.created_at);
		// SQLite stores the boolean as 1 or 0, and getUserById turns it back into true only for 1.
		values.put("following", user.following);
		values.put("allow_all_act_msg", user.allow_all_act_msg);
		values.put("geo_enabled", user.geo_enabled);
		values.put("verified", user.verified);
		values.put("allow_all_comment", user.allow_all_comment);
		values.put("avatar_large", user.avatar_large);
		values.put("verified_reason", user.verified_reason);
		values.put("follow_me", user.follow_me);
		values.put("online_status", user.online_status);
		values.put("bi_followers_count", user.bi_followers_count);
		// user.status must be non-null here, or reading idstr throws NullPointerException.
		values.put("latestWBId", user.status.idstr);

		dbHelper.getDB().insert(TABLE_NAME, null, values);
	}

	/*
	 * 通过用户idString查找用户信息
	 * 
	 * @param idstr
	 * 
	 * @return 未找到时返回 null
	 */
	public SinaUser getUserById(String idstr) {
		SinaUser user = null;
		Cursor cur = dbHelper.getDB().rawQuery(
				"Select * from " + TABLE_NAME + " where userIdStr=?",
				new String[] { String.valueOf(idstr) });
		// Only the first matching row is read. With no match, user stays null.
		if (cur.moveToFirst()) {
			user = new SinaUser();

			// Only some stored columns are copied back: statuses_count, favourites_count and
			// latestWBId stay at their defaults, and status is left null.
			user.id = cur.getString(cur.getColumnIndex("useridstr"));
			user.screen_name = cur.getString(cur.getColumnIndex("screen_name"));
			user.name = cur.getString(cur.getColumnIndex("name"));
			user.province = cur.getInt(cur.getColumnIndex("province"));
			user.city = cur.getInt(cur.getColumnIndex("city"));
			user.location = cur.getString(cur.getColumnIndex("location"));
			user.description = cur.getString(cur.getColumnIndex("description"));
			user.url = cur.getString(cur.getColumnIndex("url"));
			user.profile_image_url = cur.getString(cur
					.getColumnIndex("profile_image_url"));
			user.domain = cur.getString(cur.getColumnIndex("domain"));
			user.gender = cur.getString(cur.getColumnIndex("gender"));
			user.followers_count = cur.getInt(cur
					.getColumnIndex("followers_count"));
			user.created_at = cur.getString(cur.getColumnIndex("created_at"));
			int followingvalue = cur.getInt(cur.getColumnIndex("following"));
			user.following = (followingvalue == 1 ? true : false);
			user.allow_all_act_msg = cur.getInt(cur
					.getColumnIndex("allow_all_act_msg"));
			user.geo_enabled = cur.getInt(cur.getColumnIndex("geo_enabled"));
			user.verified = cur.getInt(cur.getColumnIndex("verified"));
			user.allow_all_comment = cur.getInt(cur
					.getColumnIndex("allow_all_comment"));
			user.avatar_large = cur.getString(cur
					.getColumnIndex("avatar_large"));
			user.verified_reason = cur.getString(cur
					.getColumnIndex("verified_reason"));
			user.follow_me = cur.getInt(cur.getColumnIndex("follow_me"));
			user.online_status = cur.getInt(cur
					.getColumnIndex("online_status"));
			user.bi_followers_count = cur.getInt(cur
					.getColumnIndex("bi_followers_count"));

		}
		// The cursor is closed on both the found and not-found paths before returning.
		cur.close();
		return user;
	}
}
