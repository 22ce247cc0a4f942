/*
 * Handles sign-in to the Tencent microblog service and turns its JSON replies into the app's
 * shared model objects (users, statuses, talks, private messages, topics). Sign-in starts with
 * getNewOauth, which resets the static OAUTH and runs newSearch and then searchSuccessful through
 * SearchBGAsync. newSearch fetches a request token, and searchSuccessful opens the web login with
 * it; finalOauth later swaps it for an access token. getOldOauth restores a saved token instead,
 * and the static request helpers sign every call with whatever OAUTH holds at that moment. The
 * parsers log any missing field and leave it unset instead of failing.
 */
package com.uu.microblog.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.beans.QParameter;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.QHttpClient;
import com.uu.microblog.Activities.WebViewActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.Geo;
import com.uu.microblog.SinaModels.SX;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.microblog.SinaModels.Topic;
import com.uu.microblog.implement.SearchBGAsyncInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBQQManager implements SearchBGAsyncInterface {

	public final static String TIPDEL_INDEX = "5";
	public final static String TIPDEL_ATME = "6";
	public final static String TIPDEL_SX = "7";
	public final static String TIPDEL_FANS = "8";

	private WBQQManager() {

	}

	/**
	 * Created lazily on the first getInstanse call and returned unchanged afterwards.
	 */
	private static WBQQManager manager;

	public static WBQQManager getInstanse() {
		if (manager == null) {
			manager = new WBQQManager();
		}
		return manager;
	}

	/**
	 * Shared credential used by every signed request; getNewOauth, finalOauth, newSearch and
	 * getOldOauth each replace it.
	 */
	private static OAuth OAUTH;

	public static OAuth getOAuth() {
		return OAUTH;
	}

	private final static String QQ_KEY = "YOUR_QQ_APP_KEY";
	private final static String QQ_SECRET = "YOUR_QQ_APP_SECRET";

	public static void oAuthTOString() {
		System.out.println("token is :" + OAUTH.getOauth_token()
				+ "\n screct is :" + "***"
				+ "\n verirer is:" + OAUTH.getOauth_verifier());
	}

	public static String FORMAT = "json";
	/**
	 * Created once per manager and reused, so later calls only retitle it; isProcessing is true
	 * from showProgressDialog until closeProgressDialog cancels a visible dialog.
	 */
	public ProgressDialog progressDialog;
	public boolean isProcessing;
	OAuthClient oAuthClient;
	Activity activity;
	/**
	 * Holds STEP_GETNOTOKEN after getNewOauth; the switches in newSearch and searchSuccessful test
	 * the literal 0, which matches that constant.
	 */
	int step;
	int STEP_GETNOTOKEN = 0;
	int STEP_GETTOKEN = 1;

	/**
	 * Starts a fresh sign-in: OAUTH is rebuilt holding only the consumer key and secret, step is
	 * reset to 0, and the background task is started so that newSearch and searchSuccessful handle
	 * the request-token stage.
	 */
	public void getNewOauth(Activity act) {
		OAUTH = new OAuth("null");
		OAUTH.setOauth_consumer_key(QQ_KEY);
		OAUTH.setOauth_consumer_secret(QQ_SECRET);
		oAuthClient = new OAuthClient();
		activity = act;
		step = STEP_GETNOTOKEN;
		new SearchBGAsync(activity, this, true).execute();
	}

	public void showProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please wait...");
		isProcessing = true;
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}
	}

	/**
	 * Makes up to 20 attempts to exchange the current OAUTH for an access token and stops at the
	 * first success; if every attempt throws, OAUTH keeps its previous value.
	 */
	public void finalOauth() {
		for (int i = 0; i < 20; i++) {
			try {
				Log.d("all", "qq retry at " + i);
				OAUTH = oAuthClient.accessToken(OAUTH);
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds a credential from stored token, token secret and verifier and also installs it as
	 * the shared OAUTH, so later static requests use it without any network call.
	 */
	public static OAuth getOldOauth(String oauth_token, String oauth_password,
			String verifir) {
		OAuth oauth = new OAuth("null");
		oauth.setOauth_consumer_key(QQ_KEY);
		oauth.setOauth_consumer_secret(QQ_SECRET);
		oauth.setOauth_token(oauth_token);
		oauth.setOauth_token_secret(oauth_password);
		oauth.setOauth_verifier(verifir);
		OAUTH = oauth;
		return oauth;
	}

	/**
	 * Each element of data.info is turned back into a string and parsed by getUser; when an
	 * element has no "data" key, getUser logs that and reads the fields from the element itself.
	 */
	public static List<SinaUser> getUserS(String rlt) {
		List<SinaUser> list = new ArrayList<SinaUser>();
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(rlt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			obj = obj.getJSONObject("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		try {
			arr = obj.getJSONArray("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < arr.length(); i++) {
			String userJson = "";
			try {
				userJson = arr.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SinaUser user = getUser(userJson);
			list.add(user);
		}
		return list;
	}

	/**
	 * A message that fails to parse comes back from getSXWithJSON as null and is still added, so
	 * the list can contain null entries.
	 */
	public static List<SX> getSXListWithJSONArr(Context context, JSONArray arr) {
		List<SX> list = new ArrayList<SX>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				list.add(getSXWithJSON(context, arr.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * All-or-nothing: one missing field among id, openid, text, timestamp, name, head or isvip
	 * makes the whole message null. isvip must be exactly 1 to set vip, and an empty head is
	 * replaced by Globle.HEADURL.
	 */
	public static SX getSXWithJSON(Context context, JSONObject obj) {
		SX sx;
		try {
			String id = obj.getString("id");
			String sender_id = obj.getString("openid");
			String text = TextUtil.StringFilter(obj.getString("text"),
					"<(.*?)>");
			String created_at = obj.getString("timestamp");
			String sender_screen_name = obj.getString("name");
			String profile_image_url = obj.getString("head");
			if (TextUtil.isEmpty(profile_image_url)) {
				profile_image_url = Globle.HEADURL;
			}
			int v = obj.getInt("isvip");
			boolean vip = false;
			if (v == 1) {
				vip = true;
			}
			sx = new SX(context, id, sender_id, profile_image_url,
					sender_screen_name, text, created_at, vip);

		} catch (JSONException e) {
			sx = null;
			e.printStackTrace();
		}
		return sx;
	}

	/**
	 * Every field is read in its own try block, so a reply missing "nick" still yields a user with
	 * the other fields filled; if "data" is absent the lookups fall back to the top-level object.
	 */
	public static SinaUser getUser(String rlt) {
		SinaUser user = new SinaUser();
		JSONObject ob = new JSONObject();
		try {
			ob = new JSONObject(rlt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			ob = ob.getJSONObject("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String s = "";
		try {
			s = ob.getString("head");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The same head value gives two sizes by suffix: a head of H yields avatar_big_url H/100
		// and profile_image_url H/40.
		if ("".equals(s) || s == null) {
			user.profile_image_url = Globle.HEADURL;
			user.avatar_big_url = Globle.HEADURL;
		} else {
			user.avatar_big_url = s + "/100";
			user.profile_image_url = s + "/40";
		}
		try {
			user.screen_name = ob.getString("nick");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.verified = ob.getInt("isvip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.id = ob.getString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "name" is preferred, and "account" is used only when "name" is absent.
		try {
			if (ob.has("name"))
				user.name = ob.getString("name");
			else if (ob.has("account"))
				user.name = ob.getString("account");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			user.location = ob.getString("location");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.statuses_count = ob.getInt("tweetnum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.followers_count = ob.getInt("fansnum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.friends_count = ob.getInt("idolnum");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With no "tweet" array, or an empty one, tt stays an empty object, so the reads of from
		// and id below fail quietly and leave those fields unset.
		JSONArray ttarr = new JSONArray();
		JSONObject tt = new JSONObject();
		try {
			if (ob.has("tweet"))
				ttarr = ob.getJSONArray("tweet");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			tt = ttarr.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SinaStatuses st = new SinaStatuses();
		try {
			// Without a "tweet" key the status text comes from "brief" instead.
			if (!ob.has("tweet")) {
				st.text = ob.getString("brief");
			} else {
				st.text = tt.getString("text");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			st.source = tt.getString("from");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			st.idstr = tt.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		user.status = st;
		int sex = 0;
		try {
			sex = ob.getInt("sex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only sex equal to 1 gives "m"; any other value, including the 0 kept when the field is
		// missing, gives "f".
		if (sex == 1) {
			user.gender = "m";
		} else {
			user.gender = "f";
		}
		try {
			user.city = ob.getInt("city_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.province = ob.getInt("province_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.description = ob.getString("introduction");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// following is true only when ismyidol is exactly 1.
			user.following = ob.getInt("ismyidol") == 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static List<SinaStatuses> getListStatus(String result) {
		List<SinaStatuses> list = new ArrayList<SinaStatuses>();
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			obj = obj.getJSONObject("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		try {
			arr = obj.getJSONArray("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The shared data.user object is passed to every statusWithJSON call along with each
		// entry.
		JSONObject objusers = new JSONObject();
		try {
			objusers = obj.getJSONObject("user");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject ob = new JSONObject();
			try {
				ob = arr.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SinaStatuses ss = statusWithJSON(ob, objusers);
			if (ss != null)
				list.add(ss);
		}
		return list;
	}

	/**
	 * Every talk in the result points to the same status passed in as sta; only the commenter
	 * fields and the text come from each entry.
	 */
	public static List<Talk> getTalks(String result, SinaStatuses sta) {
		JSONObject response = new JSONObject();
		try {
			response = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject userObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj = response.getJSONObject("data");
		} catch (JSONException e2) {

			e2.printStackTrace();
		}
		try {
			userObj = obj.getJSONObject("user");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		try {
			arr = obj.getJSONArray("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<Talk> list = new ArrayList<Talk>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject ob = new JSONObject();
			try {
				ob = arr.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Talk t = new Talk();
			try {
				t.created_at = ob.getString("timestamp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				t.id = ob.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				t.source = ob.getString("from");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			t.status = sta;

			try {
				String ss = ob.getString("text");
				System.out.println("内容：" + ss);
				t.text = TextUtil.changeHaveAt(ob.getString("text"), userObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SinaUser user = new SinaUser();
			try {
				user.id = ob.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// An empty head falls back to Globle.HEADURL; otherwise the 40-pixel variant is
				// built by appending /40.
				user.profile_image_url = "".equals(ob.getString("head")) ? Globle.HEADURL : ob.getString("head") + "/40";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				user.screen_name = ob.getString("nick");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				user.name = ob.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			t.user = user;
			list.add(t);
		}
		return list;

	}

	/**
	 * Signs the request with the static OAUTH, so a credential must have been set first by
	 * getNewOauth with finalOauth, or by getOldOauth.
	 */
	public static String mentions_timeline(String pageflag, String pagetime,
			String reqnum, String lastid, String type) throws Exception {
		List<QParameter> parameters = new ArrayList<QParameter>();
		parameters.add(new QParameter("format", WBQQManager.FORMAT));
		parameters.add(new QParameter("pageflag", pageflag));
		parameters.add(new QParameter("pagetime", pagetime));
		parameters.add(new QParameter("reqnum", reqnum));
		parameters.add(new QParameter("lastid", lastid));
		parameters.add(new QParameter("type", type));
		return getResource(
				"http://open.t.qq.com/api/statuses/mentions_timeline",
				parameters, OAUTH);
	}

	/**
	 * Adds the token parameters to the caller's list, which is changed in place, then builds the
	 * signed GET query from the consumer secret and token secret before issuing the request.
	 */
	public static String getResource(String url, List<QParameter> parameters,
			OAuth oauth) throws Exception {

		QHttpClient http = new QHttpClient();
		parameters.addAll(oauth.getTokenParams());
		OAuthClient oac = new OAuthClient();
		String queryString = oac.getOauthParams(url, "GET",
				oauth.getOauth_consumer_secret(),
				oauth.getOauth_token_secret(), parameters);
		return http.httpGet(url, queryString);
	}

	public static SinaStatuses statusWithJSON(JSONObject ob, JSONObject jobuser) {
		SinaStatuses sta = new SinaStatuses();
		try {
			sta.created_at = ob.getString("timestamp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			sta.type = ob.getString("type");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			sta.text = ob.getString("text");
			// The text is first filtered with a non-greedy angle-bracket pattern and then passed
			// with the user map to TextUtil.changeHaveAt.
			sta.text = TextUtil.StringFilter(sta.text, "<(.*?)>");
			sta.text = TextUtil.changeHaveAt(sta.text, jobuser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			sta.statuTime = ob.getString("timestamp");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			sta.reposts_count = ob.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			sta.comments_count = ob.getInt("mcount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			sta.source = ob.getString("from");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// id is read as a number and turned into a string, so a numeric id of 123 becomes
			// "123".
			sta.idstr = "" + ob.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Recurses into the nested "source" object for the reposted status; the recursion ends at
		// an entry without a "source" object, where getJSONObject throws and retweeted_status
		// stays unset.
		try {
			sta.retweeted_status = statusWithJSON(
					ob.getJSONObject("source"), jobuser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray img = new JSONArray();
		try {
			img = ob.getJSONArray("image");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (img.length() > 0) {
			try {
				sta.thumbnail_pic = img.getString(0) + "/120";
				sta.bmiddle_pic = img.getString(0) + "/460";
				sta.original_pic = img.getString(0) + "/2000";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SinaUser user = new SinaUser();
		String s = "";
		try {
			s = ob.getString("head");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if ("".equals(s) || s == null) {
			user.profile_image_url = Globle.HEADURL;
		} else {
			user.profile_image_url = s + "/40";
		}
		try {
			user.screen_name = ob.getString("nick");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.id = ob.getString("openid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.name = ob.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.location = ob.getString("location");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			user.verified = ob.getInt("isvip");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sta.user = user;

		// geo is always set, but coordinates stay unset when latitude or longitude is missing or
		// not a number; otherwise the order is latitude first, then longitude.
		sta.geo = new Geo();
		try {
			sta.geo.coordinates = new double[] {
					Double.valueOf(ob.getString("latitude")),
					Double.valueOf(ob.getString("longitude")) };
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sta;
	}

	/**
	 * 解析热词列表
	 */
	public static List<Topic> getTopicList(String rlt) {
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(rlt);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			obj = obj.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		try {
			arr = obj.getJSONArray("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<Topic> list = new ArrayList<Topic>();
		for (int i = 0; i < arr.length(); i++) {
			String r = "";
			try {
				r = arr.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each info element goes through getTopic as a string; an element without id or text
			// still gives a Topic with those fields unset.
			Topic t = getTopic(r);
			list.add(t);
		}
		return list;
	}

	public static Topic getTopic(String rlt) {
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(rlt);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Topic t = new Topic();
		try {
			t.id = obj.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			t.hot_words = obj.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Set only by newSearch and read by searchSuccessful, so its value means something only after
	 * newSearch has run for the current step.
	 */
	public static boolean qqSuc = false;

	/**
	 * In step 0, makes up to 20 attempts to get an unauthorised request token, pausing 100 ms
	 * after each failure, and sets qqSuc on the first success. It always returns true, so success
	 * is reported through qqSuc alone.
	 */
	@Override
	public boolean newSearch() {
		qqSuc = false;
		switch (step) {
		case 0:
			for (int i = 0; i < 20; i++) {
				try {
					Log.d("all", "qq retry at " + i);
					OAUTH = oAuthClient.requestToken(OAUTH);
					qqSuc = true;
					break;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("all", "未能获得未授权的TOKEN");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * If the token request failed, shows a retry toast and stops. Otherwise it opens
	 * WebViewActivity with the request token and secret, and the login result returns to the
	 * calling activity under request code 4.
	 */
	@Override
	public void searchSuccessful() {
		switch (step) {
		case 0:
			if (!qqSuc) {
				Toast.makeText(activity, "qq未能连接，请重试", Toast.LENGTH_LONG).show();
				return;
			} else {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("accessToken", OAUTH.getOauth_token());
				intent.putExtra("accessTokenSecret",
						OAUTH.getOauth_token_secret());
				activity.startActivityForResult(intent, 4);
			}
			break;
		default:
			break;
		}
	}

}
