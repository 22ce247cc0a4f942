/*
 * Shows the posts of one user, taken from the "idstr" extra (or "name" for QQ), paged through
 * whichever microblog service is selected. onCreate calls initdata and updateUI, which starts a
 * SearchBGAsync task on this activity. newSearch fetches one page into newList, and
 * searchSuccessful replaces or extends statusList and hands it to BlogListView. It also records
 * the first and last post's idstr and statuTime as the cursors the next "more" request sends.
 * Tapping a post opens WBDetailActivity; tapping past the last post loads more.
 */
package com.uu.microblog.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.weibo.api.Statuses_API;
import com.uu.microblog.Data.Globle;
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
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.Paging;

public class PlinksBlog extends ActivitySYS implements ListViewOver,
		SearchBGAsyncInterface {

	String minId;// 最小的idstr
	String maxId;// 下拉加载更多的参数 最大idstr,腾讯微博的 第一次 传为0

	List<SinaStatuses> statusList;// 总的微博列表
	List<SinaStatuses> newList;// 服务器返回的有限数量

	BlogListView listView;// 展示微博的列表视图

	String numPerPage;// 每次返回页面数
	int downIndex;// 记录点击更多后换上数据的坐标
	int searchMethod;// 0代表最新刷新，1代表下滑刷新
	boolean hasnext;// 是否有下一页

	boolean isFromHuati;
	
	//腾讯微博专用加载数据变量
	//第二次拉取填1，继续拉取返回第一次拉取中最后列表中最后一项的时间
	String pageflag, pagetime;
	//加载更多时记录的最后一条微博id
	String lastid;
	String minTime, maxTime;
	
	/**
	 * Resets every cursor to "0" (maxId to "-1" for Sohu) and returns to replace mode. It runs on
	 * create, on pull-to-refresh, before each QQ first-page fetch, and whenever a load leaves the
	 * list empty.
	 */
	void initdata() {
		minId = "0";
		maxId = "0";
		
		if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SOHU){
			maxId = "-1";
		}
		
		numPerPage = "20";

		downIndex = 0;

		searchMethod = 0;
		hasnext = true;
		
		//腾讯微博专用加载数据变量
		pageflag = "0";
		pagetime = "0";
		lastid = "0";
		minTime = "0";
		maxTime = "0";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_blogs);

		isFromHuati = getIntent().getBooleanExtra("isfromtopic", false);

		initdata();

		listView = (BlogListView) findViewById(R.id.listview);
		statusList = new ArrayList<SinaStatuses>();

		updateUI();

		System.out.println("idstr is" + getIntent().getStringExtra("idstr"));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position - 1 < statusList.size()) {
					Intent intent = new Intent(PlinksBlog.this,
							WBDetailActivity.class);
					// The selected status is handed over through a static field, so it has to be
					// set before the detail activity starts.
					WBDetailActivity.mSinaStatuses = statusList
							.get(position - 1);
					startActivity(intent);
				} else {
					Globle.soundplay(PlinksBlog.this);

					// Append mode: newSearch sends the last post's cursor and searchSuccessful
					// adds the page to statusList.
					searchMethod = 1;
					updateUI();
				}
			}

		});
	}

	public void showSimpleDialog(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	void updateUI() {
		new SearchBGAsync(this, this, true).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void downloadDone(ListView listView) {
		System.out.println("PlinkBlog更新成功");
	}

	public void requestUpdateListView(ListView listView) {
		initdata();
		updateUI();
	}

	public boolean getstatu() {
		return false;
	}

	@Override
	public boolean newSearch() {
		boolean b = false;

		switch (mApp.getCURRECT_WBTYPE()) {
		// UU never sends a lower bound; in append mode tmMax carries the idstr of the last shown
		// post.
		case Globle.WEIBO_TYPE_UU: {

			String tmMin = null;
			String tmMax = null;
			if (searchMethod == 0) {
				tmMax = null;

			} else {
				tmMax = maxId;
			}
			try {
				String rlt = UUManager.getWeiboesOfUser(this, getIntent()
						.getStringExtra("idstr"), numPerPage, tmMin, tmMax);
				newList = UUManager.getStatusesWith(rlt);

				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case Globle.WEIBO_TYPE_SINA: {

			// Sina always sends "0" as the lower bound and sends maxId as the upper bound only
			// when loading more.
			String tmpMinid = "0";
			String tmpMaxid = "0";
			if (searchMethod == 0) {

			} else {

				tmpMaxid = maxId;
			}

			try {
				newList = WBSinaManager.getWBSendByUid(this, Weibo
						.getInstance(), getIntent().getStringExtra("idstr"),
						numPerPage, tmpMinid, tmpMaxid);
				System.out.println("newList size is " + newList.size());
				b = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
			break;
		case Globle.WEIBO_TYPE_QQ: {
			try {
				if (searchMethod == 0) {
					// 初始化参数
					initdata();
				} else {
					// For QQ, pageflag "1" together with pagetime set to the last shown post's
					// statuTime asks for the page that follows it.
					pageflag = "1";
					pagetime = maxTime;
					lastid = maxId;
				}

				Statuses_API statusesAPI = new Statuses_API();

				String rlt = statusesAPI.user_timeline(WBQQManager.getOAuth(),
						WBQQManager.FORMAT, pageflag, pagetime, numPerPage,
						getIntent().getStringExtra("name"));
				
				newList = WBQQManager.getListStatus(rlt);

				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;
		case Globle.WEIBO_TYPE_163:{
			
			// For 163 the page size comes from numPerPage; when loading more, the since id is
			// given maxTime, the statuTime of the last shown post.
			Paging paging = new Paging();
			paging.setCount(Integer.valueOf(numPerPage));
			
			if(searchMethod == 0){
				//searchMethod is 0 最新刷新
			}else{
				//searchMethod is 1 加载更多
				paging.setSinceId(maxTime);
			}
			try {
				 newList = TBlog.getStatusesWithSta163(WeiBoJoineds.tblog.getUserTimeline(getIntent()
						.getStringExtra("idstr"),paging));
				 
				 b = true;
			} catch (TBlogException e) {
				e.printStackTrace();
			}
		}break;
		case Globle.WEIBO_TYPE_SOHU:{
			WeiboParameters para = new WeiboParameters();
			para.add("count", numPerPage);
			// For Sohu, refresh sends only count, and loading more adds max_id with the last shown
			// idstr.
			if(searchMethod == 0){
				//searchMethod is 0 最新刷新
				
			}else{
				//searchMethod is 1 加载更多
				para.add("max_id", maxId);
			}
			
			try {
				String rlt = TimeLine.getUserTimeLine(getIntent()
						.getStringExtra("idstr"),para);
				newList = WBSHManage.getHomeTimeLine(new JSONArray(rlt));
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}break;
		}
		// On failure, a progress dialog that may be showing is closed here.
		if (!b) {
			closeProgressDialog();
		}

		return b;
	}

	@Override
	public void searchSuccessful() {
		// hasnext is recomputed only in append mode, where a page of fewer than 2 posts ends
		// paging. On a refresh it keeps the true that initdata set.
		if (searchMethod == 1) {
			if (newList.size() < 2) {
				hasnext = false;
			} else {
				hasnext = true;
			}
		}

		// 如果是查找更多的话，就要从有意义的位置开始
		int tmMoreIndex = 0;

		if (searchMethod == 0) {
			statusList = newList;
		} else {
			// Globle.getMoreIndex, given the previous maxId and the service, returns how many
			// leading entries of the new page to skip before appending.
			tmMoreIndex = Globle.getMoreIndex(maxId, mApp.getCURRECT_WBTYPE());

			for (int i = tmMoreIndex; i < newList.size(); i++) {
				statusList.add(newList.get(i));
			}
		}

		listView.setListAndStart(statusList, PlinksBlog.this,
				PlinksBlog.this, hasnext);

		// After appending, the list scrolls to the first new post, whose index downIndex recorded
		// before the merge.
		if (searchMethod != 0) {
			listView.setSelection(downIndex);
		}

		downIndex = statusList.size();
		// The first and last posts become the cursors for the next load; an empty list resets them
		// through initdata.
		if (statusList.size() > 0) {
			minTime = statusList.get(0).statuTime;
			maxTime = statusList.get(statusList.size() - 1).statuTime;
			
			minId = statusList.get(0).idstr;

			maxId = statusList.get(statusList.size() - 1).idstr;
			System.out.println("minId is " + minId + "\n maxid is " + maxId);
		} else {
			// 初始化参数
			initdata();
		}
	}

	public ProgressDialog progressDialog;
	public boolean isProcessing;

	/**
	 * A new dialog is created on every call, so only the latest one is reachable through
	 * progressDialog.
	 */
	public void showProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please wait...");
		isProcessing = true;
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * Does nothing if no dialog was ever created or the current one is not showing.
	 */
	public void closeProgressDialog() {
		if (progressDialog == null)
			return;
		if (progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}
	}
}
