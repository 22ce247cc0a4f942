/*
 * Lets the logged-in user bind and unbind microblog accounts, showing current bindings and
 * bindable services as two horizontal rows of reusable JoinBtn layouts. Confirming a bindable
 * entry starts one of four authorization flows: an in-app dialog for WEIBO_TYPE_SINA, WBQQManager
 * with the answer arriving in onActivityResult for WEIBO_TYPE_QQ, or a web view activity for
 * WEIBO_TYPE_163 and WEIBO_TYPE_SOHU. For the last two, authType records which flow is pending so
 * that onResume can run SearchBGAsync, whose newSearch hook finishes the token exchange and whose
 * searchSuccessful hook saves the binding. Every successful bind or unbind rebuilds the join lists
 * in mApp and then redraws both rows through resetLLT.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.User_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.cellViews.JoinBtn;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TitleAct;
import com.uu.microblog.utils.WBQQManager;
import com.uu.souhu.data.SohuOAuth;
import com.uu.souhu.data.User;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;

import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.http.AccessToken;

public class AccountActivity extends TitleAct implements SearchBGAsyncInterface {
	LinearLayout llt_bded, llt_unbd;
	/**
	 * Pending web-view authorization type: 0 means none. It is set to WEIBO_TYPE_163 or
	 * WEIBO_TYPE_SOHU only after the matching web view was started, and back to 0 in
	 * searchSuccessful.
	 */
	int authType;

	boolean isinshouquan = false;

	TextView tv_bdtip, tv_unbdtip;
	HorizontalScrollView hs_bd, hs_unbd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		authType = 0;

		llt_bded = (LinearLayout) this.findViewById(R.id.bd_llt_bds);
		llt_unbd = (LinearLayout) this.findViewById(R.id.bd_llt_nobds);

		hs_bd = (HorizontalScrollView) this.findViewById(R.id.bd_sv_bd);
		hs_unbd = (HorizontalScrollView) this.findViewById(R.id.bd_sv_nobd);

		tv_bdtip = (TextView) this.findViewById(R.id.bd_bdtip);
		tv_unbdtip = (TextView) this.findViewById(R.id.bd_bdabletip);
		resetLLT();
	}

	@Override
	protected void onResume() {
		super.onResume();
        System.out.println("bd is resume");
		// Only a pending 163 or Sohu flow triggers the background step. Any other resume,
		// including the first one after onCreate, does nothing because authType is still 0.
		if (authType == Globle.WEIBO_TYPE_163 || authType == Globle.WEIBO_TYPE_SOHU) {
			new SearchBGAsync(this, this, true).execute();
		}
	}

	// =============sohu=================

	AccessToken accessTockensohu = null;

	String idsohu;

	/**
	 * Exchanges the request token held by WeiBoJoineds.provider for an access token, then asks
	 * User.show for the account JSON and keeps its "id" in idsohu and in mApp. It returns true
	 * only when every step succeeds; any exception is printed and yields false.
	 */
	boolean getsohu() {
		Log.d("sh", "刚从搜狐网页回来");

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		accessTockensohu = null;
		try {
			String verificationCode = br.readLine();
			Log.d("sh", "verificationCode=" + verificationCode);
			Log.d("sh", "Fetching access token...");

			// A missing verification code is passed on as null instead of being trimmed, because
			// calling trim on null would throw.
			if (verificationCode == null) {
				WeiBoJoineds.provider.retrieveAccessToken(SohuOAuth.consumer, null);
			} else {
				WeiBoJoineds.provider.retrieveAccessToken(SohuOAuth.consumer, verificationCode.trim());
			}

			// After retrieveAccessToken the consumer holds the access token pair. The pair is
			// copied into a t4j AccessToken so that searchSuccessful can hand it to save163BD.
			accessTockensohu = new AccessToken(SohuOAuth.consumer.getToken(),
					SohuOAuth.consumer.getTokenSecret());

			String strres = User.show();

			JSONObject json = new JSONObject(strres);
			idsohu = json.getString("id");
			mApp.setSohuid(idsohu);
            System.out.println("sohu id is "+idsohu);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// =============netease=================

	AccessToken accessTocken163 = null;
	String id163;

	/**
	 * Trades the request token stored by shouquan163 for an access token, installs it on the
	 * shared TBlog, and reads the user id through verifyCredentials. flag becomes true only when
	 * both calls succeed; a failed exchange leaves accessTocken163 null and returns false.
	 */
	boolean get163() {
		Log.d("163", "刚从网易网页回来");
		boolean flag = false;
		accessTocken163 = null;
		try {
			accessTocken163 = WeiBoJoineds.tblog
					.getOAuthAccessToken(WeiBoJoineds.requestToken);
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		if (accessTocken163 != null) {
			WeiBoJoineds.tblog.setToken(accessTocken163.getToken(),
					accessTocken163.getTokenSecret());

			// Cleared first, so a failed verifyCredentials leaves an empty id and not one from an
			// earlier attempt.
			id163 = "";
			try {
				t4j.data.User user = WeiBoJoineds.tblog.verifyCredentials();
				id163 = "" + user.getId();
				mApp.setWyid(id163);
				flag = true;
			} catch (TBlogException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("163", "accesstoken is null");
		}

		return flag;
	}

	/**
	 * For each list, chooses between the tip text and the scroll row, then rebuilds the rows. The
	 * joined list counts as empty at size 1 because initJoins never shows entry 0; a null list
	 * also shows the tip.
	 */
	void resetLLT() {
		if (mApp.getWeiboJoins(this) == null
				|| mApp.getWeiboJoins(this).size() == 1) {
			tv_bdtip.setVisibility(View.VISIBLE);
			hs_bd.setVisibility(View.GONE);
		} else {
			tv_bdtip.setVisibility(View.GONE);
			hs_bd.setVisibility(View.VISIBLE);
		}

		if (mApp.getWeiboNoJoins(this) == null
				|| mApp.getWeiboNoJoins(this).size() == 0) {
			tv_unbdtip.setVisibility(View.VISIBLE);
			hs_unbd.setVisibility(View.GONE);
		} else {
			tv_unbdtip.setVisibility(View.GONE);
			hs_unbd.setVisibility(View.VISIBLE);
		}

		initJoins();
	}

	void showMessage(String msg) {
		Toast.makeText(this, msg, 2000).show();
	}

	/**
	 * Refills both rows from mApp's lists and wires a confirmation dialog to each entry: joined
	 * entries offer unbinding, bindable entries start authorization.
	 */
	void initJoins() {
		// 已加入微博
		llt_bded.removeAllViews();
		llt_unbd.removeAllViews();
		int size = mApp.getWeiboJoins(this).size();

		// Starts at 1, so the first joined entry is never listed or offered for unbinding.
		for (int i = 1; i < size; i++) {
			final JoinBtn jbtn = mApp.getWeiboJoins(this).get(i);

			final LinearLayout llt = jbtn.getLlt();

			// mApp keeps the JoinBtn layouts and they are reused across rebuilds, so each is
			// detached from its previous parent first. Adding a view that still has a parent
			// throws IllegalStateException.
			if (llt.getParent() != null) {
				((LinearLayout) llt.getParent()).removeView(llt);
			}

			llt_bded.addView(llt);

			llt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new AlertDialog.Builder(AccountActivity.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("取消提示")
							.setMessage("确定取消该绑定吗？")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Unbinding is refused when the entry's type equals
											// the type currently in use. Otherwise the binding is
											// deleted, the join lists are rebuilt,
											// PAGEADAPTERUPDATE is broadcast and the rows are
											// redrawn.
											UUBandding uubd = jbtn.getUubd();

											// 进行取消绑定操作
											if (mApp.getCURRECT_WBTYPE() == uubd
													.getBingdingtype()) {
												// 当前正在使用的微博
												showMessage("该微博正在使用中，请先切换到其他微博");
											} else {
												UUBandding.deleteBD(
														AccountActivity.this,
														uubd.getUuid(),
														uubd.getBingdingtype());
												// 重置手机里的微博加入列表
												mApp.initwbJoins(AccountActivity.this);
                                                // Receivers of PAGEADAPTERUPDATE get the removed
                                                // binding type with Del set to true.
                                                Intent intent = new Intent(Index2Activity.PAGEADAPTERUPDATE);
                                                intent.putExtra("Type",uubd.getBingdingtype());
                                                intent.putExtra("Del",true);
                                                sendBroadcast(intent);
												resetLLT();

											}
										}

									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).create().show();

				}
			});
		}

		// 可绑定
		size = mApp.getWeiboNoJoins(this).size();

		for (int i = 0; i < size; i++) {
			final JoinBtn jbtn = mApp.getWeiboNoJoins(this).get(i);
			final LinearLayout llt = jbtn.getLlt();

			if (llt.getParent() != null) {
				((LinearLayout) llt.getParent()).removeView(llt);
			}

			llt_unbd.addView(llt);

			llt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new AlertDialog.Builder(AccountActivity.this)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle("绑定提示")
							.setMessage("确定绑定此微博吗？")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The new binding starts with an empty name and
											// belongs to the last logged-in user; the chosen flow
											// fills in tokens and ids later.
											UUBandding bd = new UUBandding();
											bd.setBindingname("");
											bd.setBingdingtype(jbtn.getType());
											bd.setUuid(mApp.getLastLogin()
													.getUser_id());

											// 进行绑定操作
											switch (bd.getBingdingtype()) {
											case Globle.WEIBO_TYPE_SINA:
												shouquanSina(bd);
												break;
											case Globle.WEIBO_TYPE_QQ:
												shouquanQQ(bd);
												break;
											case Globle.WEIBO_TYPE_163:
												shouquan163(bd);
												break;
											case Globle.WEIBO_TYPE_SOHU:
												shouquansouhu(bd);
												break;
											}

                                            // Sent as soon as the flow has been started, before
                                            // any token is stored, with Del false and the
                                            // requested type.
                                            Intent intent = new Intent(Index2Activity.PAGEADAPTERUPDATE);
                                            intent.putExtra("Type",bd.getBingdingtype());
                                            intent.putExtra("Del",false);
                                            sendBroadcast(intent);
										}

									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).create().show();
				}
			});

		}
	}

	/**
	 * Receives the result of the WEIBO_TYPE_SINA authorization dialog for one pending binding.
	 * onComplete installs the token on the Weibo singleton, fills in the binding and stores it
	 * with addBD. The other callbacks only show a toast and store nothing.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		UUBandding uubd;

		public AuthDialogListener(UUBandding uubd) {
			this.uubd = uubd;
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			mApp.setSinaid(values.getString("uid"));
			String remind_in = values.getString("remind_in");

			com.weibo.net.AccessToken accessToken = new com.weibo.net.AccessToken(
					token, "YOUR_SINA_APP_SECRET");
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			uubd.setAccess_token(token);
			// The binding records remind_in as its expiry, while the Weibo token gets expires_in.
			// useTime is the bind moment in epoch milliseconds.
			uubd.setExpires_in(remind_in);
			long time = new Date().getTime();
			uubd.setUseTime(time);

			uubd.setBindinguid(mApp.getSinaid());
			UUBandding.addBD(AccountActivity.this, uubd);

			// 绑定新微博后重新初始化微博加入列表
			mApp.initwbJoins(AccountActivity.this);
			// 绑定成功后更新布局
			resetLLT();

		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(AccountActivity.this,
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(AccountActivity.this, "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(AccountActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Configures the Weibo singleton with the consumer pair and the redirect address, then opens
	 * its authorization dialog. The result arrives in AuthDialogListener.
	 */
	void shouquanSina(UUBandding uubd) {
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig("YOUR_SINA_APP_KEY",
				"YOUR_SINA_APP_SECRET");
		weibo.setRedirectUrl("http://www.sina.com");
		WeiboDialogListener listener = new AuthDialogListener(uubd);
		weibo.authorize(AccountActivity.this, listener);
	}

	/**
	 * Keeps the pending binding in WeiBoJoineds and sets the tblog4j system properties ahead of
	 * building a fresh shared TBlog. It then obtains a request token and opens its authentication
	 * URL in WebViewActivity163. authType is set only after the activity has been started, so a
	 * TBlogException leaves no pending flow and only shows a toast.
	 */
	void shouquan163(UUBandding uubd) {
		Log.d("163", "进入授权");
		WeiBoJoineds.tmp163BD = uubd;
		System.setProperty("tblog4j.oauth.consumerKey",
				"YOUR_163_CONSUMER_KEY");
		System.setProperty("tblog4j.oauth.consumerSecret",
				"YOUR_163_CONSUMER_SECRET");
		System.setProperty("tblog4j.debug", "false");

		WeiBoJoineds.tblog = new TBlog();

		try {
			WeiBoJoineds.requestToken = WeiBoJoineds.tblog
					.getOAuthRequestToken();
			Log.d("163", "requesttoken is "
					+ WeiBoJoineds.requestToken.getToken());
			String verifyURL = WeiBoJoineds.requestToken
					.getAuthenticationURL();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("webViewUrl", verifyURL);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity163.class);
			this.startActivity(intent);
			authType = Globle.WEIBO_TYPE_163;
		} catch (TBlogException e) {
			e.printStackTrace();
			showSimpleProgress("未能成功授权");
		}
	}

	void showSimpleProgress(String message) {
        Toast.makeText(AccountActivity.this, message, 3000).show();
	}

	// =============souhu=================
	void shouquansouhu(UUBandding uubd) {
		// Follows the same steps as shouquan163: the pending binding is also kept in tmp163BD, and
		// a new provider is built on the three OAuth endpoints. The request-token call returns the
		// authorize URL, which opens in WebViewActivitySh. On any OAuth exception the trace is
		// printed, authType stays unchanged and no message is shown.
		WeiBoJoineds.tmp163BD = uubd;
		WeiBoJoineds.provider = new DefaultOAuthProvider(
				"http://api.t.sohu.com/oauth/request_token",
				"http://api.t.sohu.com/oauth/access_token",
				"http://api.t.sohu.com/oauth/authorize?hd=default&clientType=phone");
		// 使用一对新的Key获取Request Token
		System.out.println("第一步，根据注册时生成的appkey,appsecret取request token");
		try {
			Log.d("sh", "consumerkey " + SohuOAuth.consumer.getConsumerKey());
			Log.d("sh", "callback " + SohuOAuth.oauth_callback);
			String authUrl;
			authUrl = WeiBoJoineds.provider.retrieveRequestToken(SohuOAuth.consumer,
					SohuOAuth.oauth_callback);
			System.out.println("authUrl is " + authUrl);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("webViewUrl", authUrl);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivitySh.class);
			this.startActivity(intent);
			authType = Globle.WEIBO_TYPE_SOHU;
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}

	}

	// =========================qq authenticate=================================

	void shouquanQQ(UUBandding uubd) {
		System.out.println("qq未授权，进入授权页面");

		// The pending binding is kept in tmpQQBD. WBQQManager then starts the authorization, and
		// its answer comes back through onActivityResult.
		WeiBoJoineds.tmpQQBD = uubd;

		WBQQManager.getInstanse().getNewOauth(this);

	}

	String idqq;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 4 with RESULT_VERIFIER is handled; any other result is ignored. The
		// verifier must be set and finalOauth called before user info can be fetched.
		if (requestCode == 4 && resultCode == WebViewActivity.RESULT_VERIFIER) {
			Log.d("qq", "back from web");
			Bundle b = data.getExtras();
			WBQQManager.getOAuth().setOauth_verifier(b.getString("verifier"));
			WBQQManager.getInstanse().finalOauth();

			try {
				String userInfo = new User_API().info(WBQQManager.getOAuth(),
						WBQQManager.FORMAT);
				Log.d("qq", "user info " + userInfo);
				// The user info reply nests the account under "data". Its "name" and "openid"
				// become the QQ name and id that saveQQBD stores with the binding.
				JSONObject json = new JSONObject(userInfo);
				JSONObject json2 = json.getJSONObject("data");
				String nameqq = json2.getString("name");
				idqq = json2.getString("openid");
				mApp.setQqid(idqq);
                mApp.setQQName(nameqq);

                WeiBoJoineds.saveQQBD(this, WBQQManager.getOAuth(), nameqq, idqq);

				// 绑定新微博后重新初始化微博加入列表
				mApp.initwbJoins(AccountActivity.this);
				// 绑定成功后更新布局
				resetLLT();

				System.out.println("index in");
			} catch (Exception e) {
				// Any exception skips the remaining steps, including the list refresh and redraw,
				// and only shows a toast.
				e.printStackTrace();
				Toast.makeText(AccountActivity.this, "QQ未能成功绑定，网络异常",
						2000).show();
			}
		}
	}

	public ProgressDialog progressDialog;

	public boolean isProcessing;

	/**
	 * The dialog is created once, bound to the first context passed, and then reused. isProcessing
	 * is set even when the dialog is already showing.
	 */
	public void showProgressDialog(Context context) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(Globle.PROGRASS_TITLE);
		progressDialog.setMessage(Globle.PROGRASS_CONTANT);
		isProcessing = true;
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		// isProcessing is cleared only when a showing dialog is cancelled.
		if (progressDialog != null && progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}

	}

	@Override
	public boolean newSearch() {
		boolean flag = true;

		switch (authType) {
		case Globle.WEIBO_TYPE_163:
			flag = get163();
			break;
		case Globle.WEIBO_TYPE_SOHU:
			flag = getsohu();
			break;
		}

		return flag;
	}

	@Override
	public void searchSuccessful() {
		switch (authType) {
		case Globle.WEIBO_TYPE_163:
			WeiBoJoineds.save163BD(this, accessTocken163, id163);

			// 绑定新微博后重新初始化微博加入列表
			mApp.initwbJoins(AccountActivity.this);
			// 绑定成功后更新布局
			resetLLT();
			break;
		case Globle.WEIBO_TYPE_SOHU:
            WeiBoJoineds.save163BD(this, accessTockensohu, idsohu);

			// 绑定新微博后重新初始化微博加入列表
			mApp.initwbJoins(AccountActivity.this);
			// 绑定成功后更新布局
			resetLLT();
			break;
		}

		// 恢复为0
		authType = 0;
	}

}
