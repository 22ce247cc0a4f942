/*
 * Shows the home timelines of the user's bound microblog accounts (UU, Sina, QQ, Sohu, 163), one
 * BlogListView page per bound account type inside a ViewPager, with an account bar above it.
 * Tapping the bar, swiping a page, refresh, pull-down or the list's trailing row sets searchMethod
 * and calls search, which hands this activity to SearchBGAsync as its SearchBGAsyncInterface.
 * newSearch fills newList from the current type's API, and searchSuccessful merges it into that
 * type's cache and the shown list. The min/max id and time fields, the QQ page fields and
 * downIndex carry paging state between fetches, and initdata resets them. A PAGEADAPTERUPDATE
 * broadcast adds or removes a page when an account is bound or unbound.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.uu.microblog.Data.Connection;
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
import com.uu.microblog.utils.MyArrayList;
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

public class Index2Activity extends ManageActivity implements ListViewOver,WBJoinsItemClick, SearchBGAsyncInterface,View.OnClickListener{

	
	private ViewPager mVpScroll;//主界面滚动view
	private GuidePageAdapter pageAdapter;
	/**
	 * Pages keyed by account type: built with add(type, view), read with getObj(type) and
	 * getIndex(type), and mapped back with getType(pageIndex).
	 */
	private MyArrayList<BlogListView> listViews=new MyArrayList<BlogListView>();
	
	
	
	LinearLayout llWeiboList;
	WeiBoJoineds wbj;
	ImageButton btnShowList,btnFabu,btnRefesh;
	
	String numPerPage;//每次获取的微博数量
	String maxId,minId;//头尾微博id
	boolean hasNext;//判断是否还有更多微博
	int downIndex;//已经显示的微博数量，跳到该数量的下一位
	
	/**
	 * statusList is the list shown on the current page and the one row taps index into; after
	 * searchSuccessful it is the same object as the current type's cache. newList holds only the
	 * latest fetch result.
	 */
	List<SinaStatuses> statusList,newList;
	/**
	 * Per-type caches that let itemClick switch pages without refetching; unbinding replaces the
	 * cache with a new empty list.
	 */
	List<SinaStatuses> sluu,slqq,slsh,slsn,slwy;//UU,qq,搜狐，新浪，网易的列表
	
	int searchMethod;//搜索方法 -1刷新 0初始化 标识从头开始搜索做数据初始化 1 加载更多
	
	
	int currectSelectIndex;//星网标题栏被选中的位置，设置ListView点击位置的标识
	
	int weibotypeLast;//上次点击的微博类别	
	
	
	/**
	 * QQ paging: refresh sends pageflag "2" with the newest status time, load-more sends "1" with
	 * the oldest; an initial load keeps the "0" values set by initdata.
	 */
	String pageflag,pagetime;//翻页标志
	
	String lastid;//起始页微博ID(翻页用)
	String minTime,maxTime;//头尾微博时间
	
	TextView tvTitle;
	/**
	 * Action of the broadcast handled by mReceiveBroadcast, carrying an int extra "Type" and a
	 * boolean extra "Del".
	 */
	public static final String PAGEADAPTERUPDATE="PageAdapterUpdate";
	
	/**
	 * Static, so it outlives this instance; set in onActivityResult and cleared by initdata and
	 * onDestroy.
	 */
	public static int position=0;//保存进入详情界面的position
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index2);
		
		sluu=new ArrayList<SinaStatuses>();
		slqq=new ArrayList<SinaStatuses>();
		slsh=new ArrayList<SinaStatuses>();
		slsn=new ArrayList<SinaStatuses>();
		slwy=new ArrayList<SinaStatuses>();
		initXML();
		initdata();
		search();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiveBroadcast, new IntentFilter(PAGEADAPTERUPDATE));
	}
	
	
	
	/**
	 * 更新星网标题栏被选中的位置
	 */
	void setJoinsChoosed(){
		
		
		// The bound-account list is created on first use, so the loop below never sees null.
		if(mApp.getWeiboJoins(this)==null){
			mApp.initwbJoins(this);
		}
		
		// Marks only the button whose type equals the current type and records its index. Example:
		// bound types [UU, SINA, QQ] with SINA current give currectSelectIndex 1. initListViews
		// builds pages from the same list, so this index is also the pager index.
		int weibojoinsize=mApp.getWeiboJoins(this).size();
			for (int i = 0; i <weibojoinsize; i++) {
				JoinBtn jb=mApp.getWeiboJoins(this).get(i);
				jb.ischeck = jb.getType() == mApp.getCURRECT_WBTYPE();
				if(jb.getType() == mApp.getCURRECT_WBTYPE()){
					currectSelectIndex=i;
				}
			}
			
			
		if(wbj!=null){
			wbj.update();
		}
		// Recording the type here means onResume must compare before calling this method.
		weibotypeLast=mApp.getCURRECT_WBTYPE();
	}
	
	
	/**
	 * Clears the unread-status reminder for the current account. Only Sina and QQ are handled;
	 * other types do nothing, and failures are printed and swallowed.
	 */
	void resetTip(){
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:
			try {
				WBSinaManager.clearTip(this,"status");
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			try{
				new Info_API().update(WBQQManager.getOAuth(), WBQQManager.FORMAT, "1", "5");
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;

		}
	}
	
	
	
	/**
	 * 初始化数据
	 */
	void initdata(){
		//初始化未读消息提醒
		new Thread(){
			// Network call, so it runs on a fresh thread; each initdata call starts another one.
			public void run() {
				resetTip();
				
			}
		}.start();
		
		// "0" means no bound position yet. Called on first load, refresh, pull-down, an empty
		// cache in itemClick and an empty fetch result, so each of these restarts paging from the
		// newest page with searchMethod 0.
		minId="0";
		maxId="0";
		numPerPage="10";
		downIndex=0;
		searchMethod=0;
		hasNext=true;
		pageflag="0";
		pagetime="0";
		lastid="0";
		minTime="0";
		maxTime="0";
		position=0;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "onResume......................................");
		
		// Compared before setJoinsChoosed, which sets weibotypeLast to the current type.
		boolean typeSame=weibotypeLast==mApp.getCURRECT_WBTYPE();
		setJoinsChoosed();//设置标题栏
		
		

		// Rebuilt on every resume because onPause drops wbj.
		wbj=new WeiBoJoineds(this,llWeiboList, this, this);
		llWeiboList.removeAllViews();	
		llWeiboList.addView(wbj.view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1));
		wbj.setShowWithGloab();//设置标题栏显示状态
		
	
		// Pages are rebuilt from the current bound-account list so accounts bound elsewhere get a
		// page; the status caches are kept and refilled by itemClick.
		initListViews();
		pageAdapter=new GuidePageAdapter(listViews);
		mVpScroll.setAdapter(pageAdapter);
		mVpScroll.setOnPageChangeListener(new GuidePageChangeListener());
		mVpScroll.setCurrentItem(currectSelectIndex);
		// Shows the cached list for the current type, or starts a fresh fetch when the cache is
		// empty.
		itemClick(mApp.getCURRECT_WBTYPE());//触发标题栏选中事件
		
		//微博类别未变时恢复列表选中位置
		if (typeSame) {
			itemClick(mApp.getCURRECT_WBTYPE());
			// Adds one for the list's leading row, matching the position-1 used when a row is
			// tapped.
			listViews.getObj(mApp.getCURRECT_WBTYPE()).setSelection(position+1);//设置选中（之前的被选中的position）
		}
		
		
		//根据授权返回的页面保存绑定信息（网络请求，在子线程中进行）
		if(mApp.getIndexFlag()==Globle.WEIBO_TYPE_163){
			new Thread(){
				@Override
				public void run() {
					get163();
				}
			}.start();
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
		// Saved so the next onResume can tell whether the account type changed while away.
		weibotypeLast =mApp.getCURRECT_WBTYPE();
		// Dropped so onResume and onPageSelected build a fresh bar.
		wbj=null;
	}
	
	
	
	void initXML(){
		
		btnShowList=(ImageButton) findViewById(R.id.index_btn_showWeiBo);
		btnFabu=(ImageButton) findViewById(R.id.index_btn_fabiao);
		btnRefesh=(ImageButton) findViewById(R.id.index_btn_refrash);
		llWeiboList=(LinearLayout) findViewById(R.id.index_llt_weibolist);
		mVpScroll=(ViewPager) findViewById(R.id.vpScroll);
		
		// Pages and adapter are set up here too, so the pager already has its pages when
		// onCreate's first search completes.
		initListViews();

		pageAdapter=new GuidePageAdapter(listViews);
		mVpScroll.setAdapter(pageAdapter);
		mVpScroll.setOnPageChangeListener(new GuidePageChangeListener());
		
		tvTitle=(TextView) findViewById(R.id.title_tv_titel);
		tvTitle.setText(NewWBActivity.getWbName(mApp.getCURRECT_WBTYPE()));
		btnShowList.setOnClickListener(this);
		btnFabu.setOnClickListener(this);
		btnRefesh.setOnClickListener(this);
	}
	
	void initListViews(){
		System.out.println("initListViews");
		List<JoinBtn> btns=mApp.getWeiboJoins(this);
		MyArrayList<BlogListView> newlistViews=new MyArrayList<BlogListView>();
		// One inflated list per bound account, so the page count equals the bound-account count.
		for (int i = 0; i <btns.size(); i++) {
			JoinBtn btn=btns.get(i);
			BlogListView blogListView=(BlogListView)getLayoutInflater().inflate(R.layout.wblistview, null);
			blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is a leading row, so row position-1 is the statusList index. A tap
					// past the last status (the trailing row) loads more instead. Example: with 10
					// statuses, position 11 gives 10, which is not below 10, so searchMethod
					// becomes 1.
					if (position-1<statusList.size()) {
						System.out.println("press item "+position);
						Intent intent=new Intent(Index2Activity.this, WBDetailActivity.class);		
						WBDetailActivity.mSinaStatuses=statusList.get(position-1);//因为列表中有一个标签
						WBDetailActivity.titlePosition=position-1;
						Index2Activity.this.startActivityForResult(intent, 100);
					}else{
						Globle.soundplay(Index2Activity.this);
						searchMethod=1;
						search();//搜索更多
					}
				}
				
			});
			// Keyed by account type, not by loop index.
			newlistViews.add(Integer.valueOf(btn.getType()),blogListView);
		}
		listViews=newlistViews;
	}
	/**
	 * 图片异步加载完成接口的实现
	 */
	@Override
	public void downloadDone(ListView listView) {
			System.out.println("应用委托成功");
	}
	
	
	/**
	 * 下拉刷新数据
	 */
	@Override
	public void requestUpdateListView(ListView listView) {
		// Pull-down restarts from the newest page with searchMethod 0, replacing the list rather
		// than appending.
		initdata();
		search();
	}



	
	/**
	 * 设置标题栏（防止联网失败时标题不显示）
	 */
	void setTitleName(){
		// Sets the title before any network work, so it shows even when the fetch fails.
		tvTitle.setText(NewWBActivity.getWbName(mApp.getCURRECT_WBTYPE()));
		setJoinsChoosed();
	}
	
	
	/**
	 * 星网标题栏被点击（如果缓存列表中有数据，则切换并填充数据，否则刷新数据(因为图片大）
	 */
	@Override
	public void itemClick(int wbtype) {
		setTitleName();
		
		// Each case shows a non-empty cache, moves the pager to its page and returns. An empty
		// cache, or a type not listed, falls through to an empty list and a fresh fetch.
		switch (wbtype) {
		case Globle.WEIBO_TYPE_UU:
			if (sluu.size()>0) {
				statusList=sluu;
				listViews.getObj(wbtype).setListAndStart(sluu,Index2Activity.this,Index2Activity.this,true);
				mVpScroll.setCurrentItem(listViews.getIndex(wbtype));
				return;
			}
			
			
			break;

		case Globle.WEIBO_TYPE_SINA:
			if (slsn.size()>0) {
				statusList=slsn;
				listViews.getObj(wbtype).setListAndStart(slsn,Index2Activity.this,Index2Activity.this,true);
				mVpScroll.setCurrentItem(listViews.getIndex(wbtype));
				return;
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			if(slqq.size()>0){
				statusList=slqq;
				listViews.getObj(wbtype).setListAndStart(slqq,Index2Activity.this,Index2Activity.this,true);
				mVpScroll.setCurrentItem(listViews.getIndex(wbtype));
				return;
			}
			
			break;
		case Globle.WEIBO_TYPE_SOHU:
			if (slsh.size()>0) {
				statusList=slsh;
				listViews.getObj(wbtype).setListAndStart(slsh,Index2Activity.this,Index2Activity.this,true);
				mVpScroll.setCurrentItem(listViews.getIndex(wbtype));
				return;
			}
			break;
		case Globle.WEIBO_TYPE_163:
			if(slwy.size()>0){
				statusList=slwy;
				listViews.getObj(wbtype).setListAndStart(slwy,Index2Activity.this,Index2Activity.this,true);
				mVpScroll.setCurrentItem(listViews.getIndex(wbtype));
				return;
			}
			
			break;
		}
		
		// A new empty list, so the shared cache for this type is not touched until
		// searchSuccessful assigns it.
		statusList=new ArrayList<SinaStatuses>();
		listViews.getObj(wbtype).setListAndStart(statusList,Index2Activity.this,Index2Activity.this,true);
		mVpScroll.setCurrentItem(listViews.getIndex(wbtype));
		initdata();
		search();
	}
	
	
	/**
	 * 搜索当前类别的微博
	 * 
	 */
	
	public void search(){
		// The shown list may be another type's cache: more continues from its last status.
		if(searchMethod==1&&statusList.size()>0){
			// Example: with 10 shown statuses, downIndex becomes 10 and maxId/maxTime come from
			// the tenth, the oldest status, where the next page continues.
			downIndex=statusList.size();
			maxId=statusList.get(statusList.size()-1).idstr;
			maxTime=statusList.get(statusList.size()-1).statuTime;
		}
		SearchBGAsync search=new SearchBGAsync(this, this, true);
		search.execute();
	}
	
	void  showSHMessage(String msg){
		Log.d("sh", msg);
	}
	
	/**
	 * 查询服务器数据
	 */
	@Override
	public boolean newSearch() {
		// The type is read at fetch time, so a page switch before the fetch changes which API is
		// called.
		int type=mApp.getCURRECT_WBTYPE();
		// Reset first, so a failed fetch leaves an empty list. The method returns true once a
		// result is parsed and false on no network or any caught failure.
		newList=new ArrayList<SinaStatuses>();
		switch (type) {
		case Globle.WEIBO_TYPE_UU:
			String tmpMin=null;
			String tmpMax=null;
			
			// UU sends maxId only for load-more; refresh and the initial load both ask for the
			// newest page.
			if (searchMethod ==-1) {
				tmpMin=null;
				tmpMax=null;
			}else if (searchMethod ==1) {
				tmpMin=null;
				tmpMax=maxId;
            }else{
				tmpMax=null;
				tmpMin=null;
			}
			try {
				String s=UUManager.getHomeLine(this, numPerPage, tmpMin, tmpMax);
				Globle.showMessage("uu", "result is "+s);
				if (Connection.NONET.equals(s)||s==Connection.NONET) {
					return false;
				}
				newList=UUManager.getStatusesWith(s);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showMessage("uu",Globle.FAILTOGETRESULT);
				
			}
			break;
		case Globle.WEIBO_TYPE_SINA:
			try {
				// Refresh passes minId in the first id slot; initial load and load-more pass maxId
				// in the second, which initdata has set to "0" for an initial load.
				if (searchMethod ==-1) {
					newList=WBSinaManager.getHomeTimelines(this,Weibo.getInstance(), numPerPage,minId, "0");
				}else{
					newList=WBSinaManager.getHomeTimelines(this,Weibo.getInstance(), numPerPage,"0", maxId);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showMessage("sina",Globle.FAILTOGETRESULT);
			}
			break;
			
		case Globle.WEIBO_TYPE_SOHU:
			try {
				WeiboParameters parm=new WeiboParameters();
				// Sohu gets max_id only for load-more; the other modes request the newest page.
				if (searchMethod==1) {
					parm.add("max_id", maxId);
				}
				
				parm.add("count", numPerPage);
				String s=TimeLine.getHomeTimeLine(parm);
				Globle.showMessage("sh", "result is "+s);
				JSONArray arr=new JSONArray();
				// The response is either a bare array or an object holding the array under
				// "statuses".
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
			}catch (Exception e) {
				Globle.showMessage("sh", Globle.FAILTOGETRESULT);
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			try {
				// searchMethod 0 keeps the pageflag and pagetime values set by initdata.
				if (searchMethod==-1) {
					pageflag="2";
					pagetime=minTime;
					lastid=minId;
				}else if (searchMethod==1) {
					pageflag="1";
					pagetime=maxTime;
					lastid=maxId;
				}
				String response=new Statuses_API().home_timeline(WBQQManager.getOAuth(), WBQQManager.FORMAT, pageflag, pagetime, numPerPage);
				Globle.showMessage("qq", "result is "+response);	
				

				newList=WBQQManager.getListStatus(response);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Globle.showMessage("qq", Globle.FAILTOGETRESULT);
			}
			break;
		case Globle.WEIBO_TYPE_163:
			Paging paging=new Paging();
			// The count is parsed from numPerPage, so that field must stay numeric.
			paging.setCount(Integer.valueOf(numPerPage));
			if (searchMethod==1) {	
				paging.setSinceId(maxTime);
			}
			try {
				// Uses the client held statically by WeiBoJoineds, so the 163 account must be
				// authorized there first.
				newList=TBlog.getStatusesWithSta163(WeiBoJoineds.tblog.getHomeTimeline(paging));
				Globle.showMessage("163", "requese successful");
				return true;
			} catch (TBlogException e) {
				e.printStackTrace();
				Globle.showMessage("163",Globle.FAILTOGETRESULT);
			}
			break;
		}
		return false;
		
	}
	
	/**
	 * 更新界面
	 */
	@Override
	public void searchSuccessful() {
		//是否是有更多数据（为了显示最后一项下载更多）
		if (searchMethod==1 ||searchMethod ==0) {
			// Refresh (-1) keeps the previous hasNext; for initial and load-more fetches, fewer
			// than two new statuses hide the trailing load-more row.
			if (newList.size()<2) {
				hasNext=false;
			}else{
				hasNext=true;
			}
		}
		
		//根据不同的Type来
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			statusList=sluu;
			break;

		case Globle.WEIBO_TYPE_SINA:
			statusList=slsn;
			break;
		case Globle.WEIBO_TYPE_QQ:
			statusList=slqq;
			break;
		case Globle.WEIBO_TYPE_SOHU:
			statusList=slsh;
			break;
		case Globle.WEIBO_TYPE_163:
			statusList=slwy;
			break;
	
		}
		
		//根据搜索方法添加Item
		if (searchMethod ==-1) {
          // Refresh and initial load replace the list object, so the cache is reassigned below.
          statusList=newList;
		}else if (searchMethod==1) {
			int i=0;
			if (searchMethod==1) {
				 // Entries of newList before index i, as given by Globle.getMoreIndex for the old
				 // maxId, are not appended.
				 i=Globle.getMoreIndex(maxId, mApp.getCURRECT_WBTYPE());
			}
			
			for (; i < newList.size(); i++) {
				statusList.add(newList.get(i));
			}
		}else if (searchMethod==0) {
			statusList=newList;
		}
		
		listViews.getObj(mApp.getCURRECT_WBTYPE()).setListAndStart(statusList,Index2Activity.this,Index2Activity.this,hasNext);
		
		//更新星网列表
        switch (mApp.getCURRECT_WBTYPE()) {
		// Writes the possibly new list object back into the cache so itemClick finds it later.
		case Globle.WEIBO_TYPE_UU:
			sluu=statusList;
			break;

		case Globle.WEIBO_TYPE_SINA:
			slsn=statusList;
			break;
		case Globle.WEIBO_TYPE_QQ:
			slqq=statusList;
			break;
		case Globle.WEIBO_TYPE_SOHU:
			slsh=statusList;
			break;
		case Globle.WEIBO_TYPE_163:
			slwy=statusList;
			break;
		}
        
        
        //设置ListView选中位置
        if (searchMethod==1) {
			// downIndex still holds the old size, so the view lands on the first newly appended
			// row.
			listViews.getObj(mApp.getCURRECT_WBTYPE()).setSelection(downIndex);
		}
		downIndex=statusList.size();
		//设置翻页需要用到的字段（min/max ID  min/max Time）
		if (statusList.size()>0) {
			minId=statusList.get(0).idstr;
			minTime=statusList.get(0).statuTime;
			maxId=statusList.get(statusList.size()-1).idstr;
			maxTime=statusList.get(statusList.size()-1).statuTime;
		}else{
			initdata();
		}
	}
	

	
	/**
	 * 数据初始化后的接口
	 */
	@Override
	public void resetList() {
	}
	
	
	
	/**
	 * 是否获取成功
	 */
	@Override
	public boolean getstatu() {
		// Returns false unconditionally.
		return false;
	}
	
	
	
	
	/**
	 * 搜狐微博授权返回读取tocken值
	 */
	void getsohu(){
		
		// Reads one line from standard input as the verifier; a null line passes a null verifier.
		// The token pair left on SohuOAuth.consumer is wrapped and stored through
		// WeiBoJoineds.save163BD with an empty name. Any failure is printed and nothing is saved.
		Log.d("sh", "刚从搜狐网页回来");
		 BufferedReader in = new BufferedReader(new
		 InputStreamReader(System.in));
		 try {
		 String verificationCode = in.readLine();
		 if (verificationCode == null) {
		 WeiBoJoineds.provider.retrieveAccessToken(SohuOAuth.consumer, null);
		 } else {
		 WeiBoJoineds.provider.retrieveAccessToken(SohuOAuth.consumer,
		 verificationCode.trim());
		 }
		 
		 final AccessToken accessTocken = new AccessToken(
		 SohuOAuth.consumer.getToken(),
		 SohuOAuth.consumer.getTokenSecret());
		 WeiBoJoineds.save163BD(this,accessTocken,"");
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	}
	
	
	
	
	/**
	 * 网易微博授权返回读取tocken值
	 */
	boolean get163() {
		// Exchanges the stored request token for an access token. With no token it returns false
		// and saves nothing. Otherwise it sets the token on the shared client, reads the user name
		// (empty if that fails), saves the binding and returns true.
		Log.d("163", "刚从网易网页回来");
		AccessToken accessTocken=null;
		try {
			accessTocken = WeiBoJoineds.tblog.getOAuthAccessToken(WeiBoJoineds.requestToken);
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		if (accessTocken != null) {
			WeiBoJoineds.tblog.setToken(accessTocken.getToken(),accessTocken.getTokenSecret());
			
			User user = null;
			try {
				user = WeiBoJoineds.tblog.verifyCredentials();	
			} catch (TBlogException e) {
				e.printStackTrace();
			}
			String name = "";
			if (user != null) {
				name = user.getName();
			}
			WeiBoJoineds.save163BD(this, accessTocken, name);
			return true;
		} else {
			Log.d("163", "accesstoken is null");
			return false;
		}
	}
	

	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// The three checks are independent ifs; each view matches at most one.
		if (v==btnShowList) {	
			wbj.changeShow();
		}
		if (v==btnFabu) {
			// Publishing is requested by broadcast rather than by starting an activity here.
			Intent intent=new Intent(BroadcastAction.gotoFabu);
			sendBroadcast(intent);
		}
		if (v==btnRefesh) {
			// Same reset-and-fetch path as pull-down, with a sound first.
			initdata();
			Globle.soundplay(this);
			search();
		}
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; returning true consumes the key so the default back handling
		// never runs. Yes ends the whole program; No just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle("友情提示")
			.setMessage("确定退出微博吗？")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityStackControlUtil.finishProgram();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only this result code carries a position; onResume uses it to restore the list
		// selection.
		if (resultCode==WBDetailActivity.code) {
			position=data.getIntExtra("position", 0);
		}
		
	}
	
	/**
	 * 适配器
	 */
	class GuidePageAdapter extends PagerAdapter {

		/**
		 * Holds the list reference it is given, which onResume and initXML also assign to
		 * listViews. The broadcast receiver's add and remove on listViews therefore show here once
		 * notifyDataSetChanged runs.
		 */
		MyArrayList<BlogListView> mList;
		
		public GuidePageAdapter(MyArrayList<BlogListView> list) {
			mList=list;
		}
		
		public void finishUpdate(View container) {
			
		}

		/**
		 * The page view itself is returned as the key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mList.get(position));
			return mList.get(position);
		}
		
		public int getCount() {
			return mList.size();
		}
		
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public void destroyItem(View container, int position, Object object) {
			// Guards against a page index left over after the receiver removes a page.
			if (position<mList.size()) {
				((ViewPager)container).removeView(mList.get(position));
				System.out.println("destroyItem at "+position);
			}
		}
		
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so existing pages are not re-created on
			// notifyDataSetChanged.
			return super.getItemPosition(object);
		}
		
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		public Parcelable saveState() {
			return null;
		}
		public void startUpdate(View container) {
			
		}
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	};
	
	
	
	

	/**
	 * 滑动切换
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageSelected(int position) {
			// A swipe makes the page's type current, recreates the bar if onPause cleared it, and
			// passes the page index on as a bar click.
			int type=listViews.getType(position);
			mApp.setCURRECT_WBTYPE(type);
			if (wbj==null) {
				wbj=new WeiBoJoineds(Index2Activity.this,llWeiboList, Index2Activity.this, Index2Activity.this);
			}
			wbj.itemWBClicked(position);
		}
	};
	private BroadcastReceiver mReceiveBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Index2Activity.PAGEADAPTERUPDATE)) {
				// Type defaults to -1 and Del to true, so a broadcast without extras takes the
				// removal path.
				Integer type = intent.getIntExtra("Type", -1);
				if(intent.getBooleanExtra("Del", true)){
					// Removes the unbound account's page only if it exists.
					if (listViews.contains(type)) {
						listViews.remove(type);
					}
					// The unbound account's statuses go with it: a newly bound account loads its own.
					switch (type) {
					case Globle.WEIBO_TYPE_UU:
						sluu=new ArrayList<SinaStatuses>();
						break;
					case Globle.WEIBO_TYPE_SINA:
						slsn=new ArrayList<SinaStatuses>();
						break;
					case Globle.WEIBO_TYPE_QQ:
						slqq=new ArrayList<SinaStatuses>();
						break;
					case Globle.WEIBO_TYPE_163:
						slwy=new ArrayList<SinaStatuses>();
						break;
					case Globle.WEIBO_TYPE_SOHU:
						slsh=new ArrayList<SinaStatuses>();
						break;
					}
				}else{
					// Adds a page for a newly bound type only when none exists, with the same
					// row-tap logic as initListViews.
					if(!listViews.contains(type)){
						BlogListView blogListView=(BlogListView)getLayoutInflater().inflate(R.layout.wblistview, null);
						blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if (position-1<statusList.size()) {
									Intent intent=new Intent(Index2Activity.this, WBDetailActivity.class);		
									WBDetailActivity.mSinaStatuses=statusList.get(position-1);//因为列表中有一个标签
									Index2Activity.this.startActivityForResult(intent, WBDetailActivity.code);
								}else{
									Globle.soundplay(Index2Activity.this);
									searchMethod=1;
									search();//搜索更多
								}
								
							}
						});
						listViews.add(type,blogListView);
					}
				}
				// Lets the pager pick up the added or removed page.
				pageAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate. The static position is cleared so a
		// later instance does not restore a stale selection.
		unregisterReceiver(mReceiveBroadcast);
		position=0;
	}
}
