/*
 * Shows a microblog user's profile for whichever service mApp.getCURRECT_WBTYPE() names, for
 * either the signed-in account or another user. On each resume, onResume reads the nick, uid and
 * qqname extras. getUid then decides whose profile this is and how the screen was reached, and
 * resetVisiable switches the button groups to match. SearchBGAsync is then handed this activity as
 * its SearchBGAsyncInterface: newSearch fetches the profile into the static user, and
 * searchSuccessful fills the views through initDate. The follow and unfollow buttons call each
 * service's API, flip isGuanzhu and redraw through resetguanzhu; for Sina the outcome arrives
 * later through the RequestListener callbacks. A receiver registered in onResume keeps the
 * new-follower badge current and is unregistered in onPause or onStop.
 */
package com.uu.microblog.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.Friends_API;
import com.tencent.weibo.api.Info_API;
import com.tencent.weibo.api.User_API;
import com.uu.microblog.Data.ActivityStackControlUtil;
import com.uu.microblog.Data.BroadcastAction;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.implement.WBJoinsItemClick;
import com.uu.microblog.utils.AsyncImageLoader;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.Relationship;
import com.uu.souhu.data.User;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;

public class PersonalInfoActivity extends Activity implements View.OnClickListener,WBJoinsItemClick,SearchBGAsyncInterface,AsyncWeiboRunner.RequestListener{
	
	/**
	 * Copied into Index2Activity.position when the screen is left through cancel or back; nothing
	 * in this class assigns it.
	 */
	public static int titlePosition;
	
	CrashApplication mApp;
	
	/**
	 * QQ identifies users by name, not uid; holds the qqname extra, or the signed-in QQ name when
	 * that extra is absent.
	 */
	String qqname;
	
	int newFansNum;
	
	int type;
	
	/**
	 * Recreated on every resume; it calls back itemClick to switch service, and its static tblog
	 * serves the 163 calls here.
	 */
	WeiBoJoineds wbj;
			
	public int lastwbtype = -1;
	
	/**
	 * Static, so it is shared by every instance of this activity. It is replaced by an empty
	 * SinaUser in onResume and again at the start of newSearch, so a failed fetch leaves blank
	 * fields rather than the previous person's.
	 */
	static SinaUser user = new SinaUser();
	
	LinearLayout llt_weiboList,llt_refrash,llt_atTA,llt_sixin;
	
	Intent  intent;
	
	ProgressDialog progressDialog;
	
	/**
	 * isForUser is true when the profile shown is the signed-in account's own.
	 */
	boolean isForUser,isProcessing = false;
	
	/**
	 * Static and shared across instances: true when no target uid (or, for QQ, no qqname) came
	 * with the intent, meaning the own profile reached from the main tabs.
	 */
	public static boolean InMainControl = true;
	
	/**
	 * isGuanzhu: the signed-in account follows the shown user; isBeGuanzhued: the shown user
	 * follows back.
	 */
	boolean isGuanzhu,isBeGuanzhued;
	
	/**
	 * True when the lookup is by nickname; such a profile is always treated as someone else's for
	 * button layout.
	 */
	private boolean isNick;
	private String nick;
	
	/**
	 * Read from the "self" extra; when true the screen lives inside the main index, so it is not
	 * pushed onto ActivityStackControlUtil, and back offers to quit.
	 */
	boolean inIndex;
	
	/**
	 * Views shown only on the own profile, and views shown only on other people's profiles,
	 * toggled together by show().
	 */
	List<View> listForUser,listForOther;
			 
	ImageButton btn_cancel,btn_index,btn_showblogs,btn_refrash;
	
	TextView tv_nickname,tv_address,tv_briefIntro,
	tv_email,tv_fanstip,tv_fansNum,tv_collectionNum,tv_topicNum,
	tv_attentionNum,tv_blogNum,tv_username,tv_topTitle;
	
	ImageView img_sex;

	Button btn_edit,btn_imgSign,btn_attention,btn_attentionEach,btn_attentiondel;

	LinearLayout llt_attention,llt_blog,llt_fans,llt_collection,llt_topic,llt_bottom,llt_email;
	
	View line;
	MainCtrlReceiver tipRec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.personal_msg);
	
		mApp = (CrashApplication) getApplication();
		// Defaults to false, so a plain launch counts as a standalone screen.
		inIndex = this.getIntent().getBooleanExtra("self", false);
		// The push here is paired with the matching remove in onDestroy, so both use the same
		// inIndex test.
		if(!inIndex)
		ActivityStackControlUtil.add(PersonalInfoActivity.this);
		
		System.out.println(this.getClass().getName()+" is create");
		// Only the view lookups happen here; the intent extras are read in onResume, so the whole
		// state is rebuilt every time the screen returns.
		initXML();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!inIndex)
		ActivityStackControlUtil.remove(this);
	}

	@Override
	protected void onResume() {
		
		super.onResume();		
		
	    nick = this.getIntent().getStringExtra("nick");
	    System.out.println("昵称:"+nick);
		// An empty string is treated the same as a missing nick.
		isNick = nick !=null && !"".equals(nick);
		
		// Must run before resetVisiable and the search, which read the isForUser, InMainControl,
		// uid and qqname values it sets.
		getUid();
		
		System.out.println("Uid is "+uid);
		
		user =  new SinaUser();
		
		resetVisiable();
		new SearchBGAsync(this,this,true).execute();
		
		System.out.println(this.getClass().getName()+" is resume");

		
		// Removing the old children first stops a new panel being stacked under the old one on
		// each resume.
		wbj = new WeiBoJoineds(this,llt_weiboList,this,this);
		llt_weiboList.removeAllViews();
		llt_weiboList.addView(wbj.view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT,1));
		// Another person's profile, or a standalone own profile, forces the global list flag off
		// before setShowWithGloab runs.
		if(!isForUser || !InMainControl)
		Globle.isWeiBoListShow = false;
		wbj.setShowWithGloab();
		resetNewFansNum();
		
		// A fresh receiver is registered on every resume; unregist releases it on pause.
		tipRec = new MainCtrlReceiver();
		registerReceiver(tipRec, new IntentFilter(BroadcastAction.PMTIP));
	}
	
	/**
	 * The null check lets both onPause and onStop call this; the second call does nothing, whereas
	 * unregistering the same receiver twice would throw IllegalArgumentException.
	 */
	void unregist(){
		if(tipRec!=null){
		unregisterReceiver(tipRec);
		tipRec = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregist();
	}
	
	@Override
	protected void onStop() {
		System.out.println("onStop");
		unregist();
		super.onStop();
	}
	
	class MainCtrlReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastAction.PMTIP))
			resetNewFansNum();
		}
	}
	
	/**
	 * Only the main-control own profile shows the badge. A null tip counts as 0 and hides it; a
	 * follower count of 5 shows "+5".
	 */
	void resetNewFansNum(){
		if(InMainControl){
			if(mApp.getTip()!=null)
			newFansNum = mApp.getTip().getFollower();
			else
				newFansNum = 0;
			if(newFansNum==0)
			tv_fanstip.setVisibility(View.GONE);
			else{
				tv_fanstip.setVisibility(View.VISIBLE);
			tv_fanstip.setText("+"+newFansNum);
			}
		}
	}
	
	String uid;
	
	/**
	 * Sets isForUser and InMainControl and fills in the id to look up. A given id equal to the
	 * stored account id, or no id at all, means the own profile; with no id the stored one is
	 * used.
	 */
	void getUid(){
		
		intent = this.getIntent();
		
		qqname = this.getIntent().getStringExtra("qqname");
		
		isForUser = true;
		
		uid = this.getIntent().getStringExtra("uid");
		
		// Any non-empty uid extra means another screen opened this one for a specific user.
		if(uid !=null && !"".equals(uid))
		InMainControl = false;
		else
			InMainControl = true;
		// For QQ the decision is remade from qqname alone. A QQ launch with a uid but no qqname
		// therefore counts as main control.
		if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
			if(qqname !=null && !"".equals(qqname))
				InMainControl = false;
			else
				InMainControl = true;
		}
		
		switch(mApp.getCURRECT_WBTYPE()){
		
		case Globle.WEIBO_TYPE_SOHU:
			if(uid !=null && !"".equals(uid)){
				if(mApp.getSohuid().equals(uid))
				isForUser = true;
				else
				isForUser = false;
			}else{
				isForUser = true;
				uid = mApp.getSohuid();
			}
			
			break;
			
		case Globle.WEIBO_TYPE_163:
			if(uid !=null && !"".equals(uid)){
				if(mApp.getWyid().equals(uid))
				isForUser = true;
				else
				isForUser = false;
			}else{
				isForUser = true;
				uid = mApp.getWyid();
			}
			break;
			
		case Globle.WEIBO_TYPE_SINA:
			String userid = mApp.getSinaid();
			if(uid !=null && !"".equals(uid)){
				if(userid.equals(uid))
				isForUser = true;
				else
				isForUser = false;
			}else{
				isForUser = true;
				uid = userid;
			}
			
			break;
		case Globle.WEIBO_TYPE_UU:
			if(uid !=null && !"".equals(uid)){
				if(mApp.getLastLogin().getUser_id().equals(uid))
				isForUser = true;
				else
				isForUser = false;
			}else{
				isForUser = true;
				uid = mApp.getLastLogin().getUser_id();
				
			}
			break;
			
		// QQ leaves uid untouched and resolves the name instead; newSearch then looks up by
		// qqname.
		case Globle.WEIBO_TYPE_QQ:
			
			if(qqname !=null && !"".equals(qqname)){
				if(mApp.getQQName().equals(qqname))
				isForUser = true;
				else
				isForUser = false;
			}else{
				isForUser = true;
				qqname = mApp.getQQName();
			}
			
			break;
		}
	}
	
	/**
	 * Acts only on other people's or nick profiles; the else belongs to the inner isGuanzhu test.
	 * Following and followed back shows the mutual button; following only shows unfollow; not
	 * following shows follow. On the own profile nothing changes here, since resetVisiable already
	 * hides all three.
	 */
	void resetguanzhu(){
		if(!isForUser || isNick)
		if(isGuanzhu){
			if(isBeGuanzhued){
				btn_attentionEach.setVisibility(View.VISIBLE);
				btn_attentiondel.setVisibility(View.GONE);
			}
			else{
				btn_attentionEach.setVisibility(View.GONE);
				btn_attentiondel.setVisibility(View.VISIBLE);
			}
			btn_attention.setVisibility(View.GONE);
		}else{
			btn_attentiondel.setVisibility(View.GONE);
			btn_attentionEach.setVisibility(View.GONE);
			btn_attention.setVisibility(View.VISIBLE);
		}
	}
	
	void initXML(){
		llt_email = (LinearLayout) findViewById(R.id.personal_llt_email);//邮箱布局
		btn_cancel = (ImageButton) findViewById(R.id.personal_btn_cancel);//取消图标
		btn_index = (ImageButton) findViewById(R.id.personal_btn_index);//首页图标
		btn_showblogs = (ImageButton) findViewById(R.id.personal_btn_showWeiBo);//显示微博
		btn_refrash = (ImageButton) findViewById(R.id.personal_btn_refrash);
		btn_imgSign = (Button) findViewById(R.id.personal_btn_headsign);//头像
		btn_attention = (Button) findViewById(R.id.personal_btn_attention);//关注
		btn_attentiondel = (Button) findViewById(R.id.personal_btn_attentiondel);//取消关注
		btn_attentionEach = (Button) findViewById(R.id.personal_btn_attentioneachother);//互相关注
		btn_edit = (Button) findViewById(R.id.personal_btn_editor);//编辑
		tv_nickname = (TextView) findViewById(R.id.personal_tv_nicheng);//昵称
		img_sex = (ImageView)findViewById(R.id.personal_img_sex);//性别图像
		tv_address = (TextView) findViewById(R.id.personal_tv_address);//地址
		tv_briefIntro = (TextView) findViewById(R.id.personal_tv_briefIntro);//简介
		tv_username = (TextView) findViewById(R.id.personal_tv_username);//用户名
		tv_email = (TextView) findViewById(R.id.personal_tv_email);//邮箱
		line = findViewById(R.id.personal_line_email);
		tv_attentionNum = (TextView) findViewById(R.id.personal_tv_attention_num);//关注人数
		tv_blogNum = (TextView) findViewById(R.id.personal_tv_blog_num);//微博数
		tv_fansNum = (TextView) findViewById(R.id.personal_tv_fans_num);//粉丝数
		tv_fanstip = (TextView) findViewById(R.id.personal_tv_tipfans);//新增
		tv_collectionNum = (TextView) findViewById(R.id.personal_tv_collection_num);//收藏数
		tv_topicNum = (TextView) findViewById(R.id.personal_tv_topicnum);
		tv_topTitle = (TextView) findViewById(R.id.personal_tv_toptitel);
		
		llt_attention = (LinearLayout) findViewById(R.id.personal_llt_attention);//关注LinearLayout
		llt_blog = (LinearLayout) findViewById(R.id.personal_llt_blog);//微博LinearLayout
		llt_fans = (LinearLayout) findViewById(R.id.personal_llt_fans);//粉丝LinearLayout
		llt_collection = (LinearLayout) findViewById(R.id.personal_llt_collection);//收藏LinearLayout
		llt_topic = (LinearLayout) findViewById(R.id.personal_llt_topic);//话题LinearLayout
		llt_bottom = (LinearLayout) findViewById(R.id.personal_llt_bottom);
		llt_atTA = (LinearLayout) findViewById(R.id.personal_llt_at);
		llt_refrash = (LinearLayout) findViewById(R.id.personal_llt_refrash);
		llt_sixin = (LinearLayout) findViewById(R.id.personal_llt_sixin);
		llt_weiboList = (LinearLayout) findViewById(R.id.personal_llt_weibolist);
		
		// Each touch listener swaps in a pressed background on down and clears it on up. Returning
		// false leaves the event unconsumed, so the same views still reach onClick.
		llt_attention.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					llt_attention.setBackgroundResource(R.drawable.tableclick2);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					llt_attention.setBackgroundDrawable(null);
				return false;
			}
			
		});
		llt_blog.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					llt_blog.setBackgroundResource(R.drawable.tableclick1);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					llt_blog.setBackgroundDrawable(null);
				return false;
			}
			
		});
		llt_fans.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					llt_fans.setBackgroundResource(R.drawable.tableclick3);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					llt_fans.setBackgroundDrawable(null);
				return false;
			}
			
		});
		llt_topic.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					llt_topic.setBackgroundResource(R.drawable.tableclick4);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					llt_topic.setBackgroundDrawable(null);
				return false;
			}
			
		});
		
		llt_attention.setOnClickListener(this);
		llt_blog.setOnClickListener(this);
		llt_fans.setOnClickListener(this);
		llt_collection.setOnClickListener(this);
		llt_topic.setOnClickListener(this);
		btn_showblogs.setOnClickListener(this);
		btn_refrash.setOnClickListener(this);
		llt_refrash.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_index.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		btn_attentiondel.setOnClickListener(this);
		btn_attentionEach.setOnClickListener(this);
		llt_atTA.setOnClickListener(this);
		llt_sixin.setOnClickListener(this);
		
		// The two groups are complementary; resetVisiable shows one and hides the other.
		listForUser = new ArrayList<View>();
		listForUser.add(btn_showblogs);
		listForUser.add(btn_refrash);
		listForUser.add(btn_edit);
		
		listForOther = new ArrayList<View>();
		listForOther.add(btn_cancel);
		listForOther.add(btn_index);
		listForOther.add(llt_bottom);
		listForOther.add(btn_attention);
		listForOther.add(btn_attentiondel);
		listForOther.add(btn_attentionEach);
	
	}
	
	/**初始化数据**/
	void initDate(){
		
		// Only the UU service displays an email row and its divider line.
		if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU){
			llt_email.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			llt_email.setVisibility(View.GONE);
			line.setVisibility(View.GONE);	
		}
		
		// Follow state comes from the freshly fetched user, so it resets on every search; the
		// buttons then follow the same rules as resetguanzhu.
		isGuanzhu = user.following;
		isBeGuanzhued = user.follow_me == 1;
    	resetguanzhu();
    	((ImageView)findViewById(R.id.renzheng)).setVisibility(user.verified == 1?View.VISIBLE:View.GONE);
		
		// UU swaps the roles of name and screen_name relative to the other services; the username
		// line below is swapped the same way.
		if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU)
		tv_nickname.setText(user.name);
		else
		tv_nickname.setText(user.screen_name);
			
		// When the display name is blank, a placeholder text is shown in its place.
		if(TextUtil.isEmpty(tv_nickname.getText().toString()))
			tv_nickname.setText("(未设置昵称)");
		tv_address.setText(user.location);
		tv_briefIntro.setText(user.description);
		tv_briefIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		final TextView tv = (TextView) findViewById(R.id.personal_tv_scrolltip);
		// The scroll hint is always hidden, even though the description is made scrollable just
		// above.
		tv.setVisibility(View.GONE);
		
		if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU)
		tv_username.setText(user.screen_name);
		else
		tv_username.setText(user.name);
		tv_email.setText(user.email);
		
		// Counts are wrapped in parentheses, so 12 followings shows as "(12)".
		tv_attentionNum.setText("("+user.friends_count+")");
		tv_blogNum.setText("("+user.statuses_count+")");
		tv_fansNum.setText("("+user.followers_count+")");
		tv_collectionNum.setText("("+user.favourites_count+")");
		tv_topicNum.setText("(进入查看话题 )");
		
		// Avatar choice: a stored local image is reused when its URL still matches and the service
		// is not UU; otherwise an empty URL gives the default head, and any other URL is loaded
		// asynchronously.
		UserImage ui = UserImage.getImgByUid(this, user.id);
		UserImage newui = new UserImage();
		newui.setUid(user.id);
		newui.setUrl(user.profile_image_url);
		if(ui!=null && user.profile_image_url.equals(ui.getUrl()) && mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_UU)
			btn_imgSign.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
		else{
			if(TextUtil.isEmpty(newui.getUrl()))
				btn_imgSign.setBackgroundResource(Globle.HeadResource);
			else{
			AsyncImageLoader ail = new AsyncImageLoader();
			String imageUrl = newui.getUrl();
			// The callback puts the loaded image on the button, or the default head when loading
			// yields null.
			Drawable cacheImage = ail.loadDrawable(imageUrl,new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if(	btn_imgSign!= null)
						if(imageDrawable != null)
							btn_imgSign.setBackgroundDrawable(imageDrawable);
						else
							btn_imgSign.setBackgroundResource(Globle.HeadResource);
				}
			}
			);
			// A non-null return is applied at once, without waiting for the callback.
			if (cacheImage != null) 
				btn_imgSign.setBackgroundDrawable(cacheImage);
			// For services other than UU the uid and URL pair is also handed to IMGDownAsyc.
			if(mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_UU)
				new IMGDownAsyc(this,newui).execute();
			}
		}
		
		// Only the exact string "m" picks the male icon; anything else, null included, picks the
		// other icon.
		img_sex.setBackgroundResource(("m".equals(user.gender))?R.drawable.mail:R.drawable.femail);
		
	}
	
/**
 * Applies one visibility to every view in the list: VISIBLE when usershow is true, GONE otherwise.
 */
void show(List<View> list ,boolean usershow){
	int len = list.size();
	for(int i = 0 ;(i<len);i++)
		list.get(i).setVisibility(usershow?View.VISIBLE:View.GONE);
}
	
	/**
	 * Own profile: the own-user group and collections are shown. Its top button depends on
	 * InMainControl: show-blogs inside the main tabs, cancel when standalone. Other or nick
	 * profile: the other-user group is shown and collections are hidden.
	 */
	void resetVisiable(){
		if(!isForUser || isNick){
			show(listForUser,false);
			show(listForOther,true);
			llt_collection.setVisibility(View.GONE);
		}else{
			show(listForUser,true);
			show(listForOther,false);
			llt_collection.setVisibility(View.VISIBLE);
			if(InMainControl){
				btn_showblogs.setVisibility(View.VISIBLE);
				btn_cancel.setVisibility(View.GONE);
			}
			else{
				btn_showblogs.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.VISIBLE);
			}
		}
	}
	
/**进度条处理**/						
	public void showProgressDialog() {
		// A single dialog is created lazily and reused; its text is reset on every call.
		if (progressDialog == null){
			progressDialog = new ProgressDialog(PersonalInfoActivity.this);
	    }
	 
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please wait...");
		isProcessing = true;
	 
	    if (!progressDialog.isShowing()) {
	    	progressDialog.show();
	    }
	
	}
	
	/**
	 * isProcessing is cleared only when a dialog was actually showing.
	 */
	public void closeProgressDialog() {
		
		if(progressDialog != null && progressDialog.isShowing()){
			isProcessing = false;
			progressDialog.cancel();
		}
		
	}


	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.personal_btn_showWeiBo:
			wbj.changeShow();
			break;
			
		case R.id.personal_btn_cancel :
			Index2Activity.position = titlePosition;
			finish();
			break;
			
		case R.id.personal_btn_refrash:
			refrash();
			break;
			
		case R.id.personal_btn_index:
			index();
			break;
		case R.id.personal_btn_attention:
			attention();
			break;
		case R.id.personal_btn_attentiondel:
			attentiondel();
			break;
		// The mutual-follow button performs an unfollow, the same as the plain unfollow button.
		case R.id.personal_btn_attentioneachother:
			attentiondel();
			break;
			
		case R.id.personal_btn_editor:
			editor();
			break;
		// All the count rows open the same list screen; toPlinks chooses the tab from the view id.
		case R.id.personal_llt_attention:// 点击具体关注列表
		case R.id.personal_llt_blog:
		case R.id.personal_llt_fans:
		case R.id.personal_llt_topic:
		case R.id.personal_llt_collection:
			toPlinks(vid);
			break;
			
		case R.id.personal_llt_refrash:
			refrash();
			break;
		case R.id.personal_llt_at:// @TA
			atIT();
			break;
		case R.id.personal_llt_sixin:// 发私信
			// For Sina only a toast is shown; every other service opens the composer.
			if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SINA)
				Toast.makeText(this, "新浪暂不支持私信功能", 3000).show();
			else
				compose();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the composer in private-message mode, addressed by the shown user's id and name.
	 */
	private void compose() {
		Intent intent = new Intent(this,NewWBActivity.class);
		intent.putExtra("type", Globle.WBSENT_SX);
		intent.putExtra("idstr",user.id);
		intent.putExtra("name",user.name);
		intent.putExtra("message","私  信");
		PersonalInfoActivity.this.startActivity(intent);
	}
	
	void atIT(){
		System.out.println("at");
		Intent intent = new Intent(this,NewWBActivity.class);
		intent.putExtra("type", Globle.WBSENT_NEWWB);
		// Falls back to name when screen_name is empty, so a user named Alice gives the starting
		// text "@Alice ".
		String s = user.screen_name;
		if(TextUtil.isEmpty(s))
			s = user.name;
		intent.putExtra("starttext", "@"+s+" ");
		intent.putExtra("idstr",user.id);
		startActivity(intent);
	}
	

	/**
	 * Every service except Sina is called directly here, and on success it toggles isGuanzhu and
	 * redraws. Sina passes this activity as the listener, so its result arrives through
	 * onComplete, onIOException or onError instead.
	 */
	void attention() {
		switch(mApp.getCURRECT_WBTYPE()){
		case Globle.WEIBO_TYPE_UU:
			try {
				UUManager.addFriend(PersonalInfoActivity.this, user.id);
				showSimpleDialog("成功关注 " + user.screen_name);
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (Exception e) {
				e.printStackTrace();
				showSimpleDialog("关注失败，请稍后再试");
			}
			break;
			
		case Globle.WEIBO_TYPE_SINA:
			WBSinaManager.attentionSB(this, user.id, user.screen_name, PersonalInfoActivity.this);
			break;
		
		case Globle.WEIBO_TYPE_QQ:
			// QQ identifies the target by user.name rather than by id.
			try {
				new Friends_API().add(WBQQManager.getOAuth(),
						WBQQManager.FORMAT, user.name, mApp.getIP());
				showSimpleDialog("成功关注 " + user.screen_name);
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (Exception e) {
				e.printStackTrace();
				showSimpleDialog("关注失败，请稍后再试");
			}
			break;
			
		case Globle.WEIBO_TYPE_163:
			try {
				WeiBoJoineds.tblog.createFriendship(user.id);
				showSimpleDialog("成功关注 " + user.screen_name);
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (TBlogException e) {
				e.printStackTrace();
				showSimpleDialog("关注失败，请稍后再试");
			}
			break;
			
		case Globle.WEIBO_TYPE_SOHU:
			try {
				Relationship.createFocus(user.id);
				showSimpleDialog("成功关注 " + user.screen_name);
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (Exception e) {
				e.printStackTrace();
				showSimpleDialog("关注失败，请稍后再试");
			}
			break;
		}
	
	}
	
	void resetGZE(){
	}
	
	/**
	 * Mirrors attention() service by service, with the same success toggle and the same deferred
	 * Sina result.
	 */
	void attentiondel() {
		switch(mApp.getCURRECT_WBTYPE()){
		
		case Globle.WEIBO_TYPE_UU:
			try {
				UUManager.delFriend(PersonalInfoActivity.this, user.id);
				showSimpleDialog("成功取消对 " + user.screen_name + " 的关注");
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (Exception e) {
				e.printStackTrace();
				showSimpleDialog("未能取消关注" + user.screen_name + "，请稍后再试!");
			}
			break;
			
		case Globle.WEIBO_TYPE_SINA:
			WBSinaManager.attentionDelSB(this, user.id, user.screen_name, PersonalInfoActivity.this);
			break;
		
		case Globle.WEIBO_TYPE_QQ:
			try {
				new Friends_API().del(WBQQManager.getOAuth(),
						WBQQManager.FORMAT, user.name);
				showSimpleDialog("成功取消对 " + user.screen_name + " 的关注");
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (Exception e) {
				e.printStackTrace();
				showSimpleDialog("未能取消关注" + user.screen_name + "，请稍后再试!");
			}
			break;
			
		case Globle.WEIBO_TYPE_163:
			try {
				WeiBoJoineds.tblog.destroyFriendship(user.id);
				showSimpleDialog("成功取消对 " + user.screen_name + " 的关注");
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (TBlogException e) {
				e.printStackTrace();
				showSimpleDialog("未能取消关注" + user.screen_name + "，请稍后再试!");
			}
			break;
			
		case Globle.WEIBO_TYPE_SOHU:
			try {
				Relationship.destroyFocus(user.id);
				showSimpleDialog("成功取消对 " + user.screen_name + " 的关注");
				isGuanzhu = !isGuanzhu;
				resetguanzhu();
			} catch (Exception e) {
				e.printStackTrace();
				showSimpleDialog("未能取消关注" + user.screen_name + "，请稍后再试!");
			}
			break;
		}
	}
	
	/**
	 * Opens the main screen without finishing this one.
	 */
	void index() {
		Intent intent = new Intent(PersonalInfoActivity.this,
				MainControllerActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Profile editing exists only for UU; other services show a notice instead.
	 */
	void editor() {
		if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU){
			Intent intent = new Intent(PersonalInfoActivity.this, PerEditActivity.class);
			intent.putExtra("userId", user.id);
			startActivity(intent);
		}else{
			showSimpleDialog("当前微博不支持此功能");
		}
	}

	/**
	 * Repeats the lookup with the current uid, qqname and nick; the intent is not read again.
	 */
	void refrash() {
		new SearchBGAsync(this,this,true).execute();
	}
	
	/**
	 * 
	 * @param vid  被点击的视图id；对应页签 1:话题,2:关注,3:粉丝,4:收藏,其他为0
	 */
	void toPlinks (int vid){
		
		// Index defaults to 0, which is what the blog row ends up with.
		Intent intent = new Intent(this, PLinksControllerActivity.class);
		int index = 0;
		switch (vid ) {
			case R.id.personal_llt_attention://关注
				index = 2;
				break;
	
			case R.id.personal_llt_fans://粉丝
				// Opening the followers tab first clears the new-follower notice on QQ and Sina. A
				// failure there is only printed, and navigation continues anyway.
				switch(mApp.getCURRECT_WBTYPE()){
				case Globle.WEIBO_TYPE_QQ:
					try {
						new Info_API().update(WBQQManager.getOAuth(),WBQQManager.FORMAT,"1","8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case Globle.WEIBO_TYPE_SINA:
					try {
						WBSinaManager.clearTip(this,"follower");
					} catch (WeiboException e) {
						e.printStackTrace();
					}
					break;
				}
				index = 3;
				break;
				
			case R.id.personal_llt_topic://话题
				index = 1;
				break;
				
			case R.id.personal_llt_collection://收藏
				index = 4;
				break;
			default:
				break;
		}
		intent.putExtra("index", index);
		intent.putExtra("idstr", user.id);
		intent.putExtra("isForUser", isForUser);
		intent.putExtra("name", user.name);
		Log.d("sh", "to plinks at index :" + index);
		startActivity(intent);
	}

	/**
	 * Called when a service is picked in the panel. It stores the new global service, recomputes
	 * whose profile this is, then searches again.
	 */
	@Override
	public void itemClick(int type) {
		mApp.setCURRECT_WBTYPE(type);
		getUid();
		new SearchBGAsync(this,this,true).execute();
	}

	@Override
	public boolean newSearch() {
		// Returns true once a fetch and parse succeed, false on any caught failure, leaving user
		// empty.
		user =  new SinaUser();
		switch(mApp.getCURRECT_WBTYPE()){
		case Globle.WEIBO_TYPE_UU:
			try {
				// For UU the raw text is fetched by uid only when no nick is present.
				String s = null;
				if(nick == null || "".equals(nick))
				s = UUManager.getUserInfoByUid(PersonalInfoActivity.this, uid);
				user = UUManager.getUserWith(s);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_SINA:

			try {
				if(isNick)
					user = WBSinaManager.getUserInfoByNick(this, nick);
				else
					user = WBSinaManager.getUserInfo(this, uid);
				return true;
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		
		case Globle.WEIBO_TYPE_QQ:
			
			// QQ and Sohu fetch the own profile through their own-account calls; other profiles go
			// by nick when there is one, else by qqname or uid.
			if(isForUser && !isNick){
				try {
					String s = new User_API().info(WBQQManager.getOAuth(), WBQQManager.FORMAT);
					user = WBQQManager.getUser(s);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			
			try {
				System.out.println("isNick = "+isNick+"\nnick = "+nick);
				String rlt = new User_API().other_info(WBQQManager.getOAuth(), 
						WBQQManager.FORMAT, isNick?nick:qqname);
				user = WBQQManager.getUser(rlt);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_163:
			try {
				if(isNick)
					user = TBlog.getSianUserWithUser(WeiBoJoineds.tblog.showUserByName(nick));
				else
					user = TBlog.getSianUserWithUser(WeiBoJoineds.tblog.showUser(Long.valueOf(uid)));
				return true;
			} catch (TBlogException e1) {
				e1.printStackTrace();
			}
			break;
	
		case Globle.WEIBO_TYPE_SOHU:
			
			if(isForUser && !isNick){
				try {
					String s = User.show();
					user = WBSHManage.getUserWithJSON(new JSONObject(s));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			
			try {

				String s = isNick?User.showByNick(nick):User.show(uid);
				
				user = WBSHManage.getUserWithJSON(new JSONObject(s));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	@Override
	public void searchSuccessful() {
		initDate();
	}

	@Override
	public void resetList() {
		
	}
	
	public void showSimpleDialog(String message) {
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reached only by the Sina follow and unfollow requests started with this activity as
	 * listener. It toggles isGuanzhu, because one handler serves both directions.
	 */
	@Override
	public void onComplete(String response) {
		showSimpleDialog("操作成功");
		isGuanzhu = !isGuanzhu;
		resetguanzhu();
	}

	@Override
	public void onIOException(IOException e) {
		// Failures leave isGuanzhu untouched, so the buttons keep their state before the request.
		showSimpleDialog("操作失败");
		
	}

	@Override
	public void onError(WeiboException e) {
		showSimpleDialog("操作失败");
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled. Only back on the main screen does more, asking before
		// closing the whole program instead of closing this screen.
		if (keyCode != KeyEvent.KEYCODE_BACK || !inIndex)
		super.onKeyDown(keyCode, event);
        switch(keyCode) {

            case KeyEvent.KEYCODE_BACK:
            	// The position is restored on every back press, in both the standalone and the
            	// index cases.
            	Index2Activity.position = titlePosition;
            	if(inIndex){
    				Log.d("all","in main control?"+InMainControl);
    				// Yes ends the whole program through ActivityStackControlUtil; No only closes
    				// the dialog.
    				new AlertDialog.Builder(this).setIcon(
    						R.drawable.alert_dialog_icon)   
    						.setTitle("友情提示").setMessage("确定退出微博吗？")   
    						.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
    						{   

    							@Override
    							public void onClick(DialogInterface dialog, int whichButton) {   
    								ActivityStackControlUtil.finishProgram();
    								
    							}   
    						})   
    						.setNegativeButton("No", new DialogInterface.OnClickListener() 
    						{   
    							@Override
    							public void onClick(DialogInterface dialog,   int whichButton) {   
    							}   
    						}).create().show();   
    			}
            	break;

        }
		return true;
    }

}
