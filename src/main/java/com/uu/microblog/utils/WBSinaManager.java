/*
 * Wraps the Sina Weibo REST API for the app. Each method fills a WeiboParameters bundle, usually
 * with the app key as "source", and appends an endpoint path to Weibo.SERVER. Write actions go
 * through AsyncWeiboRunner and report to a listener, while read actions block on Weibo.request and
 * turn the JSON reply into model objects. Parsing goes through resultToJSON to pull out an array,
 * then through statusFromJSON, userFromJSON, talkWithJSON and geoFromJSON, which nest inside one
 * another. The Weibo singleton's access token, which getNewFromOldToken replaces, is shared by
 * every call that uses Weibo.getInstance().
 */
package com.uu.microblog.utils;

import android.content.Context;
import android.text.TextUtils;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.SinaModels.Comment;
import com.uu.microblog.SinaModels.Favorites;
import com.uu.microblog.SinaModels.Geo;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.microblog.SinaModels.Tip;
import com.uu.microblog.SinaModels.Topic;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBSinaManager {

	/**
	 * JSON keys read from the remind/unread_count.json reply by getTip(String); the two mention
	 * keys are added together into a single at-me count.
	 */
	public final static String	TIPDEL_INDEX		= "status";
	public final static String	TIPDEL_CMT			= "cmt";
	public final static String	TIPDEL_DM			= "dm";
	public final static String	TIPDEL_FANS			= "follower";
	public final static String	TIPDEL_ATME1		= "mention_status";
	public final static String	TIPDEL_ATME2		= "mention_cmt";
	/**
	 * Public mutable static; no method shown here reads or writes it, and the uid parameter of
	 * getTip shadows it inside that method.
	 */
	public static String uid = "";

	/**
	 * 
	 * @param ctx act
	 * @param id wbid
	 * @param listener
	 * @throws WeiboException
	 */
	public static void collectWB(Context ctx,String id,AsyncWeiboRunner.RequestListener listener) throws WeiboException{
		// Asynchronous: the result or error arrives through listener, not as a return value.
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="favorites/create.json";
		bundle.add("id", id);
		String url=Weibo.SERVER+sinainter;
		// A new runner is built on every call and bound to the Weibo singleton, so the request
		// uses whatever token that singleton holds at this moment.
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.getInstance());
        weiboRunner.request(ctx, url, bundle, "POST",listener);
	}

	/**
	 * 
	 * @param context
	 * @param wbId
	 * @param listener
	 */
	public static void deleteWB(Context context, String wbId,AsyncWeiboRunner.RequestListener listener) {
		// Same pattern as collectWB but posts to statuses/destroy.json; it declares no checked
		// exception, so errors reach the caller only through the listener.
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="statuses/destroy.json";
		bundle.add("id", wbId);
		String url=Weibo.SERVER+sinainter;
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.getInstance());
        weiboRunner.request(context, url, bundle, "POST",listener);
	}
	
	/**
	 * 获取当前登录用户的ID
	 * @param context
	 */
	public static String getUserLoginId(Context context) throws WeiboException, JSONException {
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String url=Weibo.SERVER+"account/get_uid.json";
		// Blocking call; a network or API error surfaces as WeiboException, so this must not be
		// mixed up with the listener-based methods above.
		String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
		Globle.showMessage("sina", "user login id is "+rlt);
		JSONObject obj=new JSONObject(rlt);
		// Android's JSONObject.getString also accepts a numeric uid and returns it as text; a
		// reply without "uid" throws JSONException.
		return obj.getString("uid");
	}
	
	/**
	 * 
	 * @param context
	 * @param id 
	 * @return
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static SinaUser getUserInfo(Context context,String id) throws WeiboException, JSONException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="users/show.json";
		// The user is looked up by numeric id here; getUserInfoByNick hits the same endpoint with
		// screen_name instead.
		bundle.add("uid", id);
		String url=Weibo.SERVER+sinainter;
		
		String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
		Globle.showMessage("sina", "my user info is "+rlt);
		JSONObject jo=new JSONObject(rlt);
		// userFromJSON never throws, so once the reply parses as an object a SinaUser is always
		// returned, with absent fields left at their defaults.
		return userFromJSON(jo);
	}
	
	
	
	
	
	/**
	 * 
	 * @param context
	 * @param nick
	 * @return
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static SinaUser getUserInfoByNick(Context context,String nick) throws WeiboException, JSONException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="users/show.json";
		// Same endpoint as getUserInfo, keyed by the display name instead of the id.
		bundle.add("screen_name", nick);
		String url=Weibo.SERVER+sinainter;
		String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
		Globle.showMessage("sina", "my user info is "+rlt);
		JSONObject jo=new JSONObject(rlt);
		return userFromJSON(jo);
	}
	
	
	/**
	 * 
	 * @param context
	 * @return
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static Tip getTip(Context context,String uid) throws WeiboException, JSONException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="remind/unread_count.json";
		// Uses the uid parameter, not the static uid field of the same name.
		bundle.add("uid", uid);
		String url=Weibo.SERVER+sinainter;
		String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
		Globle.showMessage("sina", "my tip is "+rlt);
		// Parsing is delegated to the String overload below, which throws if any expected count is
		// missing.
		return getTip(rlt);
	}
	
	/**
	 * 
	 * @param context
	 * @param type
	 * @throws WeiboException
	 */
	public static void clearTip(Context context,String type) throws WeiboException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("type", type);
		String sinainter="remind/set_count.json";
		String url=Weibo.SERVER+sinainter;
		// The reply body is discarded; only failures reach the caller, as WeiboException.
		Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
	}
	
	
	/**
	 * Every key is required: a single missing count throws JSONException and no partial Tip is
	 * returned. Example reply status 3, cmt 1, dm 0, follower 2, mention_status 4, mention_cmt 1
	 * gives a Tip with atme 4 + 1 = 5.
	 */
	public static Tip getTip(String s) throws JSONException{
		JSONObject obj=new JSONObject(s);
		Tip t=new Tip();
		t.setStatus(obj.getInt(TIPDEL_INDEX));
		t.setCmt(obj.getInt(TIPDEL_CMT));
		t.setDm(obj.getInt(TIPDEL_DM));
		t.setFollower(obj.getInt(TIPDEL_FANS));
		int mention_cmt=obj.getInt(TIPDEL_ATME2);
		int mention_status=obj.getInt(TIPDEL_ATME1);
		t.setAtme(mention_status+mention_cmt);
		return t;
	}
	
	
	
	/**
	 * 
	 * @param context
	 * @param cid 
	 * @param id 微博ID
	 * @throws WeiboException 
	 */
	public static void replayWB(Context context,String cid,String id,String comment,AsyncWeiboRunner.RequestListener listener) throws WeiboException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="comments/create.json";
		// With cid null the call creates a new top-level comment on comments/create.json; with a
		// cid it switches to comments/reply.json and sends cid too. The status id is sent in both
		// cases.
		if(cid!=null){
			bundle.add("cid", cid);
			sinainter="comments/reply.json";
		}
		bundle.add("comment", comment);
		bundle.add("id", id);
		String url=Weibo.SERVER+sinainter;
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.getInstance());
        weiboRunner.request(context, url, bundle, "POST",listener);
	}
	
	/**
	 * 
	 * @param act
	 * @param id 微博ID
	 * @param status 转发的微博内容
	 * @param listener
	 * @param check 是否评论
	 * @throws WeiboException
	 */
	public static void forwardWB(Context act ,String id ,String status ,AsyncWeiboRunner.RequestListener listener,int check) throws WeiboException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="statuses/repost.json";
		bundle.add("status", status);
		bundle.add("id", id);
		// The int is sent as its decimal text, for example 1 becomes "1".
		bundle.add("is_comment", check+"");
		String url=Weibo.SERVER+sinainter;
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.getInstance());
        weiboRunner.request(act, url, bundle, "POST",listener);
	}
	
	/**
	 * 
	 * @param act
	 * @param weibo
	 * @param file
	 * @param status
	 * @param lon
	 * @param lat
	 * @throws WeiboException
	 */
	public static void sendNewWB(Context act,Weibo weibo, String file, String status, String lon,
			String lat,AsyncWeiboRunner.RequestListener listener) throws WeiboException{
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		String sinainter="statuses/update.json";
		// Passing a file switches the endpoint from update to upload and adds it as "pic"; a null
		// file sends text only.
		if(file!=null){
			bundle.add("pic", file);
			sinainter="statuses/upload.json";
		}
		bundle.add("status", status);
		// TextUtils.isEmpty is true for both null and "", so coordinates are sent only when both
		// are real values; lon and lat are checked independently.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url=Weibo.SERVER+sinainter;
		// Unlike the other async methods, this runner uses the Weibo instance passed in rather
		// than the singleton.
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
        weiboRunner.request(act, url, bundle, "POST",listener);
	}
	
	
	/**
	 * 
	 * @param act
	 * @param uid
	 * @param screen_name
	 * @param listener
	 */
	public static void attentionSB(Context act ,String uid ,String screen_name ,AsyncWeiboRunner.RequestListener listener){
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		// Both identifiers are added as given; nothing here picks one over the other or drops a
		// null one.
		bundle.add("screen_name", screen_name);
		String url=Weibo.SERVER+"friendships/create.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.getInstance());
        weiboRunner.request(act, url, bundle, "POST",listener);
	
	}
	
	/**
	 * 
	 * @param act
	 * @param uid
	 * @param screen_name
	 * @param listener
	 */
	public static void attentionDelSB(Context act ,String uid ,String screen_name ,AsyncWeiboRunner.RequestListener listener){
		WeiboParameters bundle=new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		bundle.add("screen_name", screen_name);
		// Mirror of attentionSB, posting to friendships/destroy.json with the same parameters.
		String url=Weibo.SERVER+"friendships/destroy.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.getInstance());
        weiboRunner.request(act, url, bundle, "POST",listener);
	}
	
	/**
	 * 如果token到期了就可以用这个重新获取token的方法
	 * 重新用资源获取后必须设置当前使用账户的状态 
	 * @param context
	 * @param refresh_token
	 * @param bd
	 */
	public static void getNewFromOldToken(Context context,String refresh_token,UUBandding bd){
		// The OAuth2 header style must be in place before openUrl builds the refresh request.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		WeiboParameters postParams = new WeiboParameters();
		postParams.add("refresh_token", refresh_token);
		postParams.add("client_id", "YOUR_CLIENT_ID");
		postParams.add("client_secret", "YOUR_CLIENT_SECRET");
		// Standard OAuth2 refresh-token grant: the old refresh token plus client credentials are
		// posted to the token endpoint.
		postParams.add("grant_type", "refresh_token");
		String rlt="";
		// On WeiboException the stack trace is printed and the method returns, leaving bd and the
		// singleton's token unchanged, so callers cannot tell from the return value whether the
		// refresh succeeded.
		try {
			rlt=Utility.openUrl(context,
			Weibo.URL_OAUTH2_ACCESS_TOKEN, "POST", postParams, null);
		} catch (WeiboException e) {
			e.printStackTrace();
			return;
		}
		// The new access token, refresh token and lifetime are copied into bd, with the lifetime
		// stored as text.
		Oauth2AccessToken oat=new Oauth2AccessToken(rlt);
		bd.setAccess_token(oat.getToken());
		bd.setRefresh_token(oat.getRefreshToken());
		bd.setExpires_in(oat.getExpiresIn()+"");
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		// The singleton's token is rebuilt from the refreshed access token, so every later
		// Weibo.getInstance() request uses it.
		AccessToken accessToken=new AccessToken(
				bd.getAccess_token(),
  				"YOUR_CLIENT_SECRET"	
  							);
		Weibo.getInstance().setAccessToken(accessToken);
		// bd is saved only after all its token fields are updated, so the stored binding matches
		// the installed token.
		UUBandding.addBD(context, bd);
	}
	
	
	
	/**
	 * 根据微博ID获取单条微博
	 * @param context
	 * @param weibo
	 * @param wbId
	 * @return
	 * @throws WeiboException 
	 * @throws JSONException 
	 */
	public static SinaStatuses getOneWBById(Context context,Weibo weibo,String wbId) throws JSONException, WeiboException{
		String url=Weibo.SERVER+"statuses/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", wbId);
		// Uses the given Weibo instance and its token rather than the singleton.
		String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
		Globle.showMessage("sina", "result is "+rlt);
		JSONObject obj=new JSONObject(rlt);
		// May return null: statusFromJSON gives null when the converted created_at is empty.
		return statusFromJSON(obj);
	}
	
	public static List<SinaUser> getUsersByKeyword(Context context,String key,String page,String count ) throws WeiboException, JSONException{
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("q", key);
		bundle.add("page", page);
		bundle.add("count", count);
		String url=Weibo.SERVER+"users/search.json";
		String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
		System.out.println(rlt);
		new JSONObject(rlt);
		// The reply must be an object holding a "users" array; each entry becomes a SinaUser.
		return getRelationListWithUserId(rlt);
	}
	
	public static List<SinaUser> getRelationListWithUserId(String rlt) throws WeiboException, JSONException{
		JSONObject obj=new JSONObject(rlt);
		List<SinaUser> list=new ArrayList<SinaUser>();
		// A missing "users" key throws JSONException; an empty array yields an empty list.
		JSONArray jarr=obj.getJSONArray("users");
		for(int i=0;i<jarr.length();i++){
			// userFromJSON swallows per-field errors, so each array element produces exactly one
			// user.
			SinaUser user=userFromJSON(jarr.getJSONObject(i));
			list.add(user);
		}
		return list;
	}
	
	
	/**
	 * 
	 * @param context
	 * @param weibo
	 * @param userid
	 * @param sina_youbiao
	 * @param count
	 * @param sinaInter
	 * @return
	 * @throws WeiboException
	 * @throws JSONException
	 */
	public static String getRelationsWithUserId(Context context,Weibo weibo,String userid,int sina_youbiao,String count,String sinaInter) throws WeiboException, JSONException{
		// sinaInter is a path relative to Weibo.SERVER chosen by the caller, so one method serves
		// any endpoint taking uid, cursor and count.
		String url=Weibo.SERVER+sinaInter;
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", userid);
		bundle.add("cursor", sina_youbiao+"");
		bundle.add("count", count);
		String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
		Globle.showMessage("sina", "result is "+rlt);
		// Returned unparsed; getRelationListWithUserId accepts a reply that holds a "users" array.
		return rlt;
	}
	
	/**
	 * 按周趋势调用
	 * @param list
	 * @param arr
	 */
	static void addListFromJSONArr(List<Topic> list,JSONArray arr){
		// An element lacking "amount" or "name" is skipped and the rest are still added; a
		// non-numeric amount raises NumberFormatException, which this catch does not cover.
		for(int i=0;i<arr.length();i++){
			try {
				JSONObject obj=arr.getJSONObject(i);
				Topic t=new Topic();
				t.count=Integer.valueOf(obj.getString("amount"));
				t.hot_words=obj.getString("name");
				list.add(t);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调用周热点话题
	 * @param context
	 * @return
	 * @throws WeiboException 
	 * @throws JSONException 
	 */
	public static List<Topic> getTopicWeekhot(Context context) throws WeiboException, JSONException{
		String url=Weibo.SERVER+"trends/weekly.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		List<Topic> list=new ArrayList<Topic>();
		String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
		System.out.println("rlt is ----------------------"+rlt);
		JSONObject obj=new JSONObject(rlt);
		// "trends" maps keys to arrays of topics; every array found under any key is merged into
		// one list.
		JSONObject trends=obj.getJSONObject("trends");
		// JSONObject key order is not guaranteed, so topics from different keys may come out in
		// any order.
		Iterator<String> it=trends.keys();
		while(it.hasNext()){
			Object value=trends.get(it.next());
			// The exact class is compared, so only values that are JSONArray instances are read
			// and anything else is ignored.
			if(value.getClass().equals(JSONArray.class)){
				JSONArray arr=(JSONArray)value;
				addListFromJSONArr(list, arr);
			}
		}
		return list;
	}
	
	/**
	 * 主题
	 * 获得关注的用户的话题
	 * @param context
	 * @param weibo
	 * @param userid
	 * @return
	 * @throws WeiboException 
	 * @throws JSONException 
	 */
	public static List<Topic> getTopicWithUserid(Context context,Weibo weibo,String userid,String pagenum,String pageIndex) throws WeiboException, JSONException{
		String url=Weibo.SERVER+"trends.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", userid);
		bundle.add("count", pagenum);
		bundle.add("page", pageIndex);
		String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
		Globle.showMessage("sina", "result is "+rlt);
		// This endpoint's reply is parsed as a bare array, not an object.
		JSONArray obj=new JSONArray(rlt);
		List<Topic> list=new ArrayList<Topic>();
		for(int i=0;i<obj.length();i++){
			Topic tp=new Topic();
			// A topic is added even when parsing fails; for example hotword present but trend_id
			// missing gives a Topic with hot_words set and id left at its default.
			try {
				JSONObject jo=obj.getJSONObject(i);
				tp.hot_words=jo.getString("hotword");
				tp.id=jo.getString("trend_id")+"";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(tp);
		}
		return list;
	}
	
	/**
	 * 获得WBid与 comment
	 * 根据 id
	 * @param context
	 * @param weibo
	 * @param wbId
	 * @param max_id
	 * @param count
	 * @return 出错时返回null
	 */
	public static List<Talk> getTalksByWBID(Context context,Weibo weibo,String wbId,String max_id,String count){
		String url=Weibo.SERVER+"comments/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", wbId);
		bundle.add("max_id", max_id);
		bundle.add("count", count);
		String rlt="";
		// Failures return null instead of throwing, so callers must check for null before using
		// the list.
		try {
			rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
		} catch (WeiboException e) {
			e.printStackTrace();
			return null;
		}
		JSONArray jo=new JSONArray();
		try {
			// The comments array is taken from the "comments" key of the reply object.
			jo=resultToJSON(rlt,"comments");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		Globle.showMessage("sina", "result is "+rlt);
		List<Talk> list=new ArrayList<Talk>();
		Talk t;
		for(int i=0;i<jo.length();i++){
			 t=new Talk();
			try {
				// talkWithJSON itself never throws; only a non-object element lands in the catch,
				// and then the empty Talk made just above is added, so the list length always
				// equals the array length.
				t = talkWithJSON(jo.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(t);
		}
		return list;
	}
	
	
		/**
		 * 获得首页时间线
		 * 一次请求
		 * @param count
		 * @param minId
		 * @param maxId
		 * @return
		 * @throws WeiboException 
		 * @throws MalformedURLException
		 * @throws JSONException 
		 * @throws IOException
		 */
		public static List<SinaStatuses> getHomeTimelines(Context context,Weibo weibo,String count,String minId,String maxId ) throws MalformedURLException, IOException, WeiboException, JSONException{
			String url=Weibo.SERVER+"statuses/home_timeline.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			// since_id and max_id bound the page: newer than minId and no newer than maxId.
			bundle.add("since_id", minId);
			bundle.add("max_id", maxId);
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			JSONArray arr=resultToJSON(rlt,"statuses");
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				// statusFromJSON may return null, and null entries are kept here, whereas getATMes
				// filters them out.
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				list.add(s);
			}
			return list;
		}
		
		
		/**
		 * 公共时间线
		 * @param context
		 * @param weibo
		 * @param count
		 * @return
		 * @throws MalformedURLException
		 * @throws IOException
		 * @throws WeiboException
		 * @throws JSONException
		 */
		public static List<SinaStatuses> getPublicTimeLines(Context context,Weibo weibo,String count ) throws MalformedURLException, IOException, WeiboException, JSONException{
			// No paging bounds are sent; only count limits the page.
			String url=Weibo.SERVER+"statuses/public_timeline.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			JSONArray arr=resultToJSON(rlt,"statuses");
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				list.add(s);
			}
			return list;
		}
		
		/**
		 * 高级搜索 微博
		 * @param context
		 * @param weibo
		 * @param wordkey
		 * @param count
		 * @return
		 * @throws Exception
		 */
		public static List<SinaStatuses> getSearchStatus(Context context,Weibo weibo,String wordkey,String count ) throws Exception{
			// Uses the SERVERV1 base rather than SERVER.
			String url=Weibo.SERVERV1+"statuses/search.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			// The keyword is URL-encoded with the platform default charset before being added to
			// the bundle.
			bundle.add("q", URLEncoder.encode(wordkey));
			bundle.add("count", count);
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			System.out.println("搜索结果"+rlt);
			return null;
		}
		
		
		/**
		 * 转发周排行榜
		 * @param context
		 * @param weibo
		 * @param count
		 * @return
		 * @throws MalformedURLException
		 * @throws IOException
		 * @throws WeiboException
		 * @throws JSONException
		 */
		public static List<SinaStatuses> getHotWeek(Context context,Weibo weibo,String count ) throws MalformedURLException, IOException, WeiboException, JSONException{
			String url=Weibo.SERVER+"statuses/hot/repost_weekly.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			// A null key tells resultToJSON the reply is a bare array rather than an object.
			JSONArray arr=resultToJSON(rlt,null);
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				list.add(s);
			}
			return list;
		}
		
		/**
		 * 评论数周排行榜
		 * @param context
		 * @param weibo
		 * @param count
		 * @return
		 * @throws MalformedURLException
		 * @throws IOException
		 * @throws WeiboException
		 * @throws JSONException
		 */
		public static List<SinaStatuses> getHotWeekComments(Context context,Weibo weibo,String count ) throws MalformedURLException, IOException, WeiboException, JSONException{
			// Same bare-array handling as getHotWeek, on the comment-count ranking endpoint.
			String url=Weibo.SERVER+"statuses/hot/comments_weekly.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			JSONArray arr=resultToJSON(rlt,null);
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				list.add(s);
			}
			return list;
		}
		
		/**
		 * 获得微博AT MES
		 * @param count
		 * @param minId
		 * @param maxId
		 * @return
		 * @throws WeiboException 
		 * @throws JSONException 
		 */
		public static List<SinaStatuses> getATMes(Context context,String count,String minId,String maxId) throws WeiboException, JSONException{
			String url=Weibo.SERVER+"statuses/mentions.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			bundle.add("since_id", minId);
			bundle.add("max_id", maxId);
			String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
			JSONArray arr=resultToJSON(rlt,"statuses");
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				// Statuses that come back null, because the converted created_at was empty, are
				// dropped here.
				if(s!=null)
					list.add(s);
			}
			return list;
		}
		
		/**
		 * 获得评论列表
		 * @param context
		 * @param count
		 * @param minId
		 * @param maxId
		 * @return
		 * @throws JSONException
		 * @throws WeiboException 
		 */
		public static List<SinaStatuses> getComments(Context context,String count,String minId,String maxId) throws JSONException, WeiboException{
			String url=Weibo.SERVER+"comments/to_me.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			bundle.add("since_id", minId);
			bundle.add("max_id", maxId);
			String rlt=Weibo.getInstance().request(context, url, bundle, "GET", Weibo.getInstance().getAccessToken());
			// Comment objects are parsed with statusFromJSON; through its fallback, each comment's
			// parent "status" ends up in retweeted_status.
			JSONArray arr=resultToJSON(rlt,"comments");
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				list.add(s);
			}
			return list;
		}

		/**
		 * Strict parser: unlike the lenient helpers, every getter here throws on a missing key, so
		 * any absent field fails the whole Comment. Only the nested status and user use the
		 * lenient helpers.
		 */
		public static Comment commentFromJSON(JSONObject obj) throws JSONException{
			Comment comment=new Comment();
			comment.setCreated_at(Globle.changTime(obj.getString("created_at")));
			comment.setId(obj.getLong("id"));
			comment.setMid(obj.getLong("mid"));
			comment.setSource(obj.getString("source"));
			comment.setStatus(statusFromJSON(obj.getJSONObject("status")));
			comment.setText(obj.getString("text"));
			comment.setUser(userFromJSON(obj.getJSONObject("user")));
			return comment;
		}
		
		/**
		 * 获得个人发布的微博
		 * @param context
		 * @param weibo
		 * @param uid
		 * @param count
		 * @return
		 * @throws MalformedURLException
		 * @throws IOException
		 * @throws WeiboException
		 * @throws JSONException
		 */
		public static List<SinaStatuses> getWBSendByUid(Context context,Weibo weibo,String uid,String count,String minId,String maxId ) throws MalformedURLException, IOException, WeiboException, JSONException{
			String url=Weibo.SERVER+"statuses/user_timeline.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			// Same paging as the home timeline, limited to one user's own posts.
			bundle.add("uid", uid);
			bundle.add("count", count);
			bundle.add("since_id", minId);
			bundle.add("max_id", maxId);
			
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			JSONArray arr=resultToJSON(rlt,"statuses");
			Globle.showMessage("sina", "result is "+rlt);
			List<SinaStatuses> list=new ArrayList<SinaStatuses>();
			for(int i=0;i<arr.length();i++){
				SinaStatuses s=statusFromJSON(arr.getJSONObject(i));
				list.add(s);
			}
			return list;
		}
		
		public static List<Favorites> getFavorites(Context context,Weibo weibo,String count,String page) throws MalformedURLException, IOException, WeiboException, JSONException{
			String url=Weibo.SERVER+"favorites.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("count", count);
			bundle.add("page", page);
			String rlt=weibo.request(context, url, bundle, "GET", weibo.getAccessToken());
			JSONArray arr=resultToJSON(rlt,"favorites");
			Globle.showMessage("sina", "result is "+rlt);
			List<Favorites>list=new ArrayList<Favorites>();
			
			JSONObject obj;
			Favorites fr;
			for(int i=0;i<arr.length();i++){
				fr=new Favorites();
				obj=arr.getJSONObject(i);
				// A favorite without a "status" object throws and aborts the whole list, not just
				// that entry.
				fr.status=statusFromJSON(obj.getJSONObject("status"));
				fr.favorited_time=obj.getString("favorited_time");
				// Favorites whose status parsed to null are dropped.
				if(fr.status!=null){
					list.add(fr);
				}
			}
			return list;
		}
		
		public static String upload(Context act,Weibo weibo,String source, String file, String status, String lon,
				String lat) throws WeiboException {
			WeiboParameters bundle = new WeiboParameters();
			// The source value comes from the caller instead of Weibo.getAppKey(); the reply is
			// returned as raw text.
			bundle.add("source", source);
			bundle.add("pic", file);
			bundle.add("status", status);
			if (!TextUtils.isEmpty(lon)) {
				bundle.add("lon", lon);
			}
			if (!TextUtils.isEmpty(lat)) {
				bundle.add("lat", lat);
			}
			String url = Weibo.SERVER + "statuses/upload.json";
			try {
				return weibo.request(act, url, bundle, "POST", weibo.getAccessToken());
			} catch (WeiboException e) {
				// The original exception is wrapped in a new WeiboException and rethrown.
				throw new WeiboException(e);
			}
		}
		
		/**
		 * Text-only counterpart of upload; a request failure propagates unwrapped.
		 */
		public  static String update(Context act,Weibo weibo,String source, String status, String lon,
				String lat) throws WeiboException {
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", source);
			bundle.add("status", status);
			if (!TextUtils.isEmpty(lon)) {
				bundle.add("lon", lon);
			}
			if (!TextUtils.isEmpty(lat)) {
				bundle.add("lat", lat);
			}

			String url = Weibo.SERVER + "statuses/update.json";
			return weibo.request(act, url, bundle, "POST", weibo.getAccessToken());
		}
		
		
		
		
		
		/**
		 * 根据某种结果获取内容JSONARRAY
		 * @param res
		 * @param sinaInter
		 * @return
		 * @throws JSONException
		 */
		public static JSONArray resultToJSON(String res,String sinaInter) throws JSONException{
			JSONArray ja;
			// With a key, the reply is an object and the array under that key is returned, for
			// example "statuses" on {"statuses":[...]}. With null, the whole reply must itself be
			// an array. Either mismatch throws JSONException.
			if(sinaInter!=null){
				JSONObject obj=new JSONObject(res);
				ja=obj.getJSONArray(sinaInter);
			}else{
				ja=new JSONArray(res);
			}
			return ja;
		}

		/**
		 * Always returns a Geo. type is set first; if coordinates are missing or have fewer than
		 * two numbers, the broad catch leaves coordinates unset while any type already read stays.
		 */
		public static Geo geoFromJSON(JSONObject obj){
			Geo geo=new Geo();
			try {
				geo.type=obj.getString("type");
				JSONArray arr=obj.getJSONArray("coordinates");
				double coor0=arr.getDouble(0);
				double coor1=arr.getDouble(1);
				// The order from the reply is kept, so [a, b] becomes double[]{a, b}.
				geo.coordinates=new double[]{coor0,coor1};
			} catch (Exception e) {
				e.printStackTrace();
			}
			return geo;
		}
		

		/**
		 * Each field sits in its own try, so a missing or mistyped key leaves only that field at
		 * its default and the user is still returned. Boolean flags are stored as 1 or 0 ints,
		 * except following, which stays a boolean.
		 */
		public static SinaUser userFromJSON(JSONObject obj){
			SinaUser user=new SinaUser();
			try {
				user.id=obj.getString("idstr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.screen_name=obj.getString("screen_name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.name=obj.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.province=obj.getInt("province");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				user.city=obj.getInt("city");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.location=obj.getString("location");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.description=obj.getString("description");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.url=obj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.profile_image_url=obj.getString("profile_image_url");
				// When TextUtil reports the URL empty, Globle.HEADURL is used instead; a missing
				// key skips this and leaves the field unset.
				if(TextUtil.isEmpty(user.profile_image_url)){
					user.profile_image_url=Globle.HEADURL;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			try {
				user.domain=obj.getString("domain");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.gender=obj.getString("gender");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.followers_count=obj.getInt("followers_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.friends_count=obj.getInt("friends_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.statuses_count=obj.getInt("statuses_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.favourites_count=obj.getInt("favourites_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.created_at=obj.getString("created_at");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.following=obj.getBoolean("following");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.allow_all_act_msg=obj.getBoolean("allow_all_act_msg")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.geo_enabled=obj.getBoolean("geo_enabled")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.verified=obj.getBoolean("verified")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.allow_all_comment=obj.getBoolean("allow_all_comment")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.avatar_large=obj.getString("avatar_large");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.verified_reason=obj.getString("verified_reason");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.follow_me=obj.getBoolean("follow_me")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.online_status=obj.getInt("online_status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				user.bi_followers_count=obj.getInt("bi_followers_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			try {
				// The nested status is parsed leniently; with no "status" key an empty
				// SinaStatuses is stored instead, although statusFromJSON itself can still return
				// null.
				user.status=statusFromJSON(obj.getJSONObject("status"));
			} catch (JSONException e) {
				user.status=new SinaStatuses();
				e.printStackTrace();
			}
			
	
			
			return user;
		}
		
		/**
		 * 获得微博
		 * @param obj
		 * @return
		 */
		public static SinaStatuses statusFromJSON(JSONObject obj){
			SinaStatuses s=new SinaStatuses();
			// A null object gives a null status; otherwise the fields are filled one by one, each
			// failure affecting only its own field.
			if(obj == null){
				s=null;
			}else{
				
			try {
				s.bmiddle_pic=obj.getString("bmiddle_pic");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				s.comments_count=obj.getInt("comments_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// If the converted time is empty or null, the whole status is discarded as null,
				// even though earlier fields were already filled. A missing created_at key instead
				// lands in the catch, and the status is kept with created_at unset.
				s.created_at=Globle.changTime(obj.getString("created_at"));
				if("".equals(s.created_at)||s.created_at==null){
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.favorited=obj.getBoolean("favorited")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// A missing or null "geo" makes getJSONObject throw, leaving geo unset rather than
				// an empty Geo.
				s.geo=geoFromJSON(obj.getJSONObject("geo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.idstr=obj.getString("idstr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.in_reply_to_screen_name=obj.getString("in_reply_to_screen_name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.in_reply_to_status_id=obj.getString("in_reply_to_status_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.in_reply_to_user_id=obj.getString("in_reply_to_user_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.mid=obj.getString("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.original_pic=obj.getString("original_pic");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.reposts_count=obj.getInt("reposts_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.source=obj.getString("source");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.text=obj.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.thumbnail_pic=obj.getString("thumbnail_pic");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				s.truncated=obj.getBoolean("truncated")?1:0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The author is parsed leniently, so a present user object always gives a
				// SinaUser.
				s.user=userFromJSON(obj.getJSONObject("user"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// A repost's original goes in retweeted_status. Without that key, the "status"
				// key, which comment objects carry, is tried and stored in the same field; with
				// neither, it stays unset.
				s.retweeted_status=statusFromJSON(obj.getJSONObject("retweeted_status"));
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					s.retweeted_status=statusFromJSON(obj.getJSONObject("status"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			}
			return s;
		}
		
		/**
		 * 从JSON获取comment
		 * @param obj
		 * @return
		 */
		public static Talk talkWithJSON(JSONObject obj){
			// Lenient like statusFromJSON, but never returns null: a Talk comes back even when
			// every field is missing.
			Talk t=new Talk();
			
			try {
				t.created_at=obj.getString("created_at");
				// The raw time is stored first and then replaced by its converted form; if the key
				// is missing, both steps are skipped.
				t.created_at=Globle.changTime(t.created_at);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// get() plus string concatenation accepts an id sent as number or text, for
				// example 12345 becomes "12345".
				t.id=obj.get("id")+"";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				t.text=obj.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				t.source=obj.getString("source");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				t.mid=obj.getString("mid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				t.user=userFromJSON(obj.getJSONObject("user"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The comment's parent status is parsed leniently and may be null when its
				// converted created_at is empty.
				t.status=statusFromJSON(obj.getJSONObject("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return t;
		}
}
