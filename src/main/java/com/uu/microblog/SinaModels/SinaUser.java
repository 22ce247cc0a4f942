/*
 * Holds a user's profile fields and can be passed between Android components as a Parcelable. Only
 * id, screen_name, profile_image_url, geo and distance cross the parcel. Every other field arrives
 * at its default value: null, 0, false, or "" for logintime.
 */
package com.uu.microblog.SinaModels;

import android.os.Parcel;
import android.os.Parcelable;

public class SinaUser implements Parcelable {
	private static final long serialVersionUID = -2322440980436298194L;
	public String id;

	public String screen_name;

	public String name;

	public int province;

	public int city;

	public String location;

	public String description;

	public String url;

	public String profile_image_url;

	public String domain;

	public String gender;

	public int followers_count;

	public int friends_count;

	public int statuses_count;

	public int favourites_count;

	public String created_at;

	public boolean following;

	public int allow_all_act_msg;

	public int geo_enabled;

	public int verified;

	public int allow_all_comment;

	public String avatar_large;

	public String verified_reason;

	public int follow_me;

	public int online_status;

	public int bi_followers_count;

	public String logintime = "";

	public int topicNum;// 话题数
	public String avatar_big_url; // 头像图片的url
	public SinaStatuses status;

	public String geo;

	public String email;

	public String distance;

	/**
	 * Rebuilds a user from a parcel by reading the five strings in the order writeToParcel wrote
	 * them. Changing one side without the other shifts values into the wrong fields.
	 */
	public static final Parcelable.Creator<SinaUser> CREATOR = new Parcelable.Creator<SinaUser>() {

		@Override
		public SinaUser createFromParcel(Parcel source) {
			SinaUser mUser = new SinaUser();
			mUser.id = source.readString();
			mUser.screen_name = source.readString();
			mUser.profile_image_url = source.readString();
			mUser.geo = source.readString();
			mUser.distance = source.readString();

			return mUser;
		}

		@Override
		public SinaUser[] newArray(int size) {
			return new SinaUser[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 只写入部分字段，顺序须与 createFromParcel 一致
		dest.writeString(id);
		dest.writeString(screen_name);
		dest.writeString(profile_image_url);
		dest.writeString(geo);
		dest.writeString(distance);

	}

}
