/*
 * Shows a list of microblog users for one of four screens chosen by the "title" extra: nearby
 * people, famous or expert lists, popular or enterprise lists, and keyword user search. Each
 * screen is served by whichever service mApp currently reports. onCreate reads the extras, resets
 * paging with initdate and calls search(), which starts a SearchBGAsync task and hands it this
 * activity as its SearchBGAsyncInterface. newSearch picks a per-service fetcher that fills
 * tmpList, and searchSuccessful merges tmpList into list and rebuilds the adapter. The paging
 * fields and searchMethod are shared state between these steps: -1 means an initial load or
 * refresh, 1 means load more.
 */
package com.uu.microblog.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.weibo.api.RequestAPI;
import com.tencent.weibo.beans.QParameter;
import com.uu.microblog.Adapters.AdaptFans;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.MyListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TitleAct;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.TimeLine;
import com.weibo.net.WeiboParameters;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.User;

public class GC_users extends TitleAct implements SearchBGAsyncInterface,ListViewOver{
	MyListView listview;
	List<SinaUser> list;
	String title;
	/**
	 * Page number for services that page by number; it starts at 1 and is incremented after each
	 * successful fetch.
	 */
	int pageUU;
	String pagenum;
	String key;
	/**
	 * Cursor for cursor-based paging, reset to "0", or to "" for QQ. It is replaced by the
	 * response's pageinfo for QQ nearby and by the last returned user id for uu_getRenqi.
	 */
	String lastId;
	String maxid;
	String minid;
	/**
	 * Set to 1 by the nearby fetchers when no location is available, so searchSuccessful shows the
	 * location toast instead of touching the list, then clears it.
	 */
	int nearSign;
	/**
	 * Holds the list size after the last render, so a load-more can scroll to the first appended
	 * row.
	 */
	int downIndex;
	boolean hasnext;
	/**
	 * -1，初始加载
	 * 1，加载更多
	 */
	int searchMethod;
	/**
	 * Holds only the latest fetch's users; searchSuccessful merges it into list.
	 */
	List<SinaUser> tmpList;
	LinearLayout watchmore;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_fans);
		listview=(MyListView)findViewById(R.id.listview);
		watchmore = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.watchmore,null);
		nearSign=0;
		list=new ArrayList<SinaUser>();
		tmpList=new ArrayList<SinaUser>();
    	title=getIntent().getStringExtra("title");
    	key=getIntent().getStringExtra("key");
    	initdate();
		search();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter position 1 maps to list index 0. Any position beyond the data, such as
				// the watchmore footer row, triggers a load-more instead of opening a profile.
				if(position-1<list.size()){
					Intent it=new Intent(GC_users.this, PersonalInfoActivity.class);
					Log.d("all","uid is "+list.get(position-1).id);
					Log.d("all","uid is "+list.get(position-1).name);
					it.putExtra("uid", list.get(position-1).id);
					// For QQ the profile screen also receives the user name along with the uid.
					if(Globle.WEIBO_TYPE_QQ==mApp.getCURRECT_WBTYPE()){
						it.putExtra("qqname", list.get(position-1).name);
					}
					startActivity(it);
				}else{
					Globle.soundplay(GC_users.this);
					searchMethod=1;
					search();
				}
			}});
	};
	/**
	 * Resets paging to its first page or empty cursor and marks the next fetch as an initial load.
	 */
	void initdate(){
		//初始化翻页
		pageUU=1;
		lastId="0";
		if (mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ) {
			lastId="";
		}
		pagenum="15";
		downIndex=0;
		hasnext=true;
		// For the UU service two titles are renamed before newSearch dispatches. For example,
		// "人气草根" becomes "专家推荐", which newSearch routes to uu_getMingRen rather than uu_getRenqi.
		if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_UU){
			if(title.equals("人气草根"))
				title="专家推荐";
			if(title.equals("名人堂"))
				title="知名企业";
		}
		searchMethod=-1;
		minid=null;
		maxid=null;
	}
	void search(){
		new SearchBGAsync(this, this,true).execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Returns success with an empty result for services that fetch only one page. searchSuccessful
	 * then sees fewer than 2 users, sets hasnext false and drops the footer.
	 */
	boolean nulltmp(){
		tmpList=new ArrayList<SinaUser>();
		return true;
	}
	boolean sina_getUsers(){
		boolean bool=false;
		try {
			// Sina and Sohu request 20 users per page here, while pagenum ("15") is used only by
			// the QQ nearby and UU calls.
			tmpList=WBSinaManager.getUsersByKeyword(this, key, pageUU+"", "20");
			pageUU++;
			bool=true;
		
		} catch (Exception e) {e.printStackTrace();}
		return bool;
	}
	boolean sina_getNear(){
		return false;
	}
	boolean qq_getNear(){
		boolean bool=false;
		// A missing location still returns true, so the callback runs and shows the location
		// toast.
		if(mApp.getGeo()==null){
			nearSign=1;
			tmpList=new ArrayList<SinaUser>();
			bool=true;
		}else{
			// On an initial load this resets lastId to "", so QQ nearby paging restarts from its
			// first page.
			if(searchMethod==-1)
				initdate();
			String url="http://open.t.qq.com/api/lbs/get_around_people";
			List<QParameter> parameters = new ArrayList<QParameter>();
			// Coordinates are sent with six decimals, for example 116.4 becomes "116.400000";
			// index 0 is sent as longitude and index 1 as latitude.
			DecimalFormat df=new DecimalFormat("0.000000");
			String longti=df.format(mApp.getGeo().coordinates[0]);
			String lat=df.format(mApp.getGeo().coordinates[1]);
			parameters.add(new QParameter("longitude", longti));
			parameters.add(new QParameter("latitude", lat));
			parameters.add(new QParameter("pageinfo", lastId));
			parameters.add(new QParameter("pagesize", pagenum));
			parameters.add(new QParameter("gender", "0"));
			parameters.add(new QParameter("format", "json"));
			try {
				String s = new RequestAPI().postContent(url, parameters, WBQQManager.getOAuth());
				System.out.println("s is "+s);
				// The response's pageinfo becomes the cursor for the next load-more request.
				lastId=new JSONObject(s).getJSONObject("data").getString("pageinfo");
				tmpList=WBQQManager.getUserS(s);
				bool=true;
			} catch (Exception e) {e.printStackTrace();}
		}
		return bool;
	}
	boolean qq_getMingRen(){
		boolean bool=false;
		if(searchMethod==0){
			bool=false;
		}else if(searchMethod==1){
			bool=nulltmp();
		}else{
			if(searchMethod==-1)
				initdate();
			String url="http://open.t.qq.com/api/trends/famouslist";
			List<QParameter> parameters = new ArrayList<QParameter>();
			parameters.add(new QParameter("classid", "101"));
			parameters.add(new QParameter("format", "json"));
			parameters.add(new QParameter("subclassid", ""));
			try {
				String s = new RequestAPI().getResource(url, parameters, WBQQManager.getOAuth());
				System.out.println("s is "+s);
				tmpList=WBQQManager.getUserS(s);
				bool=true;
			} catch (Exception e) {e.printStackTrace();}
		}
		return bool;
	}
	boolean qq_getUsers(){
		boolean bool=false;
		if(searchMethod==0){
			bool=false;
		}else if(searchMethod==1){
			// QQ user search likewise fetches one page of 20 and answers a load-more with an empty
			// success.
			bool=nulltmp();
		}else{
			if(searchMethod==-1)
				initdate();
			String url=" http://open.t.qq.com/api/search/user";
			List<QParameter> parameters = new ArrayList<QParameter>();
			parameters.add(new QParameter("keyword", key));
			parameters.add(new QParameter("format", "json"));
			parameters.add(new QParameter("pagesize", "20"));
			try {
				String s = new RequestAPI().getResource(url, parameters, WBQQManager.getOAuth());
				System.out.println("s is "+s);
				tmpList=WBQQManager.getUserS(s);
				bool=true;
			} catch (Exception e) {e.printStackTrace();}
		}
		return bool;
	}
	boolean wy_getNear(){
		boolean bool=false;
		if(mApp.getGeo()==null){
			nearSign=1;
			tmpList=new ArrayList<SinaUser>();
			bool=true;
		}else{
			// 163 nearby fetches once; a load-more yields an empty success.
			if(searchMethod==1){
				bool=nulltmp();
			}else{
				try {
					List<User> users =WeiBoJoineds.tblog.getLocationUsers(mApp.getGeo().coordinates[0], mApp.getGeo().coordinates[1]);
					tmpList=TBlog.getSinaUsersWithUsers(users);
					bool=true;
				} catch (TBlogException e) {
					e.printStackTrace();
				}
			}
		}
		return bool;
	}
	boolean wy_getUsers(){
		boolean bool=false;
		if(searchMethod==1){
			bool=nulltmp();
		}else{
			try {
				// The keyword is URL-encoded as UTF-8 before it is passed, and page "1" is always
				// requested, which is why a load-more returns an empty result instead.
				List<User> users =WeiBoJoineds.tblog.getSearchUsers(URLEncoder.encode(key,"utf-8"), "1", "20");
				tmpList=TBlog.getSinaUsersWithUsers(users);
				bool=true;
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bool;
	}
	boolean sohu_getUsers(){
		boolean bool=false;
		try {
			WeiboParameters params = new WeiboParameters();
			params.add("q", key);
			params.add("page",pageUU+"");
			params.add("count","20");
			String json=TimeLine.getUsersSearch(params);
			JSONArray jsa=new JSONArray(json);
			tmpList=WBSHManage.getUsersWithJSONARR(jsa);
			pageUU++;
			bool=true;
		} catch (Exception e) {e.printStackTrace();}
		return bool;
	}
	boolean sohu_getNear(){
		return false;
	}
	boolean uu_getNear(){
		boolean bool=false;
		if(mApp.getGeo()==null){
			nearSign=1;
			tmpList=new ArrayList<SinaUser>();
			bool=true;
		}else{
			if(searchMethod==1){
				bool=nulltmp();
			}else{
				try {
					// UUManager.getNearBy receives latitude (index 1) before longitude (index 0),
					// the reverse of the QQ call order.
					String str=UUManager.getNearBy(this,mApp.getGeo().coordinates[1], mApp.getGeo().coordinates[0], 500);
					tmpList=UUManager.getUserList(str);
					bool=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bool;
	}
	boolean uu_getUsers(){
		// initdate runs on an initial load, so pageUU restarts at 1 before the request and is then
		// incremented for the next page.
		if(searchMethod==-1)
			initdate();
		boolean bool=false;
		try {
			String str=UUManager.getUsers(this, key,pagenum,pageUU+"");
			tmpList=UUManager.getUserList(str);
			pageUU++;
			bool=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	boolean uu_getMingRen(){
		if(searchMethod==-1)
			initdate();
		boolean bool=false;
		try {
			String str=UUManager.getFamous(this, pagenum,pageUU+"");
			tmpList=UUManager.getUserList(str);
			pageUU++;
			bool=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	boolean uu_getRenqi(){
		if(searchMethod==-1)
			initdate();
		boolean bool=false;
		try {
			// Pages by cursor: the id of the last returned user is kept in lastId and sent with
			// the next request; an empty page leaves the cursor unchanged.
			String str=UUManager.getGrassroots(this, pagenum,null,lastId);
			tmpList=UUManager.getUserList(str);
			if(tmpList.size()>0){
				lastId=tmpList.get(tmpList.size()-1).id;
			}
			bool=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	@Override
	public boolean newSearch() {
		tmpList=new ArrayList<SinaUser>();
		if("附近的人".equals(title)){
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				return uu_getNear();
			case Globle.WEIBO_TYPE_SINA:
				return sina_getNear();
			case Globle.WEIBO_TYPE_QQ:
				return qq_getNear();
			case Globle.WEIBO_TYPE_163:
				return wy_getNear();
			case Globle.WEIBO_TYPE_SOHU:
				return sohu_getNear();
			}
		}else if("名人堂".equals(title)||"专家推荐".equals(title)){
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				return uu_getMingRen();
			case Globle.WEIBO_TYPE_QQ:
				return  qq_getMingRen();
			}
		}else if("人气草根".equals(title)||"知名企业".equals(title)){
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				return uu_getRenqi();
			}
		}else if("找人".equals(title)){
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				return uu_getUsers();
			case Globle.WEIBO_TYPE_SINA:
				return sina_getUsers();
			case Globle.WEIBO_TYPE_QQ:
				return qq_getUsers();
			case Globle.WEIBO_TYPE_163:
				return wy_getUsers();
			case Globle.WEIBO_TYPE_SOHU:
				return sohu_getUsers();
			}
		}
		return false;
	}
	void qq_setList(){
		for(int i=0;i<tmpList.size();i++){
			list.add(tmpList.get(i));
		}
	}
	void wy_setList(){
		list=new ArrayList<SinaUser>();
		for(int i=0;i<tmpList.size();i++){
			list.add(tmpList.get(i));
		}
	}
	/**
	 * On an initial load list becomes the same object as tmpList, not a copy; later fetches assign
	 * a new tmpList, so the two separate again.
	 */
	void uu_resetList(){
		if(searchMethod==-1)
			list=tmpList;
		else
			for(int i=0;i<tmpList.size();i++){
				list.add(tmpList.get(i));
			}
	}
	@Override
	public void searchSuccessful() {
		Log.d("all", "tmplist size is :"+tmpList.size());
		if(nearSign==1){
			Toast.makeText(this,"对不起，未能获得您的地理位置信息",3000).show();
			nearSign=0;
		}else{
			// Fewer than 2 users counts as the end of the data. For example, a page with one user
			// still appends it but hides the footer and shows the toast.
			if(tmpList.size()<2){
				hasnext=false;
				Toast.makeText(GC_users.this, "没有更多信息了", 3000).show();
			}else{
				hasnext=true;
			}
			// An initial load or refresh replaces the old rows; type 1 does so in uu_resetList.
			if(searchMethod==-1&&mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_UU)
				list.clear();
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				uu_resetList();
				break;
			case Globle.WEIBO_TYPE_SINA:
				list.addAll(tmpList);
				break;
			case Globle.WEIBO_TYPE_QQ:
				qq_setList();
				break;
			case Globle.WEIBO_TYPE_163:
				list.addAll(tmpList);
				break;
			case Globle.WEIBO_TYPE_SOHU:
				list.addAll(tmpList);
				break;
			}
			// The UU enterprise list uses the three-argument AdaptFans constructor; every other
			// case uses the two-argument one.
			if (Globle.WEIBO_TYPE_UU==mApp.getCURRECT_WBTYPE()&&"知名企业".equals(title)) {
				listview.setAdapter(new AdaptFans(this,list,false),this,this);
			}else {
				listview.setAdapter(new AdaptFans(this,list),this,this);
			}
			// On a load-more the view scrolls to the old size, the first new row. For example,
			// after 20 rows and 20 more, selection is 20.
			if(searchMethod==1){
				listview.setSelection(downIndex);
			}
			downIndex=list.size();
			// The footer is added only once, then removed whenever hasnext is false, so a finished
			// list shows no load-more row.
			if (listview.getFooterViewsCount()==0) {
				listview.addFooterView(watchmore);
			}
			if(!hasnext){
				listview.removeFooterView(watchmore);
				Log.d("all", "remove footer");
			}
		}
	}
	@Override
	public void downloadDone(ListView listView) {
		
	}
	@Override
	public void requestUpdateListView(ListView listView) {
		// A refresh resets paging and sets searchMethod to -1, so the next result replaces the
		// current rows instead of appending.
		initdate();
		search();
	}
	@Override
	public boolean getstatu() {
		return false;
	}
	/**
	 * A single dialog instance is created lazily and reused, and show is skipped while it is
	 * already visible.
	 */
	public void showProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle(Globle.PROGRASS_TITLE);
		progressDialog.setMessage(Globle.PROGRASS_CONTANT);
		isProcessing = true;
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	public ProgressDialog progressDialog;
	public boolean isProcessing = false;
	/**
	 * isProcessing is cleared only when a visible dialog is cancelled; if no dialog is showing,
	 * the flag keeps its value.
	 */
	public void closeProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing()){
			isProcessing =false;
			progressDialog.cancel();
		}
	}
}
