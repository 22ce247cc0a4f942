/*
 * Home screen that shows the status list of whichever microblog service is currently selected,
 * keeping one cached list per service so switching back can skip the network. search() hands this
 * activity to SearchBGAsync as its callback; newSearch() fetches one page into newList using the
 * paging fields, and searchSuccessful() merges that page into the current service's cache, redraws
 * the BlogListView and recomputes the paging bounds. searchMethod picks how a page is merged: 0
 * and -1 replace the list, 1 appends to it. onResume rebuilds the service picker, switches lists
 * when the selected type changed while paused, and finishes a pending 163 or Sohu token exchange
 * on a worker thread.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.weibo.api.Info_API;
import com.tencent.weibo.api.Statuses_API;
import com.uu.microblog.Data.ActivityStackControlUtil;
import com.uu.microblog.Data.BroadcastAction;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.JoinBtn;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.implement.WBJoinsItemClick;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.SohuOAuth;
import com.uu.souhu.data.TimeLine;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.Paging;
import t4j.data.User;
import t4j.http.AccessToken;

/**
 * 首页
 */
public class IndexActivity extends ManageActivity implements
		ListViewOver, WBJoinsItemClick, SearchBGAsyncInterface, View.OnClickListener {
	
	/**
	 * Service picker; rebuilt on every resume and set to null in onPause, so onClick relies on the
	 * activity being resumed.
	 */
	WeiBoJoineds wbj;
	LinearLayout llWeiboList;
	BlogListView mBlogListView;
	TextView tvTitle;
	/**
	 * onResume compares weibotypeLast with the current type to decide whether to switch lists;
	 * searchMethod is 0 for the first page, -1 for pull refresh and 1 for load more.
	 */
	int weibotypeLast,searchMethod;//标记上次执行的是什么类型的请求
	/**
	 * statusList always points at one of the five caches after itemClick or searchSuccessful, so
	 * appending to it also grows that cache; newList holds only the last fetched page.
	 */
	List<SinaStatuses> statusList,newList,
	slsn,slqq,slwy,slsh,sluu;//各类型微博的列表
	String minId,maxId;//用于分页，当前列表首尾微博的id
	String minTime,maxTime;//用于分页，当前列表首尾微博的时间
	/**
	 * Only the QQ request reads these: pageflag stays "0" for a first page, becomes "2" for pull
	 * refresh and "1" for load more.
	 */
	String pagetime,pageflag,lastid,numPerPage;//用于腾讯的分页，前者是时间戳，后者是id
	int downIndex;//上拉加载后listview定位的索引位
	/**
	 * Passed to setListAndStart; it becomes false once a first or more page returns fewer than two
	 * statuses.
	 */
	boolean hasNext;
	
	ImageButton btnShowList,btnFabu,btnRefesh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		System.out.println(this.getClass().getName()+" is create");
		// The caches must exist before initXML and search, because itemClick and searchSuccessful
		// read them.
		sluu=new ArrayList<SinaStatuses>();
		slqq=new ArrayList<SinaStatuses>();
		slsh=new ArrayList<SinaStatuses>();
		slsn=new ArrayList<SinaStatuses>();
		slwy=new ArrayList<SinaStatuses>();
		
		//init data 
		initXML();
		initdata();

		// initdata has just set searchMethod to 0, so this first request replaces the list with
		// the newest page.
		search();//始终可以做请求
	}
	
	/**
	 * 设置关注选择项
	 */
	void setJoinsChoosed(){
		// The joined list is created on first use.
		if(mApp.getWeiboJoins(this)==null)
			mApp.initwbJoins(this);
		int weibojoinsize=mApp.getWeiboJoins(this).size();
		for(int i=0;i<weibojoinsize;i++){
			JoinBtn jb=mApp.getWeiboJoins(this).get(i);
			// Only the button whose type matches the current service is marked checked.
			jb.ischeck=jb.getType()==mApp.getCURRECT_WBTYPE();
		}
		// Recording the type here stops the next onResume from calling itemClick again for the
		// same service.
		weibotypeLast=mApp.getCURRECT_WBTYPE();
	}
	
	/**
	 * 清除新消息通知或至少重新为消息未读数进行初始化
	 */
	void resetTip(){
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:
			try {
				
				// Failures only print a stack trace; the home list loads either way.
				WBSinaManager.clearTip(this,"status");

			} catch (WeiboException e) {
				e.printStackTrace();
			}
			break;

		case Globle.WEIBO_TYPE_QQ:
			try {
				Info_API info_API = new Info_API();
				// QQ needs the OAuth from WBQQManager; any exception is caught and printed.
				info_API.update(WBQQManager.getOAuth(), WBQQManager.FORMAT, "1","5");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 初始化请求参数
	 */
	void initdata(){
		// resetTip makes network calls, so it runs off the UI thread and is not awaited.
		new Thread(){
			@Override
			public void run() {
				resetTip();
			}
		}.start();
		
		// "0" means no paging bound; every reset starts over at the newest page.
		minId="0";
		maxId="0";
		numPerPage="10";
		downIndex=0;
		searchMethod=0;//0表示首页刷新 -1表示下拉刷新 1表示上拉加载
		hasNext=true;

		pageflag="0";
		pagetime="0";
		lastid="0";

		minTime="0";
		maxTime="0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 判断是否需要重新从第一页获取服务端微博列表
		 * 1、上一次的微博参数和本次微博不一样，
		 */
		if (weibotypeLast!=mApp.getCURRECT_WBTYPE()) {
			// The user picked another service on another screen, so show its cache or fetch its
			// first page.
			itemClick(mApp.getCURRECT_WBTYPE());
		}
		setJoinsChoosed();//更新关注群列表状态
		
		// A new picker is built each time because onPause drops the old one.
		wbj = new WeiBoJoineds(this,llWeiboList, this,this);
		llWeiboList.removeAllViews();//清除旧的列表视图
		llWeiboList.addView(wbj.view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		wbj.setShowWithGloab();//根据已保存参数显示缺省界面
		
		// Flags 5 and 6 are reset to 0 after handling, so a later resume does not repeat the token
		// exchange. The exchange is network work, so it runs on its own thread.
		if(mApp.getIndexFlag()==Globle.WEIBO_TYPE_163){
			new Thread(){
				@Override
				public void run() {
					get163();
				}
			}.start();
			// The flag is cleared as soon as the thread starts, not when the exchange ends.
			mApp.setIndexFlag(0);
		}else if(mApp.getIndexFlag()==Globle.WEIBO_TYPE_SOHU){
			new Thread(){
				@Override
				public void run() {
					getsohu();
				}
			}.start();
			mApp.setIndexFlag(0);
		}
	  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		weibotypeLast=mApp.getCURRECT_WBTYPE();
		wbj=null;//防止占位造成的影响
	}
	
	/**
	 * 初始化界面
	 */
	void initXML(){
		btnShowList=(ImageButton)findViewById(R.id.index_btn_showWeiBo);
		btnFabu=(ImageButton)findViewById(R.id.index_btn_fabiao);
		btnRefesh=(ImageButton)findViewById(R.id.index_btn_refrash);
		llWeiboList = (LinearLayout) findViewById(R.id.index_llt_weibolist);
		mBlogListView = (BlogListView) findViewById(R.id.index_listview_titlelist);
		tvTitle=(TextView)findViewById(R.id.title_tv_titel);
		tvTitle.setText(NewWBActivity.getWbName(mApp.getCURRECT_WBTYPE()));
		mBlogListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 maps to statusList index 0; any position past the last status, such
				// as 11 with ten statuses, loads the next page instead.
				if(position-1<statusList.size()){
					//查看微博详情
					System.out.println("press item "+position);
					Intent intent=new Intent(IndexActivity.this, WBDetailActivity.class);
					// The status is handed over through a static field set before the activity
					// starts.
					WBDetailActivity.mSinaStatuses=statusList.get(position-1);
					startActivity(intent);
				}else{
					//点击列表末尾时加载更多
					Globle.soundplay(IndexActivity.this);
					searchMethod=1;
					// The shown list may be another type's cache: more continues from its last status.
					if(statusList.size()>0){
						// downIndex keeps the old size so searchSuccessful can scroll to the first
						// appended status.
						downIndex=statusList.size();
						maxId=statusList.get(statusList.size()-1).idstr;
						maxTime=statusList.get(statusList.size()-1).statuTime;
					}
					search();
				}
			}
			
		});
		
		btnShowList.setOnClickListener(this);
		btnFabu.setOnClickListener(this);
		btnRefesh.setOnClickListener(this);
	}

	@Override
	public void downloadDone(ListView listview) {
		System.out.println("应用委托成功");
	}

	@Override
	public void resetList() {
		
	}

	@Override
	public void requestUpdateListView(ListView listView) {
		//来自listview的刷新或加载
		
		initdata();//重置参数
		search();//进行刷新
	}

	/**
	 * 设置标题微博类型名称
	 */
	void setTitleName(){
		tvTitle.setText(NewWBActivity.getWbName(mApp.getCURRECT_WBTYPE()));
	}
	
	@Override
	public void itemClick(int wbtype) {
		// The title follows the current type from mApp, not the wbtype argument.
		setTitleName();//每当弹出选择关注项列表时列表标题也要对应发生改变
		switch (wbtype) {
		case Globle.WEIBO_TYPE_UU:
			// A non-empty cache is shown as is with no request; an empty one falls through to a
			// fresh first-page fetch.
			if(sluu.size()>0){
				statusList=sluu;
				mBlogListView.setListAndStart(sluu, this,this,true);
				return;
			}
			break;
		case Globle.WEIBO_TYPE_SINA:
			if(slsn.size()>0){
				statusList=slsn;
				mBlogListView.setListAndStart(slsn,this,this,true);
				return;
			}
			break;
		case Globle.WEIBO_TYPE_SOHU:
			if(slsh.size()>0){
				statusList=slsh;
				mBlogListView.setListAndStart(slsh,this,this,true);
				return;
			}
			break;
		case Globle.WEIBO_TYPE_163:
			if(slwy.size()>0){
				statusList=slwy;
				mBlogListView.setListAndStart(slwy, this,this,true);
				return;
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			if(slqq.size()>0){
				statusList=slqq;
				mBlogListView.setListAndStart(slqq, this,this,true);
				return;
			}
			break;
		}
		// An empty list is shown while the request runs.
		statusList=new ArrayList<SinaStatuses>();
		mBlogListView.setListAndStart(statusList, this,this,true);
		initdata();//重置参数
		search();//进行刷新
	}
	
	/**
	 * 在后台执行搜索
	 */
	public void search() {
		//必须开启子线程执行搜索过程
		SearchBGAsync search = new SearchBGAsync(this, this, true);
		search.execute();
	}
	
	void showSHMessage(String msg){
		Log.d("sh", msg);
	}
	
	/**
	 * 新一轮搜索,
	 * 不同的类型搜索更新参数会有一些不同
	 */
	@Override
	public boolean newSearch(){
		
		// newList is reset first so a failed request never leaves the previous page in place; the
		// method returns true only when its service's branch completes without an exception.
		int type=mApp.getCURRECT_WBTYPE();
		newList = new ArrayList<SinaStatuses>();
		switch (type) {
		case Globle.WEIBO_TYPE_UU:
			String maxidtmp=null;
			String minidtmp=null;
			// UU sends only an upper bound, and only for load more; with both ids null it asks for
			// the newest page.
			if(searchMethod==1){
				maxidtmp=maxId;	
			}
			try {
				String result=UUManager.getHomeLine(this, numPerPage,minidtmp,maxidtmp);
				Globle.showMessage("uu", "result is "+result);
				newList=UUManager.getStatusesWith(result);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showMessage("uu", Globle.FAILTOGETRESULT);
			} 
			break;
		case Globle.WEIBO_TYPE_SINA:
			try {
				// Sina pull refresh passes minId as the lower bound; first page and load more pass
				// maxId, which is "0" after initdata.
				if (searchMethod==-1) {
					newList=WBSinaManager.getHomeTimelines(this, Weibo.getInstance(), numPerPage,minId,"0");
				}else{
					newList=WBSinaManager.getHomeTimelines(this, Weibo.getInstance(), numPerPage,"0",maxId);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showMessage("sina", Globle.FAILTOGETRESULT);
			}
			break;

		case Globle.WEIBO_TYPE_SOHU:
			try {
				WeiboParameters parm=new WeiboParameters();
				
				if (searchMethod==1) {//上拉加载时
					parm.add("max_id", maxId);
				}
				parm.add("count", numPerPage);
				String s=TimeLine.getHomeTimeLine(parm);
				Globle.showMessage("sh", "result is "+s);
				JSONArray arr=new JSONArray();
				// The Sohu reply is parsed either as a bare array or as an object holding a
				// "statuses" array.
				if (s.startsWith("[")) {
					arr=new JSONArray(s);
				}else{
					JSONObject obj=new JSONObject(s);
					arr=obj.getJSONArray("statuses");
				}
				newList=WBSHManage.getHomeTimeLine(arr);
				return true;
			} catch (JSONException e) {
				Globle.showMessage("sh", "josn erroy");
			} catch (Exception e) {
				Globle.showMessage("sh", Globle.FAILTOGETRESULT);
			}
			break;

		case Globle.WEIBO_TYPE_163:
			Paging p = new Paging();
			// numPerPage is "10", so a 163 page asks for ten statuses.
			p.setCount(Integer.valueOf(numPerPage));
			if (searchMethod==1) {//上拉加载时
				// For 163 load more, the last status time is passed as the since id.
				p.setSinceId(maxTime);
			}
			try {
				newList=TBlog.getStatusesWithSta163(
						WeiBoJoineds.tblog.getHomeTimeline(p));
				Globle.showMessage("163", "requese successful");
				return true;
			} catch (TBlogException e) {
				e.printStackTrace();
				Globle.showMessage("163", Globle.FAILTOGETRESULT);
			}
			break;

		case Globle.WEIBO_TYPE_QQ:
			try {
				
				// On a first page the values from initdata ("0") are sent unchanged.
				if (searchMethod==-1) {//下拉刷新时
					pageflag="2";
					pagetime=minTime;
					lastid=minId;
				}else if(searchMethod==1){//上拉加载时
					pageflag="1";
					pagetime=maxTime;
					lastid=maxId;
				}
				
				Statuses_API statuses_API = new Statuses_API();
				
				String result = statuses_API.home_timeline(WBQQManager.getOAuth(),
						WBQQManager.FORMAT, pageflag, pagetime, numPerPage);
				Globle.showMessage("qq", "result is "+result);
				newList=WBQQManager.getListStatus(result);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showMessage("qq", Globle.FAILTOGETRESULT);
			}
		}
		return false;
	
	}
	
	/**
	 * 当某一轮搜索结束后
	 */
	@Override
	public void searchSuccessful(){
		// Pull refresh leaves hasNext as it was; for example a more page of one status sets it to
		// false.
		if (searchMethod==1 || searchMethod==0) {
			//重新设置hasnext
			if (newList.size()<2) {
				hasNext=false;
			}else{
				hasNext=true;
			}
		}
		// The cache of the current service is taken, so the merge below acts on it.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			statusList=sluu;
			break;
		case Globle.WEIBO_TYPE_SINA:
			statusList=slsn;
			break;
		case Globle.WEIBO_TYPE_SOHU:
			statusList=slsh;
			break;
		case Globle.WEIBO_TYPE_163:
			statusList=slwy;
			break;
		case Globle.WEIBO_TYPE_QQ:
			statusList=slqq;
			break;
		}
		
		if(searchMethod==-1){
			//下拉需要重置list
			statusList=newList;
		}else if(searchMethod==1){
			//上拉加载
			int startAdd=0;
			if(searchMethod==1){
				// Items of newList before the index from Globle.getMoreIndex are not appended; if
				// it returns 1, the first fetched status is skipped.
				startAdd=Globle.getMoreIndex(maxId,mApp.getCURRECT_WBTYPE());
			}
			
			for(int i=startAdd;i<newList.size();i++){
				statusList.add(newList.get(i));
			}
		}else if(searchMethod==0){
			statusList=newList;
		}
		
		mBlogListView.setListAndStart(statusList,this,this,hasNext);
		// After a replace statusList is a new list, so it is written back to keep the cache in
		// step.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			sluu=statusList;
			break;
		case Globle.WEIBO_TYPE_SINA:
			slsn=statusList;
			break;
		case Globle.WEIBO_TYPE_SOHU:
			slsh=statusList;
			break;
		case Globle.WEIBO_TYPE_163:
			slwy=statusList;
			break;
		case Globle.WEIBO_TYPE_QQ:
			slqq=statusList;
			break;
		}
		if(searchMethod==1){
			// With ten old statuses and ten new ones, downIndex is 10, so the list scrolls to the
			// first new status.
			mBlogListView.setSelection(downIndex);
		}
		downIndex=statusList.size();
		
		// The bounds come from the first and last items; an empty list resets all paging fields to
		// "0".
		if(statusList.size()>0){
			minId=statusList.get(0).idstr;
			minTime=statusList.get(0).statuTime;
			
			int size=statusList.size();
			maxId=statusList.get(size-1).idstr;
			maxTime=statusList.get(size-1).statuTime;
		}else{
			initdata();
		}
	}
	
	/**
	 * Reads the verifier as one line from standard input; a null line requests the access token
	 * without a verifier, then the consumer's token is saved with an empty user name. Any
	 * exception is printed and nothing is saved.
	 */
	void getsohu(){
		Log.d("sh", "刚从搜狐网页回来");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try {
			String verificationCode = reader.readLine();
			if (verificationCode == null) {
				WeiBoJoineds.provider.retrieveAccessToken(
						SohuOAuth.consumer, null);
			}else{
				WeiBoJoineds.provider.retrieveAccessToken(
						SohuOAuth.consumer,
						verificationCode.trim());
			}
			AccessToken accessTocken = new AccessToken(
					SohuOAuth.consumer.getToken(),
					SohuOAuth.consumer.getTokenSecret());
			WeiBoJoineds.save163BD(this, accessTocken, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Exchanges the stored request token for an access token, applies it, then asks for the user's
	 * name; the token is saved even when the name lookup fails, with an empty name. Returns true
	 * only when a token was obtained.
	 */
	boolean get163(){
		Log.d("163", "刚从网易网页回来");
        AccessToken accessTocken = null;
		try {
			accessTocken = WeiBoJoineds.tblog.getOAuthAccessToken(WeiBoJoineds.requestToken);
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		if (accessTocken != null) {
			WeiBoJoineds.tblog.setToken(accessTocken.getToken(), accessTocken.getTokenSecret());

			User user = null;
			try {
				user = WeiBoJoineds.tblog.verifyCredentials();
			} catch (TBlogException e) {
				e.printStackTrace();
			}
			String str = "";
			if (user != null) {
				str = user.getName();
			}
			WeiBoJoineds.save163BD(this, accessTocken, str);
			return true;
		}else{
			Log.d("163", "accesstoken is null");
		}
		return false;
	}

	@Override
	public boolean getstatu() {
		// Always reports false.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v==btnShowList) {
			// Each check is separate; a view matches at most one button.
			wbj.changeShow();
		}
		if (v==btnFabu) {
			//调用发表微博
			Intent intent=new Intent(BroadcastAction.gotoFabu);
			sendBroadcast(intent);
		}
		
		if(v==btnRefesh){
			// A manual refresh resets paging and reloads the first page.
			initdata();
			Globle.soundplay(this);//播放声音
			search();
		}
	}
	
	//确认退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back is always consumed: Yes ends the program through ActivityStackControlUtil and No
	    // only closes the dialog, so the default back action never runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {  
	        new AlertDialog.Builder(this)  
	        .setIcon(R.drawable.alert_dialog_icon)  
	         .setTitle("友情提示").setMessage("确定退出微博吗？")  
	         .setPositiveButton("Yes",   
	           new DialogInterface.OnClickListener() {  
	           public void onClick(DialogInterface dialog, int whichButton) {  
	        	   ActivityStackControlUtil.finishProgram();
	           }  
	       })  
	       .setNegativeButton("No",   
	         new DialogInterface.OnClickListener() {  
	          public void onClick(DialogInterface dialog, int whichButton) {  
	          }  
	         })  
	       .create().show();  
	      
	         return true;  
	   }else{  
	         return super.onKeyDown(keyCode, event);  
	   }  
	 
	}  

}
