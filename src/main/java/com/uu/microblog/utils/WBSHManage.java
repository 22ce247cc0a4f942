/*
 * Turns JSON from the microblog service into model objects: timelines, private messages, users and
 * topics. List methods loop over a JSONArray and hand each object to a single-item parser.
 * getStatusWithJSON and getUserWithJSON call each other, for a user's latest status and for a
 * status's author, and getStatusWithJSON recurses into a nested retweeted_status. getHomeTimeLine
 * then makes a second request through Status.counts to fill in comment and repost counts. The
 * parsers catch JSONException themselves, so callers get null (statuses, messages) or a partly
 * filled object (users, topics) instead of an exception.
 */
package com.uu.microblog.utils;

import android.content.Context;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SX;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.souhu.data.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来解析微博中的数据
 */
public class WBSHManage {
	
	
	/**
	 * 解析微博列表，并获取每条微博的评论数和转发数
	 * @param json
	 * @return
	 */
	public static List<SinaStatuses> getHomeTimeLine(JSONArray json){
		
		List<SinaStatuses> statuses = new ArrayList<SinaStatuses>();
		
		// An entry that is not a JSON object or not a whole status (getStatusWithJSON gives null)
		// is skipped, so the list can be shorter than the array.
		for (int i = 0; i < json.length(); i++) {
				try {
					SinaStatuses sta = WBSHManage.getStatusWithJSON(json.getJSONObject(i));
					if (sta != null)
						statuses.add(sta);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} 
		
		String ids = "";
		
		// Joins the idstr of every kept status with commas, so ids 11, 12 and 13 give "11,12,13",
		// the form passed to Status.counts.
		for(int i = 0;i < statuses.size();i++){
			SinaStatuses sta = statuses.get(i);
			if(i == 0){
				ids += sta.idstr;
			}else{
				ids += "," + sta.idstr;
			}
		}
		
		
		
		// Any failure in the request, the parse or an index past the end of statuses is caught
		// below. Statuses updated before the failure keep their new counts, the rest keep what
		// getStatusWithJSON set, and the list is still returned.
		try {
			String rlt = Status.counts(ids);
			
			JSONArray arr = new JSONArray(rlt);
			
			// Counts are matched to statuses by position, not by id, so the reply must list them
			// in the same order as ids: entry 0 goes to statuses.get(0).
			for(int i = 0;i < arr.length();i++){
				JSONObject object = arr.getJSONObject(i);
				statuses.get(i).comments_count = object.getInt("comments_count");
				
				// The reply names the repost figure transmit_count, and it is stored in
				// reposts_count.
				statuses.get(i).reposts_count = object.getInt("transmit_count");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return statuses;
	}
	
	public static List<SX> getSXListWithJSONArr(Context mContext , JSONArray json){
		
		List<SX> sxs = new ArrayList<SX>();
		
		for (int i = 0; i < json.length(); i++) {
				try {
					// An entry whose fields fail to parse is skipped, because getSXWithJson
					// returns null on error.
					SX sx = WBSHManage.getSXWithJson(mContext,json.getJSONObject(i));
					if (sx != null)
						sxs.add(sx);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} 
		return sxs;
	}
	
	/**
	 * 解析单条私信的数据
	 * @param mContext
	 * @param json
	 * @return
	 */
	public static SX getSXWithJson(Context mContext,JSONObject json){
		// Every field read below is required, because org.json getString and getBoolean throw
		// JSONException on a missing key, which turns the whole message into null.
		SX sx = null;
		String id;
		try {
			id = json.getString("id");
			String sender_id = json.getString("sender_id");
			String text = json.getString("text");
			String created = json.getString("created_at");
			created = Globle.changTime(created);
			String sender_screen_name = json.getString("sender_screen_name");
			JSONObject user = json.getJSONObject("sender");
			String profile_image_url = user.getString("profile_image_url");
			// An empty avatar URL falls back to Globle.HEADURL, so the sender gets the default
			// image address.
			if(TextUtil.isEmpty(profile_image_url)){
				profile_image_url = Globle.HEADURL;
			}
			boolean isVip = user.getBoolean("verified");
			sx = new SX(mContext,id,sender_id, profile_image_url,sender_screen_name , text, created, isVip);
		} catch (JSONException e) {
			e.printStackTrace();
			sx = null;
		}
		return sx;
	}
	
	/**
	 * 单条微博的数据解析方法
	 * @param json
	 * @return
	 */
	public static SinaStatuses getStatusWithJSON(JSONObject json){
		
		SinaStatuses sta = new SinaStatuses();
		
		try {
			String id = json.getString("id");
			// A status with an empty id counts as absent and yields null, which lets
			// getHomeTimeLine drop it.
			if("".equals(id)){
				sta = null;
			}else{
				
				String createdAt = json.getString("created_at");
				
			    createdAt = Globle.changTime(createdAt);
				
			    sta.created_at = createdAt;
			    
			    sta.idstr = json.getString("id");
			    
			    sta.text = json.getString("text");
			    
			    sta.source = json.getString("source");
			    
			    sta.in_reply_to_status_id = json.getString("in_reply_to_status_id");
			    sta.in_reply_to_user_id = json.getString("in_reply_to_user_id");
			    sta.in_reply_to_screen_name = json.getString("in_reply_to_screen_name");
			    SinaStatuses st = null;
			    // For a reply, a stub SinaStatuses is built for the replied-to status from the
			    // in_reply_to fields, and the picture fields go onto that stub instead of this
			    // status. Otherwise the pictures belong to this status.
			    if(sta.in_reply_to_status_id != null && !"".equals(sta.in_reply_to_status_id)){
			    	st = new SinaStatuses();
			    	st.idstr = sta.in_reply_to_status_id;
			    	// in_reply_to_status_text is read only for replies, and it is required then.
			    	st.text = json.getString("in_reply_to_status_text");
			    	
		    		if(json.has("middle_pic"))
				    	st.bmiddle_pic = json.getString("middle_pic");
				    
				    if(json.has("small_pic"))
				    	st.thumbnail_pic = json.getString("small_pic");
				    
				    if(json.has("original_pic"))
				    	st.original_pic = json.getString("original_pic");
			    	
			    	SinaUser user = new SinaUser();
			    	user.screen_name = sta.in_reply_to_screen_name;
			    	user.id = sta.in_reply_to_user_id;
			    	st.user = user;
			    	
			    }else{

			    	if(json.has("middle_pic"))
				    	sta.bmiddle_pic = json.getString("middle_pic");
				    
				    if(json.has("small_pic"))
				    	sta.thumbnail_pic = json.getString("small_pic");
				    
				    if(json.has("original_pic"))
				    	sta.original_pic = json.getString("original_pic");
			    }    
			    
			    
			    // A retweeted_status, parsed recursively, replaces the reply stub in st, so when
			    // both are present the retweet wins. A failed nested parse gives null here without
			    // failing the outer status.
			    if(json.has("retweeted_status")){
			    	JSONObject transJSON = json.getJSONObject("retweeted_status");
			    	st = getStatusWithJSON(transJSON);
			    }
			    
			    sta.favorited = json.getBoolean("favorited") ? 1 : 0;
			    
			    sta.retweeted_status = st;
			    
			    JSONObject userjson = json.getJSONObject("user");
			    
			    // getUserWithJSON never returns null, so sta.user is set whenever this line runs.
			    sta.user = WBSHManage.getUserWithJSON(userjson);
			    
			    sta.geo = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sta = null;
		}
		
		return sta;
	}
	
	public static List<SinaUser> getUsersWithJSONARR(JSONArray json){
		
		List<SinaUser> list = new ArrayList<SinaUser>();
		
		for (int i = 0; i < json.length(); i++) {
				try {
					// Users are not filtered as statuses are: getUserWithJSON returns a user even
					// when a field is missing, so each entry that is a JSON object adds one user.
					list.add( WBSHManage.getUserWithJSON(json.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} 
		
		return list;
	}
	
	/**
	 * 解析单个用户的数据
	 * @param json
	 * @return
	 */
	public static SinaUser getUserWithJSON(JSONObject json){
		
		SinaUser user = new SinaUser();
		
		// Fields are read in order, and the first missing or mistyped one stops parsing. Fields
		// after it keep SinaUser's defaults, and the partly filled user is still returned.
		try {
			user.id = json.getString("id");
			
			user.name = user.screen_name = json.getString("screen_name");
			
			user.location = json.getString("location");
			
			user.description = json.getString("description");
			
			user.profile_image_url = json.getString("profile_image_url");
			
			if(TextUtil.isEmpty(user.profile_image_url)){
				user.profile_image_url = Globle.HEADURL;
			}
			
			user.followers_count = json.getInt("followers_count");
			
			user.created_at = json.getString("created_at");
			
			user.favourites_count = json.getInt("favourites_count");
			
			user.geo_enabled = json.getBoolean("geo_enabled") ? 1 : 0;
			
			user.statuses_count = json.getInt("statuses_count");
			
			user.following = json.getBoolean("following");
			
			user.verified = json.getBoolean("verified") ? 1 : 0;
			
			user.friends_count = json.getInt("friends_count");
			
			// status is optional. When it is present it goes through getStatusWithJSON, which
			// parses that status's own user here again, and a failure there leaves user.status
			// null.
			if(json.has("status")){
				JSONObject statusJson = json.getJSONObject("status");
				SinaStatuses status =  WBSHManage.getStatusWithJSON(statusJson);
				user.status = status;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return user;
	}

	/**
	 * 获得话题列表
	 * @param arr
	 * @return
	 */
	public static List<Talk> getTalksWithArr(JSONArray arr){
		
		List<Talk> list = new ArrayList<Talk>();
		
		for (int i = 0; i < arr.length(); i++) {
			
			try {
				// As with users, each JSON object adds a Talk, filled as far as parsing got.
				list.add(WBSHManage.getTalkWithJSON(arr.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * 话题中每一个话题相关的解析方法
	 * @param json
	 * @return
	 */
	public static Talk getTalkWithJSON(JSONObject json){
		Talk t = new Talk();
		
		// The first failing field stops parsing and leaves the rest of the Talk at its defaults.
		try {
			t.created_at = json.getString("created_at");
			
			t.created_at = Globle.changTime(t.created_at);
			
			t.id = json.getString("id");
			
			t.source = json.getString("source");
			
			t.text = json.getString("text");
			
			t.user = getUserWithJSON(json.getJSONObject("user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return t;
	}
	
}
