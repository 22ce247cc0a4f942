/*
 * Shows the favorited posts of the signed-in account, for whichever service
 * mApp.getCURRECT_WBTYPE() selects, in a BlogListView. Each load goes through SearchBGAsync.
 * newSearch fetches one page from that service into newList, wrapping each post in a Favorites.
 * searchSuccessful then merges newList into statusList, redraws the list and moves the paging
 * cursors (page, minId/maxId, minTime/maxTime) to the new first and last items. searchMethod picks
 * the direction: 0 puts newer items in front, 1 appends, and it is set back to 1 after each merge.
 */
package com.uu.microblog.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.weibo.api.Fav_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.Favorites;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ActivitySYS;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.TimeLine;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.Paging;
import t4j.data.User;

public class PlinksCollection extends ActivitySYS implements ListViewOver,SearchBGAsyncInterface{
	BlogListView listView;
	public boolean isProcessing = false;
	List<Favorites> statusList;
	public ProgressDialog progressDialog;
	/**
	 * Paging cursors are kept as strings, with "0" meaning unset; each service reads a different
	 * subset of them.
	 */
	String page,minId,maxId,numPerPage;// 请求变量
	String pageflag,pagetime,lastid;// 请求变量
	String minTime,maxTime;
	/**
	 * Row count before the latest append, used to scroll to the first newly added row.
	 */
	int downIndex;
	int searchMethod;
	boolean hasMore;
	List<Favorites> newList;
	List<SinaStatuses> slist;
	/**
	 * Resets every cursor to first-page values. It runs on create, before a QQ request while
	 * nothing is loaded, and after a merge that leaves the list empty.
	 */
	void initdata() {
		minId="0";		
		maxId="0";		
		numPerPage="20";
		//下拉标记
		downIndex=0;
		searchMethod=1;
		hasMore=true;
		page = "1";
		pageflag="0";
		pagetime="0";
		lastid="0";
		minTime="0";
		maxTime="0";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_collection);
		listView = (BlogListView) findViewById(R.id.listview);
		System.out.println("idstr is"+getIntent().getStringExtra("idstr"));
		statusList=new ArrayList<Favorites>();
		slist = new ArrayList<SinaStatuses>();
		initdata();
		updateUI();
		
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows are offset by one, so position maps to statusList index position-1. Any
					// position past the list is the load-more row.
					if ((position - 1) < statusList.size()) {
						Intent it = new Intent(PlinksCollection.this,WBDetailActivity.class);
						// The detail screen reads the post from a static field, not from the
						// Intent.
						WBDetailActivity.mSinaStatuses = statusList.get(position-1).status;
						startActivity(it);
					} else {// 下载更多 在这里
						Globle.soundplay(PlinksCollection.this);
						searchMethod=1;
						updateUI();
					}
				}
			});
	}
	public void showSimpleDialog(String message){
		Toast.makeText(PlinksCollection.this, message, Toast.LENGTH_SHORT).show();
	}
	void updateUI(){
		// Starts one search that uses the current searchMethod and cursors.
		new SearchBGAsync(this, this, true).execute();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	public void downloadDone(ListView listView) {
		System.out.println("PlinksCollection更新成功");

	}

	@Override
	public void requestUpdateListView(ListView listView) {
	}
	@Override
	public boolean newSearch() {
		// A fresh list on each call, so one page's results never mix with the previous page's.
		newList=new ArrayList<Favorites>();
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
		{
			String since=null;
			String max=null;
			// Exactly one of since/max is non-null: pull-down asks for items after minId,
			// otherwise items before maxId.
			if(searchMethod==0)
			{
				since=minId;
			}
			else
			{
				max=maxId;
			}
			try {
				String suu=UUManager.getCollections(PlinksCollection.this, numPerPage, since, max);
				List<SinaStatuses> listuu=UUManager.getStatusesWith(suu);
				for(int i=0;i<listuu.size();i++)
				{
					SinaStatuses ss = listuu.get(i);
					Favorites f=new Favorites();
					f.status = ss;
					newList.add(f);
				}
				Log.d("sh", "newLIst size is:"+newList.size());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case Globle.WEIBO_TYPE_SINA:
		{
			String p=page;
			if(searchMethod==0) 
			{
				p = minId;
			}
			else
			{
				p=maxId;
			}
			Weibo weibo = Weibo.getInstance();
			try {
				newList=WBSinaManager.getFavorites(this, weibo, numPerPage, page);
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case Globle.WEIBO_TYPE_QQ:
			try {
				// With nothing loaded, initdata sends first-page values ("0" flag, time and id).
				// Otherwise the flag is paired with the time and id of the first item
				// (searchMethod 0) or of the last item.
				if(statusList.size()==0)
				{
					initdata();										
				}
				else
				{
					if(searchMethod==0) 
					{
						pageflag = "2";	
						pagetime = minTime;	
						lastid = minId;
					}
					else
					{
						pageflag = "1";		
						pagetime = maxTime;
						lastid = maxId;
					}
				}
				Fav_API fav_API = new Fav_API();
				String str = fav_API.list_t(
									WBQQManager.getOAuth(), WBQQManager.FORMAT,
									pageflag, pagetime, numPerPage, lastid);
				
				List<SinaStatuses> list=WBQQManager.getListStatus(str);
				for(int i=0;i<list.size();i++)
				{
					SinaStatuses ss=list.get(i);
					Favorites f=new Favorites();
					f.status = ss;
					newList.add(f);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_163:
		{
			Paging paging = new Paging();
			// numPerPage is a string, so "20" is parsed into a count of 20.
			paging.setCount(Integer.valueOf(numPerPage));
			if (searchMethod ==0) {
				paging.setMaxId(minTime);
			} else {
				paging.setSinceId(maxTime);
			}
			try {
				// Favorites are requested per user id, so the signed-in user is looked up first.
				User user = WeiBoJoineds.tblog.verifyCredentials();
				List<SinaStatuses> list=TBlog.getStatusesWithSta163(WeiBoJoineds.tblog.getFavorites(
						user.getId(), paging));
				for(int i=0;i<list.size();i++)
				{
					SinaStatuses ss=list.get(i);
					Favorites f=new Favorites();
					f.status = ss;
					newList.add(f);
				}
				return true;
			} catch (TBlogException e) {
				e.printStackTrace();
			}
			break;
		}
		case Globle.WEIBO_TYPE_SOHU:
			try {
				com.weibo.net.WeiboParameters para = new com.weibo.net.WeiboParameters();
				// Sohu pages by page number and count, not by id.
				para.add("count", numPerPage);
				para.add("page", page);
				String strJson = TimeLine.getCollects(para);
				List<SinaStatuses> list=WBSHManage.getHomeTimeLine(new JSONArray(strJson));
				for(int i=0;i<list.size();i++)
				{
					SinaStatuses ss=list.get(i);
					Favorites f=new Favorites();
					f.status = ss;
					newList.add(f);
				}
				Log.d("sh", "newLIst size is:"+newList.size());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
		}
		// Reached when the chosen service threw or no case matched; the dialog is closed and false
		// is returned.
		closeProgressDialog();
		return false;
	}
	@Override
	public void searchSuccessful() {
		
		if(searchMethod==1)
		{
		// On a load-more, fewer than two new items turns off the load-more row; for example, one
		// result gives hasMore false. A pull-down leaves hasMore unchanged.
		if(newList.size()<2)
		{
			hasMore=false;
		}
		else
		{
			hasMore=true;
		}
		}
		// A pull-down builds a new list with the new items first and the old ones after.
		List<Favorites>tmplist=statusList;
		if(searchMethod==0)//下拉
		{
			if(mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_163)
			{
				statusList=new ArrayList<Favorites>();
				for(int i=0;i<newList.size();i++)
				{
					statusList.add(newList.get(i));
				}
				for(int i=0;i<tmplist.size();i++)
				{
					statusList.add(tmplist.get(i));
				}
			}
			else
			{
				statusList=new ArrayList<Favorites>();
				// For type 163 the last new item is left out, so 5 new items add 4.
				for(int i=0;i<newList.size()-1;i++)
				{
					statusList.add(newList.get(i));
				}
				for(int i=0;i<tmplist.size();i++)
				{
					statusList.add(tmplist.get(i));
				}
			}
		}
		else//上拉
		{
			if(mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_163&&mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_SOHU&&mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_SINA)
			{
				// Once maxId is set, the first returned item is treated as the last one already
				// shown and skipped. Types 5 and 6, and type 2 which pages by number, append
				// everything.
				int s=0;
				if(maxId!=null&&!maxId.equals("0"))
				{
					s=1;
				}
				for(int i=s;i<newList.size();i++)
				{
					statusList.add(newList.get(i));
				}
			}
			else
			{
				for(int i=0;i<newList.size();i++)
				{
					statusList.add(newList.get(i));
				}
			}
		}
		
		// The view takes plain SinaStatuses, so this list is rebuilt in full after every merge.
		slist=new ArrayList<SinaStatuses>();
		for(int i=0;i<statusList.size();i++){
			slist.add(statusList.get(i).status);
		}
		listView.setListAndStart(slist,this, this, hasMore);
		
		if(searchMethod!=0)
		{
			// Scroll to where this load's rows begin, then record the new size for the next load.
			listView.setSelection(downIndex);
			//更新currectdownindex
			downIndex=statusList.size();;		
		}

		
		if(statusList.size()>0)
		{
			// After a non-empty merge the page number goes up by one (for example "1" to "2"), and
			// the id and time cursors take the first and last items.
			page=(Integer.valueOf(page)+1)+"";
			minId=statusList.get(0).status.idstr;
			minTime=statusList.get(0).status.statuTime;
			maxId=statusList.get(statusList.size()-1).status.idstr;
			maxTime = statusList.get(statusList.size()-1).status.statuTime;
		}
		else
		{
			initdata();
		}
		//下拉标记
		searchMethod=1;
	}
	/**
	 * A new dialog is created on each call and replaces the field; closeProgressDialog cancels
	 * only the one stored last.
	 */
	public void showProgressDialog(Context mContext) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please wait...");
		isProcessing = true;
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// isProcessing is cleared only when a visible dialog is cancelled.
			isProcessing = false;
			progressDialog.cancel();
		}
	}
	@Override
	public boolean getstatu() {
		return false;
	}
	
}
