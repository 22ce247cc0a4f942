/*
 * Wraps the microblog server's HTTP API for the Android client. Each request method fills a
 * WeiboParameters query or a JSON body and hands it to UUConnectionCLient, returning the raw
 * response text. The static parsers then turn that text into SinaStatuses, SinaUser, Talk, Topic,
 * SX and Tip objects. login, thirdLogin and isLogin put a LastLogin on the CrashApplication, and
 * doGet/doPost read its access token, so one of them must run before any service.php call. Version
 * checking and APK download are handled at the end.
 */
package com.uu.microblog.UU;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Data.Connection;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.LastLogin;
import com.uu.microblog.Models.UUUser;
import com.uu.microblog.Models.UpdataInfo;
import com.uu.microblog.SinaModels.SX;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.microblog.SinaModels.Tip;
import com.uu.microblog.SinaModels.Topic;
import com.uu.microblog.utils.TextUtil;
import com.weibo.net.WeiboParameters;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UU的API调用
 * 
 */
public class UUManager {
	/**
	 * Fixed result texts that the login, registration and password methods return in place of
	 * server codes; login always returns exactly one of LoginSuc, LoginFail, LoginError,
	 * Invalid_activecode or NOPERSON_MESSAGE.
	 */
	public static String WLError = "网络不可用";
	/**
	 * Sent as the clienttype field on every service.php request, by doGet as a query parameter and
	 * by both doPost overloads inside the JSON body.
	 */
	public static String CLIENTTYPE = "2";
	public static String RegSuc = "注册成功";
	public static String MobileRegistedAlReady = "此号码已经注册过";
	public static String MobileIsUnuse = "此号码非手机号码";
	public static String LoginSuc = "登录成功";
	public static String LoginError = "登录失败";
	public static String LoginFail = "登录失败,用户名密码错误";
	public static String Invalid_activecode = "您是第一次登录，请填写验证码";
	public static String NOPERSON_MESSAGE = "请先完成个人资料";
	public static String CheckFail = "检测失败";

	/**
	 * Posts the credentials to login.php and maps the reply to one of the result texts. Any
	 * exception (network, non-JSON text, a missing key) is caught and becomes LoginError. A
	 * successful reply builds a LastLogin with the tokens, start time and credentials and installs
	 * it on the application, which later doGet/doPost calls depend on.
	 */
	public static String login(Context context, String username, String password, String activecode) {
		String result = null;
		WeiboParameters wp = new WeiboParameters();
		wp.add("username", username);
		wp.add("password", password);
		// The activation code is sent only when non-empty; the server asks for one by answering
		// with error invalid_activecode, which maps to Invalid_activecode.
		if (activecode != null && !"".equals(activecode)) {
			wp.add("activecode", activecode);
		}
		try {
			String net = UUConnectionCLient.doPostMethod(context, "login.php", wp);
			// The literal reply "fail" is mapped before any JSON parsing. Connection.NONET is not
			// tested here, so a non-JSON reply goes to JSONObject, throws, and ends as LoginError
			// in the catch.
			if ("fail".equals(net)) {
				result = LoginFail;
			} else {
				// Only the length is logged, with 0 for null; a null reply then makes the
				// JSONObject constructor throw, giving LoginError.
				Log.d("uu", "连接返回 is" + (net == null ? 0 : net.length()));
				JSONObject obj = new JSONObject(net);
				// Every error other than invalid_activecode is reported as wrong credentials
				// (LoginFail).
				if (obj.has("error")) {
					String error = obj.getString("error");
					if ("invalid_activecode".equals(error)) {
						result = Invalid_activecode;
					} else {
						result = LoginFail;
					}
				} else {

					// Each getString throws JSONException when its key is absent, so a reply
					// missing a token or user_id aborts before setLastLogin and yields LoginError.
					LastLogin login = new LastLogin();
					login.setExpires_in(obj.getString("expires_in"));
					login.setAccess_token(obj.getString("access_token"));
					login.setRefresh_token(obj.getString("refresh_token"));
					login.setIslogin(true);
					// Stores the moment the token was obtained as epoch milliseconds in decimal
					// text.
					login.setTimeStart("" + new Date().getTime());
					login.setUser_id(obj.getString("user_id"));
					login.setUsername(username);
					login.setPassword(password);
					CrashApplication ap = (CrashApplication) context.getApplicationContext();
					ap.setLastLogin(login);
					// email is read after the session is already installed, so a reply without
					// email still leaves the application logged in while returning LoginError.
					String email = obj.getString("email");
					// 判断邮箱的地址以@test.com结尾，则提示先完善个人信息
					System.out.println("从服务器返回的email：" + email);
					if (email.endsWith("@test.com")) {
						result = NOPERSON_MESSAGE;
					} else {
						result = LoginSuc;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = LoginError;
		}
		return result;
	}

	/**
	 * Logs in with an external account key through a GET to loginx.php. It parses the reply like
	 * login, but also maps Connection.NONET to WLError. Username and password are left unset on
	 * the stored LastLogin.
	 */
	public static String thirdLogin(Context context, String userkey, String from) {
		String result = null;
		WeiboParameters wp = new WeiboParameters();
		wp.add("userkey", userkey);
		wp.add("from", from);
		try {
			String net = UUConnectionCLient.doGetMethod(context, "loginx.php", wp);
			if ("fail".equals(net)) {
				result = LoginFail;
			} else if (Connection.NONET.equals(net)) {
				result = WLError;
			} else {
				Log.d("uu", "连接返回 is" + (net == null ? 0 : net.length()));
				JSONObject obj = new JSONObject(net);
				if (obj.has("error")) {
					String error = obj.getString("error");
					if ("invalid_activecode".equals(error)) {
						result = Invalid_activecode;
					} else {
						result = LoginFail;
					}
				} else {

					LastLogin login = new LastLogin();
					login.setExpires_in(obj.getString("expires_in"));
					login.setAccess_token(obj.getString("access_token"));
					login.setRefresh_token(obj.getString("refresh_token"));
					login.setIslogin(true);
					login.setTimeStart("" + new Date().getTime());
					login.setUser_id(obj.getString("user_id"));
					CrashApplication ap = (CrashApplication) context.getApplicationContext();
					ap.setLastLogin(login);
					String email = obj.getString("email");
					System.out.println("从服务器返回的email：" + email);
					// 判断邮箱的地址以@test.com结尾，则提示先完善个人信息
					if (email.endsWith("@test.com")) {
						result = NOPERSON_MESSAGE;
					} else {

						result = LoginSuc;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = LoginError;
		}
		return result;
	}

	/**
	 * Sends the position through setLog and swallows every exception, so a null result means the
	 * request failed; with no LastLogin installed, doGet's NullPointerException also ends here as
	 * null.
	 */
	public static String reportGeo(Context context, String log, String lon) {
		WeiboParameters wp = new WeiboParameters();
		wp.add("log", log);
		wp.add("lon", lon);
		String result = null;
		try {
			result = doGet(context, wp, "UU.Doing.setLog");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads the persisted LastLogin and always installs it on the application, even when it is
	 * null. After a false result caused by null, any doGet/doPost would fail with
	 * NullPointerException until a login succeeds.
	 */
	public static boolean isLogin(Context context) {
		LastLogin l = LastLogin.getLastLogin(context);
		CrashApplication ap = (CrashApplication) context.getApplicationContext();
		ap.setLastLogin(l);
		if (l == null) {
			return false;
		}
		return l.isIslogin();
	}

	/**
	 * Posts mobile and password to register.php. A failure to connect returns the literal "连接超时";
	 * otherwise the reply is either translated below or returned unchanged.
	 */
	public static String register(Context context, String mobile, String password) {
		WeiboParameters wp = new WeiboParameters();
		wp.add("mobile", mobile);
		wp.add("password", password);
		String net = null;
		try {
			net = UUConnectionCLient.doPostMethod(context, "register.php", wp);
			// 连接超时的情况
		} catch (Exception e1) {
			e1.printStackTrace();
			return "连接超时";
		}
		Log.d("uu", "reslut is " + net);

		// Translation only happens when an error key exists. For {"error":30003}, get().toString()
		// gives "30003" whether the value is a number or a string, so it maps to
		// MobileRegistedAlReady; an empty error gives RegSuc and 30001 gives MobileIsUnuse. Any
		// other code, a reply without error, or unparsable text is returned as it came.
		try {
			JSONObject obj = new JSONObject(net);
			if (obj.has("error")) {
				String error = obj.get("error").toString();
				if ("30003".equals(error)) {
					// 此号码已经注册过
					net = MobileRegistedAlReady;
				} else if ("".equals(error)) {
					// 注册成功
					net = RegSuc;
				} else if ("30001".equals(error)) {
					// 此号码非手机号码
					net = MobileIsUnuse;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return net;
	}

	/**
	 * Asks forgetpassword.php to recover the password for the number and returns the server's text
	 * unchanged; any exception becomes WLError.
	 */
	public static String getPassword(Context context, String phone) {
		WeiboParameters wp = new WeiboParameters();
		wp.add("mobile", phone);
		String net = null;
		try {
			net = UUConnectionCLient.doGetMethod(context, "forgetpassword.php", wp);
			Log.d("uu", net);
		} catch (Exception e) {
			e.printStackTrace();
			net = WLError;
		}
		return net;
	}

	/**
	 * 
	 * @param context
	 * @param uid
	 *            用户id
	 * @return 根据用户id获取用户信息
	 * @throws Exception
	 */
	public static String getUserInfoByUid(Context context, String uid) throws Exception {
		// The uid is the only own parameter; doGet appends token, method and clienttype.
		WeiboParameters wp = new WeiboParameters();
		wp.add("uid", uid);
		return doGet(context, wp, "UU.Doing.getUserInfo");
	}

	/**
	 * Sends no parameters of its own, so the request equals getUnreadCount's apart from the
	 * console print.
	 */
	public static String getTip(Context context) throws Exception {
		WeiboParameters wp = new WeiboParameters();
		System.out.println("gettip");
		return doGet(context, wp, "UU.Doing.getUnreadCount");
	}

	/**
	 * <p>
	 * 将提醒信息的json数据转成类
	 * 
	 * @param s
	 * @return
	 * @throws JSONException
	 */
	public static Tip getTip(Context context, String s) throws JSONException {
		// Converts the unread-count reply; getInt throws when a key is missing or non-numeric. The
		// @-me total adds both mention kinds, e.g. mention_status 2 and mention_cmt 3 give atme 5.
		JSONObject json = new JSONObject(s);
		Tip t = new Tip();
		t.setStatus(json.getInt("status"));
		t.setCmt(json.getInt("cmt"));
		t.setDm(json.getInt("dm"));
		t.setFollower(json.getInt("follower"));
		int mention_cmt = json.getInt("mention_cmt");
		int mention_status = json.getInt("mention_status");
		t.setAtme(mention_status + mention_cmt);
		return t;
	}

	/**
	 * 
	 * @param context
	 * @param nickName
	 * @param p
	 *            返回的结果的条数
	 * @param page
	 *            当前页码
	 * @return 根据用户名查找用户
	 * @throws Exception
	 */
	public static String getUsers(Context context, String nickName, String p, String page) throws Exception {
		// Pages by page number and size rather than by id bounds, and asks for JSON explicitly.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		wp.add("nickname", nickName);
		wp.add("page", page);
		wp.add("format", "json");
		return doGet(context, wp, "UU.Doing.getUsers");
	}

	/**
	 * 
	 * @param context
	 * @param uid
	 *            用户的id
	 * @param p
	 *            返回的结果的条数
	 * @return
	 * @throws Exception
	 */
	public static String getFriends(Context context, String uid, String p, String min_id, String max_id) throws Exception {
		// min_id and max_id are sent only when non-empty and may both be sent together. An empty
		// uid selects getMyFriends, which works on the token's owner; otherwise getFriends is
		// called with the uid. For example uid "" with p "20" sends size=20 to getMyFriends.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		String result = null;

		// The uid parameter is added only on the other-user branch, so getMyFriends never receives
		// one.
		if (isnull(uid)) {
			result = doGet(context, wp, "UU.Doing.getMyFriends");
		} else {
			wp.add("uid", uid);
			result = doGet(context, wp, "UU.Doing.getFriends");
		}
		return result;
	}

	/**
	 * 
	 * @param context
	 * @param uid
	 *            用户id
	 * @param p
	 *            返回的结果的条数
	 * @return 返回粉丝
	 * @throws Exception
	 */
	public static String getFans(Context context, String uid, String p, String min_id, String max_id) throws Exception {
		// Same id-bound and uid rules as getFriends, choosing between getMyFans and getFans.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		String result = null;
		if (isnull(uid)) {
			result = doGet(context, wp, "UU.Doing.getMyFans");
		} else {
			wp.add("uid", uid);
			result = doGet(context, wp, "UU.Doing.getFans");
		}
		return result;
	}

	/**
	 * 
	 * @param context
	 * @param uid
	 *            用户id
	 * @param p
	 *            返回的结果的条数
	 * @param since_id
	 *            若指定此参数，则返回ID比since_id大（即比since_id时间晚的）的微博。
	 * @param max_id
	 *            若指定此参数，则返回ID小于或等于max_id的微博。
	 * @return 返回某个用户发的微博
	 * @throws Exception
	 */
	public static String getWeiboesOfUser(Context context, String uid, String p, String since_id, String max_id) throws Exception {
		// Same rules as getFriends, choosing between getMyDoing and getUserDoing.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(since_id)) {

		} else {
			// The caller's since_id travels under the server name min_id.
			wp.add("min_id", since_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		String result = null;
		if (isnull(uid)) {
			result = doGet(context, wp, "UU.Doing.getMyDoing");
		} else {
			wp.add("uid", uid);
			result = doGet(context, wp, "UU.Doing.getUserDoing");
		}
		return result;
	}

	/**
	 * 
	 * @param context
	 * @param p
	 *            返回的结果的条数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getCollections(Context context, String p, String min_id, String max_id) throws Exception {
		// Favourites of the token's owner, bounded by optional min_id and max_id.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getMyFavorites");
	}

	/**
	 * 
	 * @param context
	 * @param p
	 *            返回的结果的条数
	 * @param min_id
	 * @param max_id
	 * @return 获取最新@我的微博列表
	 * @throws Exception
	 */
	public static String getAtMes(Context context, String p, String min_id, String max_id) throws Exception {
		// Statuses that mention the token's owner, with the same optional id bounds.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getMentionsDoing");
	}

	/**
	 * 
	 * @param context
	 * @param p
	 *            返回的结果的条数
	 * @param min_id
	 * @param max_id
	 * @return 获取我的评论
	 * @throws Exception
	 */
	public static String getCommentMes(Context context, String p, String min_id, String max_id) throws Exception {
		// Comments for the token's owner, with the same optional id bounds.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getMyComment");
	}

	/**
	 * 
	 * @param context
	 * @param thread_id
	 *            话题id
	 * @param p
	 * @param min_id
	 * @param max_id
	 * @return 获取包含该话题的新消息
	 * @throws Exception
	 */
	public static String getStatuesWithTopic(Context context, String thread_id, String p, String min_id, String max_id) throws Exception {
		// thread_id is always added, even when null or empty, unlike the optional bounds.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		wp.add("thread_id", thread_id);
		return doGet(context, wp, "UU.Doing.getThreadDoings");
	}

	/**
	 * 
	 * @param context
	 * @param uid
	 *            用户id
	 * @param p
	 * @param min_id
	 * @param max_id
	 * @return 获取该用户的话题
	 * @throws Exception
	 */
	public static String getUserThreads(Context context, String uid, String p, String min_id, String max_id) throws Exception {
		// uid is always sent; there is no separate call for the token's owner here.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		wp.add("uid", uid);
		return doGet(context, wp, "UU.Doing.getUserThreads");
	}

	/**
	 * 
	 * @param context
	 * @param wbid
	 *            微博id
	 * @param p
	 * @param min_id
	 * @param max_id
	 * @return 获取评论列表
	 * @throws Exception
	 */
	public static String getCommentsByWBID(Context context, String wbid, String p, String min_id, String max_id) throws Exception {
		// The status id is sent under the server name doid.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		wp.add("doid", wbid);
		return doGet(context, wp, "UU.Doing.getDoingComment");
	}

	/**
	 * 
	 * @param context
	 * @param wbid
	 *            微博id
	 * @return 根据微博ID返回某条微博的信息。
	 * @throws Exception
	 */
	public static String getStatusByWBID(Context context, String wbid) throws Exception {
		// Fetches one status by its doid.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", wbid);
		return doGet(context, wp, "UU.Doing.getDoing");
	}

	/**
	 * 
	 * @param context
	 * @param wbid
	 *            微博id
	 * @return 删除微博
	 * @throws Exception
	 */
	public static String deleteWBByID(Context context, String wbid) throws Exception {
		// Deletion is requested through a GET carrying only doid.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", wbid);
		return doGet(context, wp, "UU.Doing.delDoing");
	}

	/**
	 * 
	 * @param context
	 * @param text
	 *            微博内容
	 * @param pic
	 *            微博配图的本地路径，可以为空
	 * @return 发送微博
	 * @throws Exception
	 */
	public static String sendWB(Context context, String text, String pic) throws Exception {
		// Fields go in the JSON body with no query parameters (wp is null). A non-empty pic path
		// selects the doPost overload that also uploads the file.
		JSONObject obj = new JSONObject();
		obj.put("message", text);
		String rs = null;
		if (isnull(pic)) {
			rs = doPost(context, null, "UU.Doing.addDoing", obj);
		} else {
			rs = doPost(context, null, "UU.Doing.addDoing", obj, pic);
		}
		return rs;
	}

	/**
	 * 
	 * @param context
	 * @param idstr
	 *            微博id
	 * @param status
	 *            微博内容
	 * @param p
	 *            是否同时评论给原博主
	 * @return 转发微博
	 * @throws Exception
	 */
	public static String forwardWB(Context context, String idstr, String status, int p) throws Exception {
		// is_comment carries the caller's int unchanged into the body.
		JSONObject obj = new JSONObject();
		obj.put("message", status);
		obj.put("doid", idstr);
		obj.put("is_comment", p);
		return doPost(context, null, "UU.Doing.copyDoing", obj);
	}

	/**
	 * 
	 * @param context
	 * @param idstr
	 *            微博id
	 * @param status
	 *            评论内容
	 * @param p
	 *            是否同时发布为微博
	 * @return 某条微博加评论
	 * @throws Exception
	 */
	public static String replayWBByID(Context context, String idstr, String status, int p) throws Exception {
		// is_to_doing carries the caller's int into the body next to the status id and text.
		JSONObject obj = new JSONObject();
		obj.put("message", status);
		obj.put("doid", idstr);
		obj.put("is_to_doing", p);
		return doPost(context, null, "UU.Doing.addComment", obj);
	}

	/**
	 * 
	 * @param context
	 * @param idstr
	 *            微博id
	 * @param cid
	 *            评论ID
	 * @param status
	 *            评论内容
	 * @param p
	 *            是否同时发布为微博
	 * @return 某条评论加评论
	 * @throws Exception
	 */
	public static String replayComment(Context context, String idstr, String cid, String status, int p) throws Exception {
		// Replies to a comment: both the status id (doid) and the comment id are required in the
		// body.
		JSONObject obj = new JSONObject();
		obj.put("message", status);
		obj.put("doid", idstr);
		obj.put("commentid", cid);
		obj.put("is_to_doing", p);
		return doPost(context, null, "UU.Doing.addReplyComment", obj);
	}

	/**
	 * 
	 * @param context
	 * @param idstr
	 *            add collec
	 * @return
	 * @throws Exception
	 */
	public static String addCollection(Context context, String idstr) throws Exception {
		// Adding a favourite is a GET with only doid.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", idstr);
		return doGet(context, wp, "UU.Doing.addFavorites");
	}

	/**
	 * 
	 * @param context
	 * @param idstr
	 *            del collec
	 * @return
	 * @throws Exception
	 */
	public static String delCollection(Context context, String idstr) throws Exception {
		// Removing a favourite mirrors addCollection with a different method name.
		WeiboParameters wp = new WeiboParameters();
		wp.add("doid", idstr);
		return doGet(context, wp, "UU.Doing.delFavorites");
	}

	/**
	 * 关注用户
	 * 
	 * @param context
	 * @param uid
	 *            要关注的用户id
	 * @return
	 * @throws Exception
	 */
	public static String addFriend(Context context, String uid) throws Exception {
		// fuid is placed both in the query parameters and in the JSON body, and doPost forwards
		// both to UUConnectionCLient.
		WeiboParameters wp = new WeiboParameters();
		JSONObject obj = new JSONObject();
		wp.add("fuid", uid);
		obj.put("fuid", uid);
		return doPost(context, wp, "UU.Doing.addFriend", obj);
	}

	/**
	 * 取消关注用户
	 * 
	 * @param context
	 * @param uid
	 *            要取消关注的用户id
	 * @return
	 * @throws Exception
	 */
	public static String delFriend(Context context, String uid) throws Exception {
		// Unlike addFriend, the target is sent under the key uid in both places.
		WeiboParameters wp = new WeiboParameters();
		JSONObject obj = new JSONObject();
		wp.add("uid", uid);
		obj.put("uid", uid);
		return doPost(context, wp, "UU.Doing.delFriend", obj);
	}

	/**
	 * 获取首页列表
	 * 
	 * @param p
	 *            返回结果的数量
	 * @param min_id
	 * @param max_id
	 *            只在min_id为空时使用
	 * @throws Exception
	 */
	public static String getHomeLine(Context context, String p, String min_id, String max_id) throws Exception {
		// Unlike most list calls, only one bound is sent: min_id wins, and max_id is used only
		// when min_id is empty. For min_id "100" and max_id "50", only min_id=100 goes out. The
		// reply is logged in full.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (!isnull(min_id)) {
			wp.add("min_id", min_id);
		} else if (!isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		String s = doGet(context, wp, "UU.Doing.getAttentionDoing");
		Log.d("uu", "homeline is " + s);
		return s;
	}

	/**
	 * 关键字微博查询
	 * 
	 * @param context
	 * @param key
	 *            关键字
	 * @param p
	 *            返回结果的数量
	 * @param min_id
	 * @param max_id
	 *            只在min_id为空时使用
	 * @return
	 * @throws Exception
	 */
	public static String getStatusSearch(Context context, String key, String p, String min_id, String max_id) throws Exception {
		// Keyword search with the same single-bound rule as getHomeLine.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		wp.add("keyword", key);
		if (!isnull(min_id)) {
			wp.add("min_id", min_id);
		} else if (!isnull(max_id)) {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getKeywordDoings");
	}

	/**
	 * 
	 * @param context
	 * @param nickName
	 * @param gender
	 *            1为男，0为女
	 * @param summary
	 * @param address
	 * @param email
	 * @param name
	 * @param headpic
	 *            头像的本地路径，可以为空
	 * @return 修改用户的信息。
	 * @throws Exception
	 */
	public static String upDataUserMessage(Context context, String nickName, int gender, String summary, String address, String email, String name, String headpic) throws Exception {

		// Only non-empty text fields go into the body, so empty ones leave server values
		// untouched. sex is always sent. A non-empty headpic, as judged by TextUtil.isEmpty,
		// selects the upload overload.
		JSONObject obj = new JSONObject();
		if (!isnull(nickName)) {
			obj.put("nickname", nickName);
		}
		// Maps the caller's code to the server's: 1 stays 1, 0 becomes 2, any other value becomes
		// 0; for example gender 0 sends sex 2.
		obj.put("sex", gender == 1 ? 1 : gender == 0 ? 2 : 0);
		if (!isnull(summary)) {
			obj.put("note", summary);
		}
		if (!isnull(address)) {
			obj.put("location", address);
		}

		if (!isnull(name)) {
			obj.put("name", name);
		}
		if (!isnull(email)) {
			obj.put("email", email);
		}
		String rs = null;
		if (!TextUtil.isEmpty(headpic)) {
			rs = doPost(context, null, "UU.Doing.changeUserInfo", obj, headpic);
		} else {
			rs = doPost(context, null, "UU.Doing.changeUserInfo", obj);
		}
		// Log.d receives the reply directly, so the reply text is logged in full.
		Log.d("uu", rs);
		return rs;
	}

	/**
	 * 获取最新的热门转发微博排行榜
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getHotRetweet(Context context, String p, String min_id, String max_id) throws Exception {
		// Hot reposts, with both optional id bounds sent independently.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getHotRepost");
	}

	/**
	 * 获取最新的热门评论微博排行榜
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getHotComment(Context context, String p, String min_id, String max_id) throws Exception {
		// Hot commented statuses, same bound rules.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getHotComment");
	}

	/**
	 * 获取最新话题
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getHotTopics(Context context, String p, String min_id, String max_id) throws Exception {
		// Hot topics; the reply can be fed to getTopicListByStr.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getHotThreads");
	}

	/**
	 * Maps thread_id to id and name to hot_words; getString throws when either key is absent.
	 */
	public static Topic getTopicByJSON(JSONObject ss) throws JSONException {
		Topic tp = new Topic();
		tp.id = ss.getString("thread_id");
		tp.hot_words = ss.getString("name");
		return tp;
	}

	public static Topic getTopicByString(String s) throws JSONException {
		JSONObject json = new JSONObject(s);
		return getTopicByJSON(json);
	}

	/**
	 * Converts every element in order; a non-object element throws and discards the whole list.
	 */
	public static List<Topic> getTopicListByJSON(JSONArray arr) throws JSONException {
		List<Topic> res = new ArrayList<Topic>();
		for (int i = 0; i < arr.length(); i++) {
			res.add(getTopicByJSON(arr.getJSONObject(i)));
		}
		return res;
	}

	public static List<Topic> getTopicListByStr(String s) throws JSONException {
		JSONArray arr = new JSONArray(s);
		return getTopicListByJSON(arr);
	}

	/**
	 * Public timeline with both optional bounds.
	 */
	public static String getPublicTimeLine(Context context, String p, String min_id, String max_id) throws Exception {
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getPublic");
	}

	/**
	 * 
	 * @param context
	 * @param lat
	 *            纬度，作为log参数发送
	 * @param lon
	 *            经度
	 * @param range
	 *            查询范围
	 * @return
	 * @throws Exception
	 */
	public static String getNearBy(Context context, double lat, double lon, int range) throws Exception {
		// Numbers become text by concatenation, e.g. lat 31.2 gives "31.2"; the latitude is sent
		// under the key log.
		WeiboParameters wp = new WeiboParameters();
		wp.add("log", "" + lat);
		wp.add("lon", "" + lon);
		wp.add("range", "" + range);
		return doGet(context, wp, "UU.Doing.getNearbyUser");
	}

	/**
	 * 获取通知
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getUnreadCount(Context context) throws Exception {
		// Identical request to getTip(Context).
		WeiboParameters wp = new WeiboParameters();
		return doGet(context, wp, "UU.Doing.getUnreadCount");
	}

	/**
	 * 获取名人
	 * 
	 * @param context
	 * @param p
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public static String getFamous(Context context, String p, String page) throws Exception {
		// Paged by page number and size, with JSON requested.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		wp.add("page", page);
		wp.add("format", "json");
		return doGet(context, wp, "UU.Doing.getFamousList");
	}

	/**
	 * 获取商家圈
	 * 
	 * @param context
	 * @param p
	 *            个数
	 * @param min_id
	 * @param max_id
	 * @return
	 * @throws Exception
	 */
	public static String getGrassroots(Context context, String p, String min_id, String max_id) throws Exception {
		// Listing with both optional id bounds.
		WeiboParameters wp = new WeiboParameters();
		wp.add("size", p);
		if (isnull(min_id)) {

		} else {
			wp.add("min_id", min_id);
		}
		if (isnull(max_id)) {

		} else {
			wp.add("max_id", max_id);
		}
		return doGet(context, wp, "UU.Doing.getEnterprise");
	}

	/**
	 * 发送私信
	 * 
	 * @param context
	 * @param text
	 * @param uid
	 *            收信人id
	 * @return
	 * @throws Exception
	 */
	public static String sendSX(Context context, String text, String uid) throws Exception {
		// Sends the private message text through query parameters of a GET.
		WeiboParameters wp = new WeiboParameters();
		wp.add("message", text);
		wp.add("touid", uid);
		return doGet(context, wp, "UU.Doing.sendPM");
	}

	/**
	 * 根据收信人的id 获得与该用户的私信列表
	 * 
	 * @param context
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public static String getSXByTOID(Context context, String id) throws Exception {
		// pmid is always "0"; only the other party's touid varies.
		WeiboParameters wp = new WeiboParameters();
		wp.add("pmid", "0");
		wp.add("touid", id);
		wp.add("format", "json");
		return doGet(context, wp, "UU.Doing.getPrivitePM");
	}

	/**
	 * 获取私信
	 * 
	 * @param context
	 * @param size
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public static String getSX(Context context, String size, String page) throws Exception {
		// This endpoint names the page size perpage rather than size.
		WeiboParameters wp = new WeiboParameters();
		wp.add("perpage", size);
		wp.add("page", page);
		return doGet(context, wp, "UU.Doing.getPrivitePMList");
	}

	/**
	 * Builds an SX from a message object plus a separate user object. The sender name falls back
	 * to nick when name is empty, and only verifide exactly 1 counts as verified.
	 */
	public static SX getSXByJSON(Context context, JSONObject obj, JSONObject user) throws JSONException {
		String sxid = obj.getString("pmid");
		String senderid = user.getString("uid");
		String senderHeadUrl = user.getString("avatar_image_url");
		String text = obj.getString("message");
		// The pattern <(.*?)> is non-greedy, so each single bracketed run such as <b> is a
		// separate match rather than one span from the first < to the last >.
		text = TextUtil.StringFilter(text, "<(.*?)>");
		String sendername = user.getString("name");
		if (TextUtil.isEmpty(sendername)) {
			sendername = user.getString("nick");
		}
		String time = obj.getString("dateline");

		int v = user.getInt("verifide");
		return new SX(context, sxid, senderid, senderHeadUrl, sendername, text, time, v == 1 ? true : false);
	}

	/**
	 * Parses text as a JSON array and delegates to the array version.
	 */
	public static List<SinaStatuses> getStatusesWith(String s) throws JSONException {
		JSONArray arr = new JSONArray(s);
		return getStatusesWith(arr);
	}

	/**
	 * Entries for which getStatusWith returns null (no doid) are dropped, so the list can be
	 * shorter than the array.
	 */
	public static List<SinaStatuses> getStatusesWith(JSONArray arr) throws JSONException {
		List<SinaStatuses> rs = new ArrayList<SinaStatuses>();
		for (int i = 0; i < arr.length(); i++) {
			SinaStatuses ss = getStatusWith(arr.getJSONObject(i));
			if (ss != null) {
				rs.add(ss);
			}
		}
		return rs;
	}

	/**
	 * Parses the text as one status object.
	 */
	public static SinaStatuses getStatusWith(String s) throws JSONException {
		JSONObject json = new JSONObject(s);
		return getStatusWith(json);
	}

	/**
	 * Returns null, not an exception, when doid is absent or empty. Otherwise every other key is
	 * required, and a missing one throws JSONException. original_pic is filled from the same
	 * middle-size URL as bmiddle_pic.
	 */
	public static SinaStatuses getStatusWith(JSONObject ss) throws JSONException {
		SinaStatuses st = new SinaStatuses();
		if (!ss.has("doid") || TextUtil.isEmpty(ss.getString("doid"))) {
			return null;
		}
		st.created_at = Globle.changTime(ss.getString("created_on"));
		st.idstr = ss.getString("doid");
		st.text = ss.getString("message");
		st.text = TextUtil.StringFilter(st.text, "<(.*?)>");
		// After tag filtering an empty text becomes a single space, so the field is never empty.
		if ("".equals(st.text)) {
			st.text = " ";
		}
		st.bmiddle_pic = ss.getString("image_middle_url");
		st.thumbnail_pic = ss.getString("image_small_url");
		st.original_pic = ss.getString("image_middle_url");
		st.source = ss.getString("from");
		// Counts arrive as text and go through TextUtil.getIntValue.
		st.reposts_count = TextUtil.getIntValue(ss.getString("copynum"));
		st.comments_count = TextUtil.getIntValue(ss.getString("replynum"));
		// retweeted_status is read as text: an empty value means no retweet; otherwise the text is
		// parsed again as a status object, which can itself yield null when it has no doid.
		String s = ss.getString("retweeted_status");
		if ("".equals(s)) {
			st.retweeted_status = null;
		} else {
			st.retweeted_status = getStatusWith(s);
		}
		st.favorited = ss.getInt("favorited");
		// The user object is required; a missing one throws.
		st.user = getUserWith(ss.getJSONObject("user"));
		return st;
	}

	/**
	 * Represents a comment as a SinaStatuses: idstr holds commentid and retweeted_status holds the
	 * commented status, which may be null when that status lacks doid.
	 */
	public static SinaStatuses getCommentWith(JSONObject ss) throws JSONException {
		SinaStatuses st = new SinaStatuses();
		st.idstr = ss.getString("commentid");
		st.text = ss.getString("message");
		st.text = TextUtil.StringFilter(st.text, "<(.*?)>");
		if ("".equals(st.text)) {
			st.text = " ";
		}

		st.source = ss.getString("from");
		st.created_at = Globle.changTime(ss.getString("created_on"));
		JSONObject statusJson = ss.getJSONObject("status");
		st.retweeted_status = getStatusWith(statusJson);
		st.user = getUserWith(ss.getJSONObject("user"));
		return st;
	}

	/**
	 * Unlike getStatusesWith, nothing is filtered; each element must be a valid comment or the
	 * whole call throws.
	 */
	public static List<SinaStatuses> getCommentsWith(JSONArray arr) throws JSONException {
		List<SinaStatuses> ar = new ArrayList<SinaStatuses>();
		for (int i = 0; i < arr.length(); i++) {
			ar.add(getCommentWith(arr.getJSONObject(i)));
		}
		return ar;
	}

	/**
	 * Same fields as getCommentWith, placed in a Talk; status may be null through getStatusWith's
	 * doid check.
	 */
	public static Talk getCommentWithJson(JSONObject ss) throws JSONException {
		Talk c = new Talk();
		c.created_at = Globle.changTime(ss.getString("created_on"));
		c.id = ss.getString("commentid");
		c.source = ss.getString("from");
		c.status = getStatusWith(ss.getJSONObject("status"));
		c.user = getUserWith(ss.getJSONObject("user"));
		c.text = ss.getString("message");
		c.text = TextUtil.StringFilter(c.text, "<(.*?)>");
		if ("".equals(c.text)) {
			c.text = " ";
		}
		return c;
	}

	public static Talk getCommentWithString(String json) throws JSONException {
		JSONObject ss = new JSONObject(json);
		return getCommentWithJson(ss);
	}

	/**
	 * Converts each array element in order; one bad element throws for the whole list.
	 */
	public static List<Talk> getListCommentWithJSonarr(JSONArray arr) throws JSONException {
		List<Talk> c = new ArrayList<Talk>();
		for (int i = 0; i < arr.length(); i++) {
			c.add(getCommentWithJson(arr.getJSONObject(i)));
		}
		return c;
	}

	/**
	 * Parses text as an array of comments.
	 */
	public static List<Talk> getliCommentsWithString(String s) throws JSONException {
		JSONArray arr = new JSONArray(s);
		return getListCommentWithJSonarr(arr);
	}

	public static SinaUser getUserWith(String s) throws JSONException {
		JSONObject obj = new JSONObject(s);
		return getUserWith(obj);
	}

	/**
	 * null, the text "null" and "" become 0; anything else goes to Integer.valueOf, so "42" gives
	 * 42 while "4.5" throws NumberFormatException, which is not a JSONException.
	 */
	public static int changeNull(String s) {
		if (s == null || "null".equals(s) || "".equals(s)) {
			return 0;
		}
		return Integer.valueOf(s);
	}

	/**
	 * Maps a user object; most keys are required, and a missing one throws JSONException. The
	 * "null" text test covers a JSON null read through getString, falling back to nick for the
	 * display name.
	 */
	public static SinaUser getUserWith(JSONObject ss) throws JSONException {
		SinaUser user = new SinaUser();
		user.id = ss.getString("uid");
		user.screen_name = ss.getString("name");
		if (user.screen_name == null || "".equals(user.screen_name) || "null".equals(user.screen_name)) {
			user.screen_name = ss.getString("nick");
		}
		user.name = ss.getString("nick");
		user.verified = ss.getInt("verifide");
		user.verified_reason = ss.getString("vinfo");
		user.statuses_count = changeNull(ss.getString("doing_count"));
		// the number of fans
		user.followers_count = changeNull(ss.getString("followers_count"));
		user.favourites_count = changeNull(ss.getString("favourites_count"));
		user.topicNum = changeNull(ss.getString("trends_count"));
		user.friends_count = changeNull(ss.getString("friends_count"));
		// Parsed with Integer.valueOf rather than changeNull, so an empty or "null" value throws;
		// any non-zero number means following.
		user.following = Integer.valueOf(ss.getString("is_following")) == 0 ? false : true;
		user.follow_me = Integer.valueOf(ss.getString("is_follow_me"));
		user.profile_image_url = ss.getString("avatar_image_url");
		user.avatar_big_url = ss.getString("avatar_big_image_url");
		// An empty avatar URL is replaced by Globle.HEADURL.
		if (TextUtil.isEmpty(user.profile_image_url)) {
			user.profile_image_url = Globle.HEADURL;
		}
		// Only sex 1 gives "m"; 2, 0, empty and "null" all give "f".
		user.gender = changeNull(ss.getString("sex")) == 1 ? "m" : "f";
		user.description = ss.getString("description");
		user.online_status = ss.getInt("online_status");
		user.email = ss.getString("email");

		user.location = ss.getString("location");
		// optString gives "" when log is absent. When present, lon and distance become required.
		// distance is metres turned into km with at most two decimals: "1234" gives "1.23 km" and
		// "500" gives "0.5 km".
		String log = ss.optString("log");
		// log 存在 说明是附近的人或搜索某用户时 会也有附近的人时间和距离字段
		if (log != null && log.length() > 0) {
			user.geo = ss.getString("log") + "," + ss.getString("lon");
			DecimalFormat df = new DecimalFormat("#.##");
			String distance = df.format((Double.parseDouble(ss.getString("distance")) / 1000)) + " km";
			user.distance = distance;
			// Logging only happens for a non-blank logintime, but Globle.getTime is called either
			// way.
			if (!isEmpty(ss.optString("logintime"))) {
				Log.i("TAG", "--" + ss.optString("logintime"));
			}
			user.logintime = Globle.getTime(ss.optString("logintime"));
		}
		return user;
	}

	/**
	 * Treats null, the text "null" and whitespace-only text as empty, which is broader than
	 * isnull.
	 */
	private static boolean isEmpty(String text) {
		if (text == null || "null".equals(text) || text.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Converts each array element to a SinaUser in order.
	 */
	public static List<SinaUser> getUserList(JSONArray arr) throws JSONException {
		List<SinaUser> rs = new ArrayList<SinaUser>();
		for (int i = 0; i < arr.length(); i++) {
			rs.add(getUserWith(arr.getJSONObject(i)));
		}
		return rs;
	}

	/**
	 * Parses text as a user array.
	 */
	public static List<SinaUser> getUserList(String s) throws JSONException {
		JSONArray arr = new JSONArray(s);
		return getUserList(arr);
	}

	/**
	 * Only null and "" count as missing; "null" or "  " are sent as real values.
	 */
	private static boolean isnull(String s) {
		return s == null || "".equals(s);
	}

	/**
	 * Appends token, method and clienttype to the caller's parameters, so the same wp must not be
	 * reused for a second call. getLastLogin() must be non-null or a NullPointerException reaches
	 * the caller. Every such call goes to service.php.
	 */
	private static String doGet(Context context, WeiboParameters wp, String method) throws Exception {
		wp.add("access_token", ((CrashApplication) context.getApplicationContext()).getLastLogin().getAccess_token());
		wp.add("method", method);
		wp.add("clienttype", CLIENTTYPE);
		return UUConnectionCLient.doGetMethod(context, "service.php", wp);
	}

	/**
	 * Puts the same three fields, plus a content-type entry, into the JSON body, modifying the
	 * caller's object. wp may be null, as most callers pass.
	 */
	private static String doPost(Context context, WeiboParameters wp, String method, JSONObject obj) throws Exception {
		Log.i("TAG", "HTTP doPost:");
		obj.put("access_token", ((CrashApplication) context.getApplicationContext()).getLastLogin().getAccess_token());
		obj.put("method", method);
		obj.put("clienttype", CLIENTTYPE);
		obj.put("content-type", "application/x-www-form-urlencoded");
		return UUConnectionCLient.doPostMethod(context, "service.php", wp, obj);
	}

	/**
	 * Same as the other overload, with the local picture path passed through for upload.
	 */
	private static String doPost(Context context, WeiboParameters wp, String method, JSONObject obj, String picpath) throws Exception {
		Log.i("TAG", "HTTP doPost pic:");
		obj.put("access_token", ((CrashApplication) context.getApplicationContext()).getLastLogin().getAccess_token());
		obj.put("method", method);
		obj.put("clienttype", CLIENTTYPE);
		obj.put("content-type", "application/x-www-form-urlencoded");
		return UUConnectionCLient.doPostMethod(context, "service.php", wp, obj, picpath);
	}

	/**
	 * Removes only the persisted login; the LastLogin already on the application stays until
	 * isLogin reloads it.
	 */
	public static void loginout(Context context) {
		LastLogin.delLastLogin(context);
	}

	// 从assets/uu.properties读取登录信息并打印
	public static void proToString() {
		// Loads the properties through the context class loader; a missing resource or property
		// throws inside the try and is only printed. The values are only printed.
		Properties props = new Properties();
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("assets/uu.properties");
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
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for "fail", for any error field, and for any exception, including a missing
	 * key; otherwise returns an UpdataInfo with all seven fields.
	 */
	public static UpdataInfo checkVersion(Context context, String fileid) {
		WeiboParameters wp = new WeiboParameters();
		wp.add("fileid", fileid);
		UpdataInfo info = new UpdataInfo();
		try {

			String res = UUConnectionCLient.doGetMethod(context, "checkupdate.php", wp);

			if ("fail".equals(res)) {
				info = null;
			} else {
				Log.d("uu", "连接返回 is" + res);
				JSONObject obj = new JSONObject(res);
				if (obj.has("error")) {
					String error = obj.getString("error");
					if ("INVALID_UPDATE".equals(error)) {
						info = null;
					} else {
						info = null;
					}
				} else {

					info.setId(obj.getString("id"));
					info.setFilename(obj.getString("filename"));
					info.setFilepath(obj.getString("filepath"));
					info.setFileid(obj.getString("fileid"));
					info.setVersion(obj.getString("version"));
					info.setDateline(obj.getString("dateline"));
					info.setUid(obj.getString("uid"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it downloads the URL with a
	 * 5-second connect timeout into a fixed file name at the storage root, replacing any earlier
	 * copy. The dialog's maximum is the reported length (-1 if unknown). Progress advances by
	 * cumulative bytes in 1024-byte reads: a 3000-byte file reports 1024, 2048, then 3000. As
	 * network I/O it must run off Android's main thread.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "UU微博通.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}
}
