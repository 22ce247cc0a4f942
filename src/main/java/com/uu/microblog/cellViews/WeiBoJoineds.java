/*
 * Builds the panel that lists the user's linked microblog accounts, taken from the application
 * object's getWeiboJoins, and shows or hides its parent container in step with the global
 * Globle.isWeiBoListShow flag. Tapping a row highlights it, records its type as current, and
 * resets the delegate's list. An already authorised account, or the local UU account, goes
 * straight to the delegate's itemClick. Any other 163, QQ, Sina or Sohu account starts that
 * service's OAuth flow. The binding and delegate waiting on a browser-based flow are parked in
 * static fields. save163BD and saveQQBD later fill them with tokens and persist them. Every tap
 * ends with a BroadcastAction.Tip broadcast carrying the type.
 */
package com.uu.microblog.cellViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.weibo.beans.OAuth;
import com.uu.microblog.Activities.AccountActivity;
import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.WebViewActivity163;
import com.uu.microblog.Activities.WebViewActivitySh;
import com.uu.microblog.Data.BroadcastAction;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.implement.WBJoinsItemClick;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.SohuOAuth;
import com.weibo.android.R;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.util.Date;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.json.JSONException;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.http.RequestToken;

//微博加入列表 
public class WeiBoJoineds {
	
	// 新浪微博分享
	public static final String SINA_KEY		= "YOUR_SINA_APP_KEY";
	/**
	 * Used both as the Sina consumer secret and as the secret argument of every Sina AccessToken
	 * built in this class.
	 */
	public static final String SINA_SECRET = "YOUR_SINA_APP_SECRET";
	
	
	/**
	 * Static client state shared by all instances and replaced on each authorisation attempt.
	 * tblog is rebuilt whenever a 163 account is chosen.
	 */
	public static TBlog tblog;
	public static RequestToken requestToken;
	public static OAuthProvider provider;
	//传递过来的帐户
	public static UUBandding tmpQQBD;
	/**
	 * The Sohu flow also parks its binding and delegate in these 163 slots. save163BD therefore
	 * writes into whichever of the two flows started last.
	 */
	public static UUBandding tmp163BD;
	public static WBJoinsItemClick tmpQQdelegate;
	public static WBJoinsItemClick tmp163Delegate;
	
	private AdaptWBList adaptWBList;
	
	Activity act;
	Context context;
	LinearLayout parent;
	public LinearLayout view;
	LinearLayout btn_up;
	LinearLayout btn_down;
	ListView listView;
	Button 			btn_add;
	CrashApplication mApp;
	
	WBJoinsItemClick delegate;
	
	/**
	 * The inflated view is not attached to llt; the caller must add it. llt is used only to switch
	 * visibility.
	 */
	public WeiBoJoineds(Context context, LinearLayout llt,Activity act,WBJoinsItemClick delegate) {
		this.parent = llt;
		this.context = context;
		this.act = act;
		this.delegate = delegate;
		mApp = (CrashApplication)this.context.getApplicationContext();
		view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.cell_weibolist, null);
		
		btn_up = (LinearLayout)view.findViewById(R.id.wblist_btn_up);
		btn_down = (LinearLayout)view.findViewById(R.id.wblist_btn_down);
		listView = (ListView)view.findViewById(R.id.wblist_listview);
		btn_add 	= (Button)view.findViewById(R.id.wblist_btn_add);
		
		// The adapter holds the list reference returned at this moment; update() swaps in a newly
		// fetched one.
		adaptWBList = new AdaptWBList(context,mApp.getWeiboJoins(context));
		listView.setAdapter(adaptWBList);
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("you want to add new weiboJoin");
				addNewWBJoin();
			}
		});
	}
	
	public void update() {
		adaptWBList.setList(mApp.getWeiboJoins(context));
	}
	
	//改变listview 的滚动效果
	void resetListView(int distance) {
		// Scrolls by the given number of pixels; a positive distance moves the content up.
		listView.scrollBy(0, distance);
	}
	
	public void changeShow() {
		// Toggles the panel by the shared flag, not by the parent's current visibility.
		if(Globle.isWeiBoListShow) {
			disappear();
		}
		else {
			show();
		}
	}
	
	//按全局状态显示或隐藏
	public void setShowWithGloab() {
		if(Globle.isWeiBoListShow) {
			show();
		}
		else {
			disappear();
		}
	}
	
	
	public void show() {
		parent.setVisibility(View.VISIBLE);
		// The flag is static, so every instance and setShowWithGloab read the state left by the
		// last show or disappear call.
		Globle.isWeiBoListShow = true;
	}
	
	public void disappear() {
		parent.setVisibility(View.GONE);
		Globle.isWeiBoListShow = false;
	}
	
	private void checkAtIndex(int index) {
		// Clears ischeck on every entry, then sets it on index, so at most one row is highlighted.
		// This relies on getWeiboJoins handing back the same entry objects the adapter is showing.
		for(int i=0;i < mApp.getWeiboJoins(context).size();i++) {
			mApp.getWeiboJoins(context).get(i).ischeck = false;
		}
		mApp.getWeiboJoins(context).get(index).ischeck = true;
		((AdaptWBList)listView.getAdapter()).notifyDataSetChanged();
	}
	
	// 点击按钮跳转到对应的微博发送页面,点击的list位置
	public void itemWBClicked(int index) {
		
		// The current service type is recorded before any authorisation starts, so it is already
		// set when the delegate is called.
		int type = mApp.getWeiboJoins(context).get(index).getType();
		mApp.setCURRECT_WBTYPE(type);
		
		UUBandding uubd = mApp.getWeiboJoins(context).get(index).getUubd();
		
		delegate.resetList();
		
		// An unknown type starts no flow and calls no itemClick, but the broadcast below is still
		// sent.
		switch (type) {
		case Globle.WEIBO_TYPE_UU:
			delegate.itemClick(Globle.WEIBO_TYPE_UU);
			break;
		case Globle.WEIBO_TYPE_163:
			shouquan163(uubd);
			break;
		case Globle.WEIBO_TYPE_QQ:
			shouquanQQ(uubd);
			break;
		case Globle.WEIBO_TYPE_SINA:
			shouquanSina(uubd);
			break;
		case Globle.WEIBO_TYPE_SOHU:
			shouquansouhu(uubd);
			break;
		default:
			break;
		}
		
		// 发送标准广播，告诉我的帐号已点击改变
		Intent intent = new Intent(
				BroadcastAction.Tip);
		// Sent as soon as a flow has been started, before any browser or dialog authorisation has
		// finished or failed.
		intent.putExtra("typestart", type);
		act.sendBroadcast(intent);
	}

	public void reloaddate() {
		((AdaptWBList)listView.getAdapter()).notifyDataSetChanged();
	}
	
	private void addNewWBJoin() {
		Intent intent = new Intent(act, AccountActivity.class);
		act.startActivity(intent);
	}
	
	//用已保存的163 token
	public static void setOldTBlogToken(UUBandding uubd)
	{
		// Consumer settings are written as system properties before the TBlog is constructed. The
		// saved token and secret are then applied to the new client, so no network exchange is
		// needed.
		System.setProperty("tblog4j.oauth.consumerKey", "YOUR_163_CONSUMER_KEY");
		System.setProperty("tblog4j.oauth.consumerSecret", "YOUR_163_CONSUMER_SECRET");
        System.setProperty("tblog4j.debug", "false");
        
        tblog = new TBlog();
        tblog.setToken(uubd.getAccess_token(), uubd.getToken_password());
	}
	//搜狐授权
	void shouquansouhu(UUBandding uubd) {
		
		if(uubd.isShouquaned()) {
			Log.d("sh", "已授权");
			provider = new DefaultOAuthProvider(
					"http://api.t.sohu.com/oauth/request_token",
					"http://api.t.sohu.com/oauth/access_token", 
					"http://api.t.sohu.com/oauth/authorize?hd=" + "default");
			// token_password holds the OAuth token secret. The shared Sohu consumer is given the
			// saved pair, and the delegate is told at once.
			SohuOAuth.consumer.setTokenWithSecret(uubd.getAccess_token(), uubd.getToken_password());
			delegate.itemClick(uubd.getBingdingtype());
		}
		else {
			tmp163BD = uubd;
			tmp163Delegate = delegate;
			
			provider = new DefaultOAuthProvider(
				"http://api.t.sohu.com/oauth/request_token",
				"http://api.t.sohu.com/oauth/access_token", 
				"http://api.t.sohu.com/oauth/authorize?hd=" + "default");
			
			System.out.println("第一步，根据注册时生成的appkey,appsecret取request token");
			try {
				Log.d("sh", "consumerkey "+SohuOAuth.consumer.getConsumerKey());
				Log.d("sh", "callback "+SohuOAuth.oauth_callback);
				// Requests a request token over the network on the calling thread and returns the
				// authorisation URL, which is opened in WebViewActivitySh.
				String authUrl = provider.retrieveRequestToken(SohuOAuth.consumer,SohuOAuth.oauth_callback);

				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("webViewUrl", authUrl);
				intent.putExtras(b);
				intent.setClass(act, WebViewActivitySh.class);
				act.startActivity(intent);
				// Records which service the web view is authorising.
				mApp.setIndexFlag(Globle.WEIBO_TYPE_SOHU);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure only shows a toast; the binding stays parked in tmp163BD.
				showSimpleProgress("未能成功授权");
			}
		
		}
		

	}
	//163授权
	void shouquan163(UUBandding uubd) {
		if(uubd.isShouquaned()) {
			setOldTBlogToken(uubd);
			Log.d("163", "已授权");
			delegate.itemClick(uubd.getBingdingtype());
		}
		else {
			Log.d("163", "进入授权");
			tmp163BD = uubd;
			tmp163Delegate = delegate;
			System.setProperty("tblog4j.oauth.consumerKey", "YOUR_163_CONSUMER_KEY");
			System.setProperty("tblog4j.oauth.consumerSecret", "YOUR_163_CONSUMER_SECRET");
	        System.setProperty("tblog4j.debug", "false");
	        
	        tblog = new TBlog();
	        try {
				// Network call on the calling thread. The request token is kept static for the
				// step after the user approves in WebViewActivity163.
				requestToken = tblog.getOAuthRequestToken();
				String verifyURL = requestToken.getAuthenticationURL();
				
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("webViewUrl", verifyURL);
				intent.putExtras(b);
				intent.setClass(act, WebViewActivity163.class);
				act.startActivity(intent);
				mApp.setIndexFlag(Globle.WEIBO_TYPE_163);
				
			} catch (TBlogException e1) {
				e1.printStackTrace();
				showSimpleProgress("未能成功授权");
			}
		}
	}
	
	void showSimpleProgress(String s) {
		Toast.makeText(act, s, 2000).show();
	}
	
	void shouquanSina(UUBandding uubd) {
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(SINA_KEY, SINA_SECRET);
		weibo.setRedirectUrl("http://www.sina.com");

		// A saved Sina token is reused only if the binding is authorised and UUBandding.isOver
		// reports it unexpired. Otherwise the OAuth2 dialog runs again, and AuthDialogListener
		// finishes the job.
		if(uubd.isShouquaned() && !UUBandding.isOver(act,uubd)) {
			//新增设定access token的方式
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			
			AccessToken acc = new AccessToken(uubd.getAccess_token(),SINA_SECRET);
			weibo.setAccessToken(acc);
			delegate.itemClick(uubd.getBingdingtype());
		}
		else {
			AuthDialogListener adl = new AuthDialogListener(uubd);
			weibo.authorize(act, adl);
		}
	}
	
	void shouquanQQ(UUBandding uubd) {
		if(uubd.isShouquaned()) {
			// For QQ the binding's expires_in field holds the token secret, matching what saveQQBD
			// stores there.
			WBQQManager.getOldOauth(uubd.getAccess_token(), uubd.getExpires_in(), uubd.getVerifier());
			
			delegate.itemClick(uubd.getBingdingtype());
		}
		else {
			System.out.println("qq未授权，进入授权页面");
			//存储原来的引用
			tmpQQBD = uubd;
			tmpQQdelegate = delegate;
			
			// Unlike the saved-token branch, the delegate is not called here; the browser flow
			// finishes later through saveQQBD.
			WBQQManager.getInstanse().getNewOauth(act);
		}
	}
	
	/**
	 * Requires a pending binding from shouquan163 or shouquansouhu; called with none parked,
	 * tmp163BD is null. The token secret goes into token_password, then the binding is persisted.
	 */
	public static void save163BD(Context context,t4j.http.AccessToken accessToken,String id) {
		tmp163BD.setAccess_token(accessToken.getToken());
		tmp163BD.setToken_password(accessToken.getTokenSecret());
		tmp163BD.setBindinguid(id);
		
		UUBandding.addBD(context, tmp163BD);
	}
	
	public static void saveQQBD(Context context,OAuth mOAuth,String name,String id) {
		tmpQQBD.setAccess_token(mOAuth.getOauth_token());
		// The token secret is stored in the expires_in field, and the verifier in its own field.
		tmpQQBD.setExpires_in(mOAuth.getOauth_token_secret());
		tmpQQBD.setVerifier(mOAuth.getOauth_verifier());
		tmpQQBD.setBindinguid(id);
		tmpQQBD.setBindingname(name);
		
		UUBandding.addBD(context, tmpQQBD);
	}
	
	
	//List
	public class AdaptWBList extends BaseAdapter {

		Context context;
		List<JoinBtn> list;
		public AdaptWBList(Context context,List<JoinBtn> list) {
			this.context = context;
			this.list = list;
		}
		
		public void setList(List<JoinBtn> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Row count follows the held list, so getWeiboJoins must not return null.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView. Each row gets its own
			// click listener bound to its position.
			LinearLayout flt = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.listitem_weibojoin, null);
			Button btn = (Button)flt.findViewById(R.id.listitem_weibojoin_itembtn);
			btn.setBackgroundResource(list.get(position).drawableId);
			
			LinearLayout llt = (LinearLayout)flt.findViewById(R.id.listitem_weibojoin_llt);
			//选中痕迹
			if(list.get(position).ischeck) {
				llt.setBackgroundResource(R.drawable.weiboselectbg);
			}
			else {
				llt.setBackgroundDrawable(null);
			}
			
			
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("you choose:"+list.get(position).toString());
					// The highlight is moved first, then the account is acted on, so the row shows
					// as chosen even if authorisation fails.
					checkAtIndex(position);
					itemWBClicked(position);
				}
			});
			
			return flt;
		}

	}
	
	//新浪授权
	
	class AuthDialogListener implements WeiboDialogListener {

		/**
		 * Receives the result of the Sina OAuth2 dialog for one binding. On success it stores the
		 * token, tries to fill the nickname, persists the binding, notifies the delegate, and then
		 * refreshes the logged-in uid.
		 */
		UUBandding uubd;
		public AuthDialogListener(UUBandding uubd) {
			this.uubd = uubd;
		}
		
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			String remindin = values.getString("remind_in");
			
			// The Weibo singleton gets expires_in, while the binding below stores remind_in.
			AccessToken accessToken = new AccessToken(token, SINA_SECRET);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			
			System.out.println("expires is:"+ expires_in);
			
			uubd.setAccess_token(token);
			uubd.setExpires_in(remindin);
			
			// Stamps the binding with the current time in milliseconds since the epoch.
			uubd.setUseTime(new Date().getTime());
			
			// Stays empty if the user lookup throws; the binding is still saved with an empty
			// nickname.
			String nickname = "";
			try {
				SinaUser u = WBSinaManager.getUserInfo(act, uid);
				nickname = u.screen_name ;
			} catch (WeiboException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			uubd.setWeibonickname(nickname);
			
			// Persisted before the delegate is told, so itemClick sees the stored token. The uid
			// lookup that follows can fail without undoing either step.
			UUBandding.addBD(context, uubd);
			delegate.itemClick(uubd.getBingdingtype());
			
			try {
				WBSinaManager.uid = WBSinaManager.getUserLoginId(act);
				mApp.setUid(WBSinaManager.uid);
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(DialogError e) {
			// Errors, cancellation and exceptions only show a toast; the binding is left unchanged
			// and unsaved.
			Toast.makeText(act.getApplicationContext(),"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();

		}

		@Override
		public void onCancel() {
			Toast.makeText(act.getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(act.getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	
	
}
