/*
 * Wraps the UU microblog HTTP API in static calls and turns its JSON replies into the app's model
 * objects. login and register post plain form parameters through UUConnectionCLient and map each
 * reply onto one of the fixed message strings below. Most other calls build query parameters or a
 * JSON body and go through doGet or doPost, which add the access token from the LastLogin held by
 * CrashApplication. login or isLogin must therefore have stored a LastLogin on the application
 * before any of those calls. The parsing methods map server field names onto SinaStatuses,
 * SinaUser, Talk, Topic, Tip and SX, recursing for retweets, comment parents and embedded users.
 */
package com.uu.microblog.UU;

import android.content.Context;
import android.util.Log;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.LastLogin;
import com.uu.microblog.Models.UUUser;
import com.uu.microblog.SinaModels.SX;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.microblog.SinaModels.Tip;
import com.uu.microblog.SinaModels.Topic;
import com.uu.microblog.utils.TextUtil;
import com.weibo.net.WeiboParameters;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取数据的类
 * 
 */
public class UUManagerNew {
	/**
	 * The public message strings are the return values of login, register and getPassword, so a
	 * caller can tell outcomes apart by comparing the returned text with these fields. WLError
	 * covers every exception in login and getPassword, network or parsing alike.
	 */
	public static String WLError = "网络不可用";
	/**
	 * Sent as the clienttype parameter by doGet and by both doPost overloads, so every
	 * token-bearing request carries the same value.
	 */
	public static String CLIENTTYPE="2";
	public static String RegSuc = "注册成功";// 注册成功
	public static String MobileRegistedAlReady = "此号码已经注册过";
	public static String MobileIsUnuse = "此号码非手机号码";// 非法号码
	public static String LoginSuc = "登录成功";// 登录成功
	// 登录失败,用户名密码错误
	public static String LoginFail = "登录失败,用户名密码错误";
	// 您是第一次登录，请填写验证码
	public static String Invalid_activecode = "您是第一次登录，请填写验证码";
	// 还未填写个人资料
	public static String NOPERSON_MESSAGE = "请先完成个人资料";

	/**
	 * 获取登录信息
	 * 
	 * @param mContext
	 *            上下文
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param activecode
	 *            短信验证码
	 * @return 登录成功、登录失败、需要填写验证码、需要完善个人资料或网络不可用的提示
	 */
	public static String login(Context mContext, String username,
			String password, String activecode) {
		// No token exists yet at login, so only the credentials go in the form parameters, not the
		// access_token that doGet and doPost add.
		WeiboParameters wp = new WeiboParameters();
		wp.add("username", username);
		wp.add("password", password);

		// activecode is added only when non-empty. The first attempt can leave it out, and a retry
		// adds the SMS code once the server has answered with invalid_activecode.
		if (activecode != null && !"".equals(activecode)) {
			wp.add("activecode", activecode);
		}
		String result = "";
		try {
			// Uses the three-argument doPostMethod that takes form parameters only, unlike doPost,
			// which also sends a JSON body with the token.
			result = UUConnectionCLient.doPostMethod(mContext, Api.login, wp);

			// The literal "fail" is checked before JSON parsing because it is not JSON; new
			// JSONObject would throw on it and the user would see WLError instead of LoginFail.
			if ("fail".equals(result)) {
				return LoginFail;
			} else {
				// 返回内容含有令牌，不写入日志
				Log.d("uu", "连接返回 is" + (result == null ? "null" : "(" + result.length() + ")"));
				JSONObject json = new JSONObject(result);
				// Any reply with an error key ends the login. Only the invalid_activecode code
				// asks for the SMS code; every other code is reported as wrong credentials.
				if (json.has("error")) {
					String errcode = json.getString("error");
					if ("invalid_activecode".equals(errcode)) {
						return UUManagerNew.Invalid_activecode;
					} else {
						return UUManagerNew.LoginFail;
					}
				}
				JSONObject job = new JSONObject(result);
				// A success reply must carry expires_in, access_token, refresh_token and user_id.
				// If any is missing, getString throws before setLastLogin runs, so no session is
				// stored and the method returns WLError.
				LastLogin lastLogin = new LastLogin();
				lastLogin.setExpires_in(job.getString("expires_in"));
				lastLogin.setAccess_token(job.getString("access_token"));
				lastLogin.setRefresh_token(job.getString("refresh_token"));
				lastLogin.setIslogin(true);
				// Stores the start in epoch milliseconds as a string. isLogin later divides the
				// elapsed milliseconds by 1000 before comparing with expires_in, which is in
				// seconds.
				lastLogin.setTimeStart("" + new Date().getTime());
				lastLogin.setUser_id(job.getString("user_id"));
				lastLogin.setUsername(username);
				lastLogin.setPassword(password);
				((CrashApplication) mContext.getApplicationContext())
						.setLastLogin(lastLogin);

				// 判断是否完善个人信息,姑且通过email来判断
				String email = job.getString("email");
				// email is read only after the LastLogin has been stored. A reply without email
				// therefore leaves a stored session but returns WLError, and an email on the
				// placeholder domain returns NOPERSON_MESSAGE while the session is stored all the
				// same.
				if (email.endsWith("@test.com")) {
					return UUManagerNew.NOPERSON_MESSAGE;
				} else {
					return LoginSuc;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return WLError;
		}
	}

	/**
	 * Reports a position through doGet, so it needs a logged-in LastLogin. Exceptions are only
	 * printed, and the method returns null on failure, so callers must allow for null.
	 */
	public static String reportGeo(Context mContext, String log, String lon) {
		WeiboParameters wp = new WeiboParameters();
		String result = null;
		wp.add("log", log);
		wp.add("lon", lon);
		try {
			result = doGet(mContext, wp, Api.setLog);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 判断是否登录
	 * 
	 * @return true:已经登录 false:未登录
	 */
	public static boolean isLogin(Context mContext) {
		// Reloads the saved LastLogin and pushes it onto the application even when it is null, so
		// this call replaces whatever session the application held in memory.
		LastLogin lastLogin = LastLogin.getLastLogin(mContext);

		((CrashApplication) mContext.getApplicationContext())
				.setLastLogin(lastLogin);
		if (lastLogin == null) {
			return false;
		} else {
			if (!lastLogin.isIslogin()) {
				return false;
			} else {
				// Long.valueOf throws NumberFormatException for a stored value that is not
				// numeric, and nothing here catches it. Example: start 1,000,000 ms, now 4,601,000
				// ms, so 3,600,000 / 1000 = 3600 s elapsed; with expires_in 3600 that is not
				// greater, so the session still counts as valid.
				long timetotle = Long.valueOf(lastLogin.getExpires_in());
				long timestart = Long.valueOf(lastLogin.getTimeStart());
				long timenow = new Date().getTime();
				// The strict greater-than keeps the session valid at exactly expires_in seconds;
				// one more second (3601 > 3600) returns false.
				if ((timenow - timestart) / 1000 > timetotle) {
					return false;
				} else {
					return true;
				}
			}
		}

	}

	/**
	 * 注册
	 * 
	 * @param mContext
	 *            上下文
	 * @param mobile
	 *            电话号码，目前只支持手机号码
	 * @param password
	 *            密码
	 * @return 注册成功、此号码非手机号码、此号码已经注册过，或服务器原始返回
	 */
	public static String register(Context mContext, String mobile,
			String password) {
		WeiboParameters wp = new WeiboParameters();
		wp.add("mobile", mobile);
		wp.add("password", password);
		String result = "";

		try {
			// A failure in the connection itself returns a separate fixed timeout text rather than
			// WLError, so callers see two different failure strings between login and register.
			result = UUConnectionCLient.doPostMethod(mContext, Api.register, wp);
		} catch (Exception e) {
			e.printStackTrace();
			return "连接超时";
		}
		Log.d("uu", "reslut is " + result);
		// Server code 30003 maps to MobileRegistedAlReady, an empty code to RegSuc, and 30001 to
		// MobileIsUnuse. An unknown code, a reply with no error key, or a body that is not JSON
		// all fall through, and the raw server body is returned unchanged.
		try {
			JSONObject job = new JSONObject(result);
			if (job.has("error")) {
				String ecode = job.get("error").toString();
				if ("30003".equals(ecode)) {
					result = MobileRegistedAlReady;
				} else if ("".equals(ecode)) {
					result = RegSuc;
				} else if ("30001".equals(ecode)) {
					result = MobileIsUnuse;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 忘记密码获取密码
	 * 
	 * @param mContext
	 * @param mobile
	 *            电话号码
	 * @return
	 */
	public static String getPassword(Context mContext, String mobile) {
		// Sends only the mobile number, with no access token, so it can run while logged out. The
		// raw server body is returned as is, or WLError on any exception.
		WeiboParameters wp = new WeiboParameters();
		wp.add("mobile", mobile);
		String result = "";
		try {
			result = UUConnectionCLient.doGetMethod(mContext,
					Api.forgetpassword, wp);
			Log.d("uu", result);

		} catch (Exception e) {
			e.printStackTrace();
			return WLError;
		}

		return result;
	}

	/**
	 * 通过uid获取用户信息
	 * 
	 * @param mContext
	 * @param uid
	 *            用户uid
	 * @return
	 * @throws Exception
	 */
	public static String getUserInfoByUid(Context mContext, String uid)
			throws Exception {
		// Unlike login, this and the later request methods pass exceptions up to the caller
		// instead of mapping them to message strings.
		WeiboParameters wp = new WeiboParameters();
		wp.add("uid", uid);
		return doGet(mContext, wp, Api.getUserInfo);
	}

	/**
	 * 获取系统消息
	 * 
	 * @param mContext
	 * @return
	 * @throws Exception
	 */
	public static String getTip(Context mContext) throws Exception {
		// Requests the same endpoint as getUnreadCount; the overload below parses the body it
		// returns.
		WeiboParameters wp = new WeiboParameters();
		System.out.println("gettip");
		return doGet(mContext, wp, Api.getUnreadCount);

	}

	/**
	 * Every count key is read with getInt, so one missing key throws JSONException. atme adds the
	 * two mention counts: mention_cmt 2 and mention_status 3 give 5.
	 */
	public static Tip getTip(Context mContext, String jsondata)
			throws JSONException {
		JSONObject job = new JSONObject(jsondata);
		Tip t = new Tip();
		t.setStatus(job.getInt("status"));
		t.setCmt(job.getInt("cmt"));
		t.setDm(job.getInt("dm"));
		t.setFollower(job.getInt("follower"));
		int mentionCmt = job.getInt("mention_cmt");
		int mentionStatus = job.getInt("mention_status");
		t.setAtme(mentionCmt + mentionStatus);
		return t;
	}

	/**
	 * @param mContext
	 * @param nickname
	 *            用户昵称
	 * @param size
	 *            每页记录条数
	 * @param page
	 *            页码
	 * @return
	 * @throws Exception
	 */
	public static String getUsers(Context mContext, String nickname,
			String size, String page) throws Exception {
		// Page-based rather than cursor-based, and it asks for JSON with format=json, like
		// getFamous.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		wp.add("nickname", nickname);
		wp.add("page", page);
		wp.add("format", "json");
		return doGet(mContext, wp, Api.getUsers);

	}

	/**
	 * 获取好友列表
	 * 
	 * @param mContext
	 * @param uid
	 *            用户id，空表示自己
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getFriends(Context mContext, String uid, String size,
			String min_id, String max_id) throws Exception {
		// Each cursor is sent only when non-empty, and both can be sent together. An empty uid
		// selects the own-friends endpoint and sends no uid at all.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		if (UUManagerNew.isnull(uid)) {

			return doGet(mContext, wp, Api.getMyFriends);
		} else {
			wp.add("uid", uid);

			return doGet(mContext, wp, Api.getFriends);
		}

	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param mContext
	 * @param uid
	 *            空表示自己
	 * @param size
	 *            每页记录条数
	 * @return
	 * @throws Exception
	 */
	public static String getFans(Context mContext, String uid, String size,
			String min_id, String max_id) throws Exception {
		// Same cursor and uid rules as getFriends, switching between the own-fans and the
		// user-fans endpoints.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}

		if (UUManagerNew.isnull(uid)) {
			return doGet(mContext, wp, Api.getMyFans);
		} else {
			wp.add("uid", uid);
			return doGet(mContext, wp, Api.getFans);
		}

	}

	/**
	 * 获取某用户的动态
	 * 
	 * @param mContext
	 * @param uid
	 *            为空表示自己的动态
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getWeiboesOfUser(Context mContext, String uid,
			String size, String min_id, String max_id) throws Exception {
		// An empty uid picks the endpoint for the logged-in user's own posts; otherwise uid is
		// added and the user endpoint is used.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}

		if (UUManagerNew.isnull(uid)) {
			return doGet(mContext, wp, Api.getMyDoing);
		} else {
			wp.add("uid", uid);
			return doGet(mContext, wp, Api.getUserDoing);
		}

	}

	/**
	 * 获取收藏的动态
	 * 
	 * @param mContext
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getCollections(Context mContext, String size,
			String min_id, String max_id) throws Exception {
		// Favourites of the logged-in user only; the token that doGet adds decides whose list it
		// is.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getMyFavorites);

	}

	/**
	 * 获取@我的列表
	 * 
	 * @param mContext
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getAtMes(Context mContext, String size,
			String min_id, String max_id) throws Exception {
		// Lists posts that mention the logged-in user, with the usual optional min_id and max_id
		// cursors.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getMentionsDoing);

	}

	/**
	 * 获取评论列表
	 * 
	 * @param mContext
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getCommentMes(Context mContext, String size,
			String min_id, String max_id) throws Exception {
		// Comment list for the logged-in user, with the same optional cursors.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getMyComment);

	}

	/**
	 * 根据主题获取动态
	 * 
	 * @param mContext
	 * @param thread_id
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getStatuesWithTopic(Context mContext,
			String thread_id, String size, String min_id, String max_id)
			throws Exception {
		// thread_id is added without an emptiness check, unlike the cursors, so it goes to the
		// server exactly as given.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		wp.add("thread_id", thread_id);
		return doGet(mContext, wp, Api.getThreadDoings);

	}

	/**
	 * 获取个人的TOPIC
	 * 
	 * @param mContext
	 * @param uid
	 * @param size
	 *            每页记录条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getUserThreads(Context mContext, String uid,
			String size, String min_id, String max_id) throws Exception {
		// uid is always sent here; no own-threads endpoint is chosen for an empty uid.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		wp.add("uid", uid);

		return doGet(mContext, wp, Api.getUserThreads);

	}

	/**
	 * 根据微博id获取评论列表
	 * 
	 * @param mContext
	 * @param wbid
	 * @param size
	 *            每页记录条数
	 * @return
	 * @throws Exception
	 */
	public static String getCommentsByWBID(Context mContext, String wbid,
			String size, String min_id, String max_id) throws Exception {
		// The post id goes under the doid key, the same key used for posts throughout the API.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		wp.add("doid", wbid);

		return doGet(mContext, wp, Api.getDoingComment);
	}

	/**
	 * 根据微博id获得微博信息
	 * 
	 * @param mContext
	 * @param wbid
	 * @return
	 * @throws Exception
	 */
	public static String getStatusByWBID(Context mContext, String wbid)
			throws Exception {
		// Single post by doid. The body can be parsed with getStatusWith(String), which returns
		// null when doid is missing or empty.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", wbid);
		return doGet(mContext, wp, Api.getDoing);

	}

	/**
	 * 根据微博ID删除微博
	 * 
	 * @param mContext
	 * @param wbid
	 * @return
	 * @throws Exception
	 */
	public static String deleteWBByID(Context mContext, String wbid)
			throws Exception {
		// Deletion is sent as a GET with doid, like the favourite calls, and relies on the token
		// that doGet adds.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", wbid);
		return doGet(mContext, wp, Api.delDoing);

	}

	/**
	 * 发表微博
	 * 
	 * @param mContext
	 * @param message
	 *            微博内容
	 * @param picpath
	 *            分享图片的路径
	 * @return
	 * @throws Exception
	 */
	public static String sendWB(Context mContext, String message,
			String picpath) throws Exception {
		// The post goes in a JSON body. An empty picpath uses the plain doPost; otherwise the
		// five-argument doPost passes the file path along for upload.
		JSONObject job = new JSONObject();
		job.put("message", message);

		if (isnull(picpath)) {
			return doPost(mContext, null, Api.addDoing, job);
		} else {
			return doPost(mContext, null, Api.addDoing, job, picpath);
		}

	}

	/**
	 * 转发微博
	 * 
	 * @param mContext
	 * @param idstr
	 * @param message
	 * @param is_comment
	 * @return
	 * @throws Exception
	 */
	public static String forwardWB(Context mContext, String idstr,
			String message, int is_comment) throws Exception {
		// is_comment is passed straight through as an int, without validation.
		JSONObject job = new JSONObject();
		job.put("message", message);
		job.put("doid", idstr);
		job.put("is_comment", is_comment);

		return doPost(mContext, null, Api.copyDoing, job);

	}

	/**
	 * 回复微博
	 * 
	 * @param mContext
	 * @param idstr
	 *            微博ID
	 * @param message
	 *            微博信息
	 * @param is_to_doing
	 *            是否转发
	 * @return
	 * @throws Exception
	 */
	public static String replayWBByID(Context mContext, String idstr,
			String message, int is_to_doing) throws Exception {
		// Posts a comment on doid; is_to_doing is passed through unchanged.
		JSONObject job = new JSONObject();
		job.put("message", message);
		job.put("doid", idstr);
		job.put("is_to_doing", is_to_doing);

		return doPost(mContext, null, Api.addComment, job);

	}

	/**
	 * 回复评论
	 * 
	 * @param mContext
	 * @param idstr
	 *            微博ID
	 * @param cmId
	 *            评论ID
	 * @param message
	 *            消息
	 * @param is_to_doing
	 *            是否转发
	 * @return
	 * @throws Exception
	 */
	public static String replayComment(Context mContext, String idstr,
			String cmId, String message, int is_to_doing) throws Exception {
		// Like replayWBByID, but commentid names the comment being answered while doid still names
		// the post.
		JSONObject job = new JSONObject();
		job.put("message", message);
		job.put("doid", idstr);
		job.put("commentid", cmId);
		job.put("is_to_doing", is_to_doing);
		return doPost(mContext, null, Api.addReplyComment, job);

	}

	/**
	 * 加入收藏
	 * 
	 * @param mContext
	 * @param idstr
	 * @return
	 * @throws Exception
	 */
	public static String addCollection(Context mContext, String idstr)
			throws Exception {
		// Adding and removing favourites both use GET with only doid plus the token that doGet
		// adds.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", idstr);
		return doGet(mContext, wp, Api.addFavorites);

	}

	/**
	 * @param mContext
	 * @param idstr
	 * @return
	 * @throws Exception
	 */
	public static String delCollection(Context mContext, String idstr)
			throws Exception {
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", idstr);
		return doGet(mContext, wp, Api.delFavorites);

	}

	/**
	 * @param mContext
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public static String addFriend(Context mContext, String uid)
			throws Exception {
		// fuid goes both into the query parameters and the JSON body; this is one of the few
		// doPost callers with a non-null wp.
		WeiboParameters wp = new WeiboParameters();
		JSONObject job = new JSONObject();
		wp.add("fuid", uid);
		job.put("fuid", uid);
		return doPost(mContext, wp, Api.addFriend, job);

	}

	/**
	 * @param mContext
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public static String delFriend(Context mContext, String uid)
			throws Exception {
		// Removal uses the key uid, not the fuid used by addFriend, again in both query and body.
		WeiboParameters wp = new WeiboParameters();
		JSONObject job = new JSONObject();
		wp.add("uid", uid);
		job.put("uid", uid);
		return doPost(mContext, wp, Api.delFriend, job);

	}

	/**
	 * 获取首页微博 获取我和我的好友的动态（微博）列表。
	 * 
	 * @param mContext
	 * @param count
	 *            单页返回的记录条数
	 * @param since_id
	 *            若指定此参数，则忽略max_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getHomeLine(Context mContext, String count,
			String since_id, String max_id) throws Exception {
		// The else-if sends at most one cursor and since_id wins. Example: since_id 100 and max_id
		// 50 send only min_id=100; max_id is used only when since_id is empty.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", count);
		if (!UUManagerNew.isnull(since_id)) {
			wp.add("min_id", since_id);
		} else if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}

		// The whole timeline body is written to the debug log before it is returned.
		String reString = doGet(mContext, wp, Api.getAttentionDoing);
		Log.d("uu", "homeline is " + reString);
		return reString;
	}

	/**
	 * 搜索微博
	 * 
	 * @param mContext
	 * @param message
	 *            搜索关键字
	 * @param count
	 *            单页返回的记录条数
	 * @param since_id
	 *            若指定此参数，则忽略max_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getStatusSearch(Context mContext, String message,
			String count, String since_id, String max_id) throws Exception {
		// Same single-cursor rule as getHomeLine, plus the search keyword.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", count);
		wp.add("keyword", message);
		if (!UUManagerNew.isnull(since_id)) {
			wp.add("min_id", since_id);
		} else if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}

		return doGet(mContext, wp, Api.getKeywordDoings);

	}

	/**
	 * 修改个人信息 昵称 性别 签名 地址 邮箱 姓名 头像路径
	 * 
	 * @param mContext
	 * @param nickname
	 *            昵称
	 * @param sex
	 *            性别
	 * @param descrip
	 *            签名
	 * @param address
	 *            地址
	 * @param email
	 *            邮箱
	 * @param name
	 *            姓名
	 * @param photoPath
	 *            头像图片文件
	 * @return
	 * @throws Exception
	 */
	public static String upDataUserMessage(Context mContext, String nickname,
			int sex, String descrip, String address, String email,
			String name, String photoPath) throws Exception {
		// Only non-empty text fields are put, so an empty argument leaves that field out of the
		// update instead of clearing it. sex is always sent.
		JSONObject obj = new JSONObject();
		if (!UUManagerNew.isnull(nickname)) {
			obj.put("nickname", nickname);
		}
		// 1 仍发送1，0 发送为2，其他值发送为0
		obj.put("sex", sex == 1 ? 1 : (sex == 0 ? 2 : 0));
		if (!UUManagerNew.isnull(descrip)) {
			obj.put("note", descrip);
		}
		if (!UUManagerNew.isnull(address)) {
			obj.put("location", address);
		}
		if (!UUManagerNew.isnull(name)) {
			obj.put("name", name);
		}
		if (!UUManagerNew.isnull(email)) {
			obj.put("email", email);
		}
		// The photo check uses TextUtil.isEmpty while the fields above use isnull, and a non-empty
		// path sends the picture through the upload overload of doPost.
		if (TextUtil.isEmpty(photoPath)) {
			String result = doPost(mContext, null, Api.changeUserInfo, obj);
			Log.d("uu", result);
			return result;

		} else {
			String result = doPost(mContext, null, Api.changeUserInfo, obj,
					photoPath);
			Log.d("uu", result);
			return result;
		}

	}

	/**
	 * 获得转发排行榜
	 * 
	 * @param mContext
	 * @param count
	 *            单页返回的记录条数
	 * @param since_id
	 * @param max_id
	 */
	public static String getHotRetweet(Context mContext, String count,
			String since_id, String max_id) throws Exception {
		// Unlike getHomeLine, both cursors are sent when both are given. The same holds for the
		// comment and topic rankings below.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", count);
		if (!UUManagerNew.isnull(since_id)) {
			wp.add("min_id", since_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getHotRepost);
	}

	/**
	 * 获得评论排行榜
	 * 
	 * @param mContext
	 * @param count
	 *            单页返回的记录条数
	 * @param since_id
	 * @param max_id
	 * 
	 */
	public static String getHotComment(Context mContext, String count,
			String since_id, String max_id) throws Exception {
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", count);
		if (!UUManagerNew.isnull(since_id)) {
			wp.add("min_id", since_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getHotComment);
	}

	/**
	 * 获得话题排行榜
	 * 
	 * @param mContext
	 * @param count
	 *            单页返回的记录条数
	 * @param since_id
	 * @param max_id
	 * 
	 */
	public static String getHotTopics(Context mContext, String count,
			String since_id, String max_id) throws Exception {
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", count);
		if (!UUManagerNew.isnull(since_id)) {
			wp.add("min_id", since_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getHotThreads);
	}

	/**
	 * The thread_id and name keys are both required and go to Topic.id and Topic.hot_words.
	 */
	public static Topic getTopicByJSON(JSONObject jsonObject)
			throws JSONException {
		Topic tp = new Topic();
		tp.id = jsonObject.getString("thread_id");
		tp.hot_words = jsonObject.getString("name");
		return tp;
	}

	public static Topic getTopicByString(String jsondata) throws JSONException {
		JSONObject json = new JSONObject(jsondata);
		return getTopicByJSON(json);
	}

	/**
	 * Keeps the array order; any element missing a key aborts the whole list with JSONException.
	 */
	public static List<Topic> getTopicListByJSON(JSONArray jsonarr)
			throws JSONException {
		List<Topic> result = new ArrayList<Topic>();
		for (int i = 0; i < jsonarr.length(); i++) {
			result.add(getTopicByJSON(jsonarr.getJSONObject(i)));
		}

		return result;
	}

	public static List<Topic> getTopicListByStr(String jsondata)
			throws JSONException {
		JSONArray jsonar = new JSONArray(jsondata);
		return getTopicListByJSON(jsonar);
	}

	/**
	 * 获取最新的公共微博
	 * 
	 * @param mContext
	 * @param size
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getPublicTimeLine(Context mContext, String size,
			String min_id, String max_id) throws Exception {
		// Latest public posts, with the same optional cursors as the other list calls.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getPublic);

	}

	/**
	 * @param mContext
	 * @param lat
	 * @param lon
	 * @param range
	 *            用户地图显示范围大小
	 * @return
	 * @throws Exception
	 */
	public static String getNearBy(Context mContext, double lat, double lon,
			int range) throws Exception {
		// The latitude goes under the key log, matching reportGeo. Doubles are turned to text by
		// concatenation, so 31.2 is sent as "31.2".
		WeiboParameters wp = new WeiboParameters();
		wp.add("log", "" + lat);
		wp.add("lon", "" + lon);
		wp.add("range", "" + range);
		return doGet(mContext, wp, Api.getNearbyUser);

	}

	/**
	 * 获取消息
	 * 
	 * @param mContext
	 * @return
	 * @throws Exception
	 */
	public static String getUnreadCount(Context mContext) throws Exception {
		WeiboParameters wp = new WeiboParameters();
		return doGet(mContext, wp, Api.getUnreadCount);
	}

	/**
	 * 获取名人列表
	 * 
	 * @param mContext
	 * @param size
	 *            每页记录条数
	 * @param page
	 *            页码
	 * @return
	 * @throws Exception
	 */
	public static String getFamous(Context mContext, String size, String page)
			throws Exception {
		// Page-based list, asking for JSON output like getUsers.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		wp.add("page", page);
		wp.add("format", "json");
		return doGet(mContext, wp, Api.getFamousList);
	}

	/**
	 * 获取草根
	 * 
	 * @param mContext
	 * @param size
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getGrassroots(Context mContext, String size,
			String min_id, String max_id) throws Exception {
		// Requests the getEnterprise endpoint with the usual optional cursors.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", size);
		if (!UUManagerNew.isnull(min_id)) {
			wp.add("min_id", min_id);
		}
		if (!UUManagerNew.isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(mContext, wp, Api.getEnterprise);
	}

	/**
	 * 发私信
	 * 
	 * @param mContext
	 * @param content
	 * @param touid
	 * @return
	 * @throws Exception
	 */
	public static String sendSX(Context mContext, String content, String touid)
			throws Exception {
		// Private messages are sent by GET, so the message text travels as a query parameter.
		WeiboParameters wp = new WeiboParameters();
		wp.add("message", content);
		wp.add("touid", touid);
		return doGet(mContext, wp, Api.sendPM);
	}

	/**
	 * 根据对方id获取私信
	 * 
	 * @param mContext
	 * @param touid
	 * @return
	 * @throws Exception
	 */
	public static String getSXByTOID(Context mContext, String touid)
			throws Exception {
		// pmid is fixed at "0"; touid picks the conversation partner.
		WeiboParameters wp = new WeiboParameters();
		wp.add("pmid", "0");
		wp.add("touid", touid);
		wp.add("format", "json");
		return doGet(mContext, wp, Api.getPrivitePM);
	}

	/**
	 * 获取私信列表
	 * 
	 * @param mContext
	 * @param size
	 *            perpage
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public static String getSX(Context mContext, String size, String page)
			throws Exception {
		// This endpoint names the page size perpage, not size as the other list calls do.
		WeiboParameters wp = new WeiboParameters();
		wp.add("perpage", size);
		wp.add("page", page);
		return doGet(mContext, wp, Api.getPrivitePMList);
	}

	/**
	 * The message fields and the sender fields come from two separate JSON objects. Message text
	 * is passed through TextUtil.StringFilter with the same non-greedy angle-bracket pattern used
	 * for posts and comments.
	 */
	public static SX getSXByJSON(Context mContext, JSONObject message,
			JSONObject user) throws JSONException {
		String sxid = message.getString("pmid");
		String senderid = user.getString("uid");
		String senderHeadUrl = user.getString("avatar_image_url");
		String sxcontent = TextUtil.StringFilter(
				message.getString("message"), "<(.*?)>");
		String sendername = user.getString("name");
		// An empty name falls back to nick, matching the screen_name rule in getUserWith.
		if (TextUtil.isEmpty(sendername)) {
			sendername = user.getString("nick");
		}
		String date = message.getString("dateline");
		int v = user.getInt("verifide");
		boolean isConfirm = false;
		// Only a verifide value of exactly 1 marks the sender as confirmed; every other integer
		// counts as unconfirmed.
		if (v == 1) {
			isConfirm = true;
		} else {
			isConfirm = false;
		}
		return new SX(mContext, sxid, senderid, senderHeadUrl, sendername,
				sxcontent, date, isConfirm);
	}

	public static List<SinaStatuses> getStatusesWith(String jsondata)
			throws JSONException {
		JSONArray jsonar = new JSONArray(jsondata);
		return getStatusesWith(jsonar);
	}

	/**
	 * Entries without a usable doid come back as null and are skipped, so the list can be shorter
	 * than the array and never holds nulls.
	 */
	public static List<SinaStatuses> getStatusesWith(JSONArray jsonar)
			throws JSONException {
		List<SinaStatuses> result = new ArrayList<SinaStatuses>();
		for (int i = 0; i < jsonar.length(); i++) {
			SinaStatuses ss = getStatusWith(jsonar.getJSONObject(i));
			if(ss!=null){result.add(ss);}
		}
		return result;
	}

	public static SinaStatuses getStatusWith(String jsondata)
			throws JSONException {
		JSONObject json = new JSONObject(jsondata);

		return getStatusWith(json);
	}

	public static SinaStatuses getStatusWith(JSONObject job)
			throws JSONException {
		SinaStatuses st = new SinaStatuses();

		// The doid checks come before any other read, so an empty entry returns null instead of
		// throwing on its other missing keys.
		if(!job.has("doid")){return null;}		
		if(TextUtil.isEmpty(job.getString("doid"))){return null;}
		st.created_at = Globle.changTime(job.getString("created_on"));
		st.idstr = job.getString("doid");
		st.text = job.getString("message");
		st.text = TextUtil.StringFilter(st.text, "<(.*?)>");
		// Text left empty after filtering becomes a single space, so text is never empty for
		// entries that pass the doid checks.
		if ("".equals(st.text)) {
			st.text = " ";
		}
		st.bmiddle_pic = job.getString("image_middle_url");
		st.thumbnail_pic = job.getString("image_small_url");
		// original_pic gets the same middle-size URL as bmiddle_pic; only the thumbnail has a
		// separate source.
		st.original_pic = job.getString("image_middle_url");
		st.source = job.getString("from");
		// The counts arrive as strings and are converted by TextUtil.getIntValue rather than read
		// with getInt.
		st.reposts_count = TextUtil.getIntValue(job.getString("copynum"));
		st.comments_count = TextUtil.getIntValue(job.getString("replynum"));

		// A missing retweet object or one whose doid is "0" means no retweet. Otherwise the nested
		// object recurses through the String overload, and it can still come back null if its doid
		// is empty.
		JSONObject s = job.optJSONObject("retweeted_status");
		if (s == null || "0".equals(s.optString("doid"))) {
			st.retweeted_status = null;
		} else {
			st.retweeted_status = getStatusWith(s.toString());
		}

		// favorited and the embedded user object are required; a missing key throws after the rest
		// of the status has been filled in.
		st.favorited = job.getInt("favorited");
		st.user = UUManagerNew.getUserWith(job.getJSONObject("user"));
		return st;
	}

	/**
	 * A comment becomes a SinaStatuses whose retweeted_status is the post it belongs to. The
	 * status key is required, though its parsed value can be null when that post has no doid.
	 */
	public static SinaStatuses getCommentWith(JSONObject job)
			throws JSONException {
		SinaStatuses st = new SinaStatuses();
		st.idstr = job.getString("commentid");
		st.text = job.getString("message");
		st.text = TextUtil.StringFilter(st.text, "<(.*?)>");
		if ("".equals(st.text)) {
			st.text = " ";
		}
		st.source = job.getString("from");
		st.created_at = Globle.changTime(job.getString("created_on"));
		JSONObject s = job.getJSONObject("status");
		st.retweeted_status = getStatusWith(s);
		st.user = UUManagerNew.getUserWith(job.getJSONObject("user"));
		return st;
	}

	/**
	 * No null filtering is needed here because getCommentWith always returns an object or throws.
	 */
	public static List<SinaStatuses> getCommentsWith(JSONArray jsonArr)
			throws JSONException {
		List<SinaStatuses> result = new ArrayList<SinaStatuses>();
		for (int i = 0; i < jsonArr.length(); i++) {
			SinaStatuses ss = getCommentWith(jsonArr.getJSONObject(i));
			result.add(ss);
		}
		return result;

	}

	/**
	 * Same source fields as getCommentWith, but the parent post goes into Talk.status, and the
	 * user is parsed before the message text.
	 */
	public static Talk getCommentWithJson(JSONObject job) throws JSONException {
		Talk c = new Talk();
		c.created_at = Globle.changTime(job.getString("created_on"));
		c.id = job.getString("commentid");
		c.source = job.getString("from");
		c.status = getStatusWith(job.getJSONObject("status"));
		c.user = getUserWith(job.getJSONObject("user"));
		c.text = job.getString("message");
		c.text = TextUtil.StringFilter(c.text, "<(.*?)>");
		if ("".equals(c.text)) {
			c.text = " ";
		}

		return c;
	}

	public static Talk getCommentWithString(String jsondata)
			throws JSONException {
		JSONObject json = new JSONObject(jsondata);
		return getCommentWithJson(json);
	}

	/**
	 * Keeps the array order; one bad element aborts the whole list with JSONException.
	 */
	public static List<Talk> getListCommentWithJSonarr(JSONArray jsonar)
			throws JSONException {
		List<Talk> result = new ArrayList<Talk>();

		for (int i = 0; i < jsonar.length(); i++) {
			Talk t = getCommentWithJson(jsonar.getJSONObject(i));
			result.add(t);
		}
		return result;
	}

	public static List<Talk> getliCommentsWithString(String jsondata)
			throws JSONException {
		JSONArray jsonar = new JSONArray(jsondata);
		return getListCommentWithJSonarr(jsonar);
	}

	public static SinaUser getUserWith(String jsondata) throws JSONException {
		JSONObject json = new JSONObject(jsondata);
		return getUserWith(json);
	}

	/**
	 * null, the literal "null" and "" give 0. Any other text goes to Integer.valueOf, which throws
	 * NumberFormatException for values such as "1.5" or " 3".
	 */
	public static int changeNull(String str) {
		if (str == null || "null".equals(str) || "".equals(str)) {
			return 0;
		} else {
			return Integer.valueOf(str);
		}
	}

	public static SinaUser getUserWith(JSONObject job) throws JSONException {
		SinaUser user = new SinaUser();
		user.id = job.getString("uid");

		// screen_name falls back to nick when name is empty or the literal "null", while name
		// always holds nick.
		user.screen_name = job.getString("name");
		if (user.screen_name == null || "".equals(user.screen_name)
				|| "null".equals(user.screen_name)) {
			user.screen_name = job.getString("nick");
		}

		user.name = job.getString("nick");

		// verifide and vinfo are required keys; the counters go through changeNull so that empty
		// or "null" values read as 0.
		user.verified = job.getInt("verifide");
		user.verified_reason = job.getString("vinfo");
		user.statuses_count = changeNull(job.getString("doing_count"));
		user.followers_count = changeNull(job.getString("followers_count"));
		user.favourites_count = changeNull(job.getString("favourites_count"));
		user.topicNum = changeNull(job.getString("trends_count"));
		user.friends_count = changeNull(job.getString("friends_count"));
		// is_following "0" gives false and any other integer gives true; is_follow_me stays an
		// int. A non-numeric value in either throws.
		user.following = Integer.valueOf(job.getString("is_following")) == 0 ? false
				: true;
		user.follow_me = Integer.valueOf(job.getString("is_follow_me"));
		user.profile_image_url = job.getString("avatar_image_url");
		user.avatar_big_url = job.getString("avatar_big_image_url");

		// An empty avatar URL is replaced by the default Globle.HEADURL, so profile_image_url is
		// never empty; avatar_big_url gets no such default.
		if (TextUtil.isEmpty(user.profile_image_url)) {
			user.profile_image_url = Globle.HEADURL;
		}

		// Only 1 maps to "m"; 0, 2, empty and "null" all become "f". upDataUserMessage sends 0 as
		// 2, which reads back here as "f".
		user.gender = changeNull(job.getString("sex")) == 1 ? "m" : "f";
		user.description = job.getString("description");
		user.online_status = job.getInt("online_status");
		user.email = job.getString("email");
		user.location = job.getString("location");

		// optString returns "" for a missing key, so the geo block runs only when a log value is
		// present. Such a record must then also hold lon and a numeric distance in metres, or
		// getString or parseDouble throws.
		String log = job.optString("log");
		if (log != null && log.length() > 0) {
			user.geo = job.getString("log") + "," + job.getString("lon");
			// Divides by 1000 and keeps at most two decimals with no trailing zeros: 1234.5 m
			// gives "1.23 km" and 2000 m gives "2 km".
			DecimalFormat df = new DecimalFormat("#.##");
			String distance = df.format(Double.parseDouble(job
					.getString("distance")) / 1000d)
					+ " km";
			user.distance = distance;
			// The login time is logged only when non-empty, but it is passed to Globle.getTime in
			// every case, including when it is empty.
			String st = job.optString("logintime");
			if (!UUManagerNew.isEmpty(st)) {
				Log.i("TAG", "--" + job.optString("logintime"));
			}
			user.logintime = Globle.getTime(job.optString("logintime"));
		}

		return user;
	}

	/**
	 * Treats null, the literal "null" and whitespace-only text as empty; it is stricter than
	 * isnull.
	 */
	private static boolean isEmpty(String text) {
		if (text == null || "null".equals(text)) {
			return true;
		} else {
			if (text.trim().length() == 0)
				return true;
		}
		return false;

	}

	/**
	 * Keeps the array order; one malformed user aborts the whole list.
	 */
	public static List<SinaUser> getUserList(JSONArray jsArray)
			throws JSONException {
		List<SinaUser> result = new ArrayList<SinaUser>();
		for (int i = 0; i < jsArray.length(); i++) {
			result.add(getUserWith(jsArray.getJSONObject(i)));
		}
		return result;
	}

	public static List<SinaUser> getUserList(String jsondata)
			throws JSONException {
		JSONArray jsonAr = new JSONArray(jsondata);
		return getUserList(jsonAr);
	}

	/**
	 * Only null and "" count as missing, so a cursor of "null" or "  " is still sent to the
	 * server.
	 */
	private static boolean isnull(String num) {
		if (num == null || "".equals(num)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mutates the caller's WeiboParameters. Each request method builds a fresh one, so the token
	 * and clienttype are never added twice; reusing a parameter object would add them again.
	 */
	private static String doGet(Context mContext, WeiboParameters wp,
			String action) throws Exception {
		wp.add("access_token",
				((CrashApplication) mContext.getApplicationContext())
						.getLastLogin().getAccess_token());
		wp.add("clienttype", CLIENTTYPE);
		return UUConnectionCLient.doGetMethod(mContext, action, wp);
	}

	/**
	 * The token, clienttype and the content-type entry all go inside the JSON body handed to the
	 * connection client. wp is null for every caller except addFriend and delFriend.
	 */
	private static String doPost(Context mContext, WeiboParameters wp,
			String action, JSONObject job) throws Exception {
		Log.i("TAG", "HTTP doPost:");
		job.put("access_token",
				((CrashApplication) mContext.getApplicationContext())
						.getLastLogin().getAccess_token());
		job.put("clienttype", CLIENTTYPE);
		job.put("content-type", "application/x-www-form-urlencoded");
		return UUConnectionCLient.doPostMethod(mContext, action, wp,
				job);
	}

	/**
	 * Same body fields as the plain doPost, plus the file path passed on to the connection client.
	 */
	private static String doPost(Context mContext, WeiboParameters wp,
			String action, JSONObject job, String path) throws Exception {
		Log.i("TAG", "HTTP doPost pic:");
		job.put("access_token",
				((CrashApplication) mContext.getApplicationContext())
						.getLastLogin().getAccess_token());
		job.put("clienttype", CLIENTTYPE);
		job.put("content-type", "application/x-www-form-urlencoded");
		return UUConnectionCLient.doPostMethod(mContext, action, wp,
				job, path);
	}

	/**
	 * Deletes only the saved LastLogin. The application's in-memory copy is left as it is until
	 * the next isLogin call reloads and replaces it.
	 */
	public static void loginout(Context mContext) {
		LastLogin.delLastLogin(mContext);

	}

	public static void proToString() {
		Properties props = new Properties();

		// When the resource is absent, in is null and props.load throws. The empty catch then
		// hides this along with a missing property's trim, so the method simply returns.
		InputStream in = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("assets/uu.properties");
		try {
			props.load(in);
			UUUser user = new UUUser();

			user.setExpert_in(props.getProperty("expires_in").trim());
			user.setId(props.getProperty("user_id").trim());
			user.setRefresh_token(props.getProperty("refresh_token").trim());
			user.setTokenkey(props.getProperty("access_token").trim());

			System.out.println("expert in is" + user.getExpert_in());
			System.out.println(props.getProperty("islogin").trim());

		} catch (Exception e) {

		} finally {
			// Closes the stream only if it was opened; a failure while closing is printed and does
			// not propagate.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
