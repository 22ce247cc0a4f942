/*
 * Shows a scrollable feed of microblog posts (hot reposts, hot comments, the public timeline or a
 * keyword search), picked by the "title" intent extra and fetched from whichever provider
 * mApp.getCURRECT_WBTYPE() names. search() starts a SearchBGAsync with this activity as its
 * SearchBGAsyncInterface. newSearch dispatches first on title, then on provider, to a fetch method
 * that fills tmpList. searchSuccessful then merges tmpList into list and hands the result to
 * BlogListView. searchMethod tells both the fetchers and the merge whether the call is a first
 * load, a pull-down refresh or a load-more. The paging state they share is reset by initdata.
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

import com.tencent.weibo.api.Search_API;
import com.tencent.weibo.api.Statuses_API;
import com.tencent.weibo.api.Trends_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Activities.R;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.utils.TitleAct;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.TimeLine;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.Status;

/**
 * 罗列所有的热门转发，所有的评论热门，所有的搜索功能
 * 
 * 
 */
public class GC_weibo extends TitleAct implements SearchBGAsyncInterface,
		ListViewOver {
	/**
	 * Custom list view that shows list; it receives the hasNext flag and this activity as its
	 * ListViewOver callback.
	 */
	BlogListView listview;
	/**
	 * Posts currently displayed; row position p maps to list.get(p - 1).
	 */
	List<SinaStatuses> list;
	/**
	 * Batch produced by the latest fetch; searchSuccessful merges it into list or replaces list
	 * with it.
	 */
	List<SinaStatuses> tmpList;
	/**
	 * QQ paging cursor, taken from the "pos" field of each QQ response and sent back on the next
	 * hot-repost or public request; starts at "0".
	 */
	String lastId;
	/**
	 * Chooses the feed in newSearch and must equal one of the four literal titles there, otherwise
	 * nothing is fetched.
	 */
	String title;
	/**
	 * Search keyword used only by the search fetchers.
	 */
	String key;
	// 0: 下拉刷新, 1: 上拉加载更多, -1: 首次加载
	int searchMethod;

	/**
	 * Whether the list view should offer loading more; set in searchSuccessful from the batch
	 * size.
	 */
	boolean hasNext;
	/**
	 * idstr of the last displayed post, sent by the UU fetchers to load older posts and passed to
	 * Globle.getMoreIndex.
	 */
	String maxid;
	/**
	 * idstr of the first displayed post, sent by the UU fetchers on refresh to ask for newer
	 * posts.
	 */
	String minid;
	public ProgressDialog progressDialog;
	public boolean isProcessing;
	String pagenum;// 分页搜索中，每页显示的微博个数

	/**
	 * Size of list before the latest merge; after a load-more the view scrolls to this row, the
	 * first newly appended one.
	 */
	int downIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_blogs);

		list = new ArrayList<SinaStatuses>();
		tmpList = new ArrayList<SinaStatuses>();

		// Paging state must be set before the first search() below reads searchMethod and lastId.
		initdata();

		listview = (BlogListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Rows 1..list.size() are posts, so for 15 posts positions 1 to 15 open details;
				// position 16 falls through to load more.
				if ((position - 1) < list.size()) {
					System.out.println("press item " + position);
					Intent i = new Intent(GC_weibo.this,
							WBDetailActivity.class);
					// The detail screen receives the post through this static field, so it is set
					// before startActivity.
					WBDetailActivity.mSinaStatuses = list.get(position - 1);
					startActivity(i);
				} else {
					Globle.soundplay(GC_weibo.this);
					// 上拉加载更多
					searchMethod = 1;
					Log.d("sh", "searchmethod is " + searchMethod);
					search();
				}

			}
		});

		// First load runs with searchMethod -1 as set by initdata.
		search();

	}

	/**
	 * Restores a fresh first-load state: QQ cursor "0", page size "15", no id bounds, and hasNext
	 * true. It also rereads title and key from the intent, so it can run again later in onCreate,
	 * after an empty result or on a full reload.
	 */
	void initdata() {
		lastId = "0";
		pagenum = "15";

		title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		searchMethod = -1;

		hasNext = true;
		maxid = null;
		downIndex = 0;
		minid = null;
	}

	/**
	 * Passes this activity as both context and callback. newSearch fills tmpList and
	 * searchSuccessful consumes it, so each call fetches and merges one batch.
	 */
	void search() {
		new SearchBGAsync(this, this, true).execute();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	//----------------------------------------------------sina
	private boolean nulltem() {
		// Empty batch reported as success; searchSuccessful then only reshuffles existing posts.
		// On a refresh it rebuilds list from Globle.getXiaLaIndex onward.
		tmpList = new ArrayList<SinaStatuses>();
		return true;
	}

	private boolean sina_getHotZF() {
		// 热门转发内容 微博
		if (searchMethod == 0 || searchMethod == 1) {
			// Sina feeds here have no paging, so refresh and load-more fetch nothing new.
			return nulltem();
		}
		try {
			tmpList = WBSinaManager.getHotWeek(this, Weibo.getInstance(),
					pagenum);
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
		return false;
	}

	boolean sina_getSearch() {
		// 搜索 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		Weibo weibo = null;
		try {
			weibo = Weibo.getInstance();
			// With an empty key no request is made; tmpList stays the empty list from newSearch
			// and the call still counts as success.
			if (!TextUtil.isEmpty(key)) {
				tmpList = WBSinaManager
						.getSearchStatus(this, weibo, key,pagenum);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	boolean sina_getPublic() {
		// 随便看看 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		Weibo weibo = null;
		try {
			weibo = Weibo.getInstance();
			tmpList = WBSinaManager.getPublicTimeLines(this, weibo, pagenum);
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
		return false;

	}

	boolean sina_getHotComments() {
		// 热门评论 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		try {
			tmpList = WBSinaManager.getHotWeekComments(this,
					Weibo.getInstance(), pagenum);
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
		return false;
	}

	//--------------------------------------------------------------qq
	private boolean qq_getHotZF() {
		// Only a refresh is skipped; load-more continues with the cursor held in lastId.
		if (searchMethod == 0) {
			return nulltem();
		}
		// 热门转发内容 微博
		Trends_API tapi = new Trends_API();
		String json;
		try {
			// pagenum is the page size and lastId the position returned by the previous QQ
			// response.
			json = tapi.t(WBQQManager.getOAuth(), WBQQManager.FORMAT, pagenum,lastId);
			JSONObject object = new JSONObject();
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, object is still an empty JSONObject, getJSONObject throws, and
			// lastId keeps its old value.
			try {
				lastId = object.getJSONObject("data").getString("pos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Posts are parsed from the raw JSON string, separately from the cursor read above.
			tmpList = WBQQManager.getListStatus(json);
			if(tmpList.size()==0)
			{
				hasNext = false;
			}else{
				
				hasNext = true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	boolean qq_getHotComments() {
		// 热门评论 微博
		return false;
	}

	boolean qq_getSearch() {
		if (searchMethod == 0) {
			return nulltem();
		}
		// 搜索 微博
		Search_API s_api = new Search_API();
		try {
			// Always asks for page "1" with "20" results, so lastId set below does not move the
			// search forward.
			String json = s_api.t(WBQQManager.getOAuth(),
					WBQQManager.FORMAT, key, "20", "1");
			System.out.println("搜索结果:" + json);
			JSONObject object = new JSONObject();
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lastId = object.getJSONObject("data").getString("pos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tmpList = WBQQManager.getListStatus(json);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	boolean qq_getPublic() {
		if (searchMethod == 0) {
			return nulltem();
		}
		// 随便看看 微博
		Statuses_API tapi = new Statuses_API();
		try {
			// Sends the cursor and page size; the new cursor is read back from "data.pos" below.
			String json = tapi.public_timeline(WBQQManager.getOAuth(),
					WBQQManager.FORMAT, lastId, pagenum);
			JSONObject object = new JSONObject();
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lastId = object.getJSONObject("data").getString("pos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tmpList = WBQQManager.getListStatus(json);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	//------------------------------------------------------wy163

	private boolean wy163_getHotZF() {
		// 热门转发内容 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		try {
			// Uses the shared client held in WeiBoJoineds.tblog with a fixed count of 20.
			List<Status> ss = WeiBoJoineds.tblog.getHotWeek(20);
			tmpList = TBlog.getStatusesWithSta163(ss);
			return true;
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		return false;
	}

	boolean wy163_getHotComments() {
		// 热门评论 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		try {
			List<Status> ss = WeiBoJoineds.tblog.getHotWeekComments(20);
			tmpList = TBlog.getStatusesWithSta163(ss);
			return true;
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		return false;
	}

	boolean wy163_getSearch() {
		// 搜索 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		try {
			// The keyword is URL-encoded as UTF-8 before it is handed to the client; page 1, 20
			// results.
			List<Status> ss = WeiBoJoineds.tblog.search(
					URLEncoder.encode(key, "utf-8"), 1, 20);
			tmpList = TBlog.getStatusesWithSta163(ss);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	boolean wy163_getPublic() {
		// 随便看看 微博
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}
		try {
			List<Status> ss = WeiBoJoineds.tblog.getPublicTimeline();
			tmpList = TBlog.getStatusesWithSta163(ss);
			return true;
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		return false;
	}

	//---------------------------------------------------------------------------------sohu
	boolean sohu_getSearch() {
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}

		try {

			// Search query: keyword q, first page, 20 results per page.
			WeiboParameters params = new WeiboParameters();
			params.add("q", key);
			params.add("page", "1");
			params.add("rpp", "20");
			String result = TimeLine.getStatusSearch(params);

			JSONArray js = new JSONArray();
			// The response may be a bare JSON array or an object holding a "statuses" array; both
			// end up as one JSONArray for WBSHManage.
			if (result.startsWith("[")) {

				js = new JSONArray(result);
			} else {
				JSONObject o = new JSONObject(result);
				js = o.getJSONArray("statuses");
			}

			tmpList = WBSHManage.getHomeTimeLine(js);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	boolean sohu_getPublic() {
		if (searchMethod == 0 || searchMethod == 1) {
			return nulltem();
		}

		try {

			String result = TimeLine.getPublicTimeLine();

			JSONArray js = new JSONArray();
			if (result.startsWith("[")) {

				js = new JSONArray(result);
			} else {
				JSONObject o = new JSONObject(result);
				js = o.getJSONArray("statuses");
			}

			tmpList = WBSHManage.getHomeTimeLine(js);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Reports failure, so newSearch returns false for this feed on Sohu.
	 */
	boolean sohu_getHotComments() {
		return false;
	}

	boolean sohu_getHotZF() {
		return false;
	}

	//-----------------------------------------------uu
	boolean uu_getHotZF() {
		// 热门转发 微博
		String tmMin = null;
		// Bounds for the UU request: refresh passes minid to get posts newer than the top one,
		// load-more passes maxid to get older ones, and first load passes neither.
		String tmMax = null;
		if (searchMethod == 0) {
			tmMin = minid;
			tmMax = null;
		} else if (searchMethod == 1) {
			tmMin = null;
			tmMax = maxid;
		}
		try {
			Log.d("uu", "minid is " + minid);
			String results = UUManager.getHotRetweet(this, pagenum, tmMin,
					tmMax);
			tmpList = UUManager.getStatusesWith(results);
			if (list.size() > 0) {
				Log.d("uu", "list first id is " + list.get(0).idstr);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Same bound selection as uu_getHotZF, applied to hot comments.
	 */
	boolean uu_getHotComments() {
		// 热门评论 微博
		String tmMin = null;
		String tmMax = null;
		if (searchMethod == 0) {
			tmMin = minid;
			tmMax = null;
		} else if (searchMethod == 1) {
			tmMin = null;
			tmMax = maxid;
		}
		try {
			String results = UUManager.getHotComment(this, pagenum, tmMin, tmMax);
			tmpList = UUManager.getStatusesWith(results);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same bound selection, with the keyword added to the request.
	 */
	boolean uu_getSearch() {
		// 搜索 微博
		String tmMin = null;
		String tmMax = null;
		if (searchMethod == 0) {
			tmMin = minid;
			tmMax = null;
		} else if (searchMethod == 1) {
			tmMin = null;
			tmMax = maxid;
		}
		try {
			String results = UUManager.getStatusSearch(this, key, pagenum, tmMin, tmMax);
			tmpList = UUManager.getStatusesWith(results);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Same bound selection for the public timeline.
	 */
	boolean uu_getPublic() {
		// 随便看看 微博
		String tmMin = null;
		String tmMax = null;
		if (searchMethod == 0) {
			tmMin = minid;
			tmMax = null;
		} else if (searchMethod == 1) {
			tmMin = null;
			tmMax = maxid;
		}
		try {
			String results = UUManager.getPublicTimeLine(this, pagenum, tmMin,
					tmMax);
			tmpList = UUManager.getStatusesWith(results);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	// 依据微博类型来读取不同的数据
	private boolean getHotZF() {
		// 热门转发 微博
		boolean b = false;
		// Any provider type outside the five cases leaves b false.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			b = uu_getHotZF();
			break;
		case Globle.WEIBO_TYPE_SINA:
			b = sina_getHotZF();
			break;
		case Globle.WEIBO_TYPE_QQ:
			b = qq_getHotZF();
			break;
		case Globle.WEIBO_TYPE_163:
			b = wy163_getHotZF();
			break;
		case Globle.WEIBO_TYPE_SOHU:
			b = sohu_getHotZF();
			break;
		default:
			break;
		}
		return b;
	}

	/**
	 * Routes the public-timeline fetch by provider; unknown types return false.
	 */
	boolean getPublic() {
		// 随便看看
		boolean b = false;
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			b = uu_getPublic();
			break;
		case Globle.WEIBO_TYPE_SINA:
			b = sina_getPublic();
			break;
		case Globle.WEIBO_TYPE_QQ:
			b = qq_getPublic();
			break;
		case Globle.WEIBO_TYPE_163:
			b = wy163_getPublic();
			break;
		case Globle.WEIBO_TYPE_SOHU:
			b = sohu_getPublic();
			break;
		default:
			break;
		}
		return b;
	}

	/**
	 * Routes the hot-comments fetch by provider; unknown types return false.
	 */
	boolean getHotComments() {
		// 热门评论
		boolean b = false;
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			b = uu_getHotComments();
			break;
		case Globle.WEIBO_TYPE_SINA:
			b = sina_getHotComments();
			break;
		case Globle.WEIBO_TYPE_QQ:
			b = qq_getHotComments();
			break;
		case Globle.WEIBO_TYPE_163:
			b = wy163_getHotComments();
			break;
		case Globle.WEIBO_TYPE_SOHU:
			b = sohu_getHotComments();
			break;
		default:
			break;
		}
		return b;
	}

	// 依据微博类型来读取不同的数据
	@Override
	public boolean newSearch() {
		// Starts from an empty batch so a fetcher that skips its request, such as Sina search with
		// no key, still leaves a valid list for the merge.
		tmpList = new ArrayList<SinaStatuses>();
		boolean b=false;
		if (title.equals("热门转发")) {
			b=getHotZF();
			return b;// 热门转发
		} else if (title.equals("随便看看")) {
			b=getPublic();
			return b;// 随便看看
		} else if (title.equals("热门评论")) {
			b=getHotComments();
			return b;// 热门评论
		} else if(title.equals("搜索微博")){
			b=getRearchs();
			return b;
		}
		// Reached only when title matches none of the four feeds; b is still false.
		return b;
	}
	
	
	/**
	 * Routes the search fetch by provider; unknown types return false.
	 */
	private boolean getRearchs() {
		// 搜索 微博
		boolean b = false;
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			b = uu_getSearch();
			break;
		case Globle.WEIBO_TYPE_SINA:
			b = sina_getSearch();
			break;
		case Globle.WEIBO_TYPE_QQ:
			b = qq_getSearch();
			break;
		case Globle.WEIBO_TYPE_163:
			b = wy163_getSearch();
			break;
		case Globle.WEIBO_TYPE_SOHU:
			b = sohu_getSearch();
			break;
		default:
			break;
		}
		return b;

	}

	@Override
	public void searchSuccessful() {

		// A batch of fewer than 2 posts ends paging; for example, a load-more returning 1 post
		// sets hasNext false.
		if (searchMethod == 1
				|| searchMethod == -1) {
			if (tmpList.size() < 2) {
				hasNext = false;
			} else {
				hasNext = true;
			}
		}

		if (searchMethod == 0) {// 下拉加载更新
			// Refresh puts the new posts first, then appends old posts from the index
			// Globle.getXiaLaIndex gives for this provider.
			int i = Globle.getXiaLaIndex(mApp.getCURRECT_WBTYPE());
			for (; i < list.size(); i++) {
				tmpList.add(list.get(i));
			}
			list = tmpList;

		} else if (searchMethod == 1) {// 上拉加载更多
			// Load-more appends the new batch to list, skipping the entries before the index
			// Globle.getMoreIndex computes from maxid and the provider.
			int i = Globle.getMoreIndex(maxid, mApp.getCURRECT_WBTYPE());

			for (; i < tmpList.size(); i++) {
				list.add(tmpList.get(i));

			}
		} else {
			list = tmpList;
		}
		listview.setListAndStart(list, this, this, hasNext);

		// Example: 15 posts shown and a load-more adds 14, so the view jumps to row 15 and
		// downIndex becomes 29.
		if (searchMethod == 1) {
			listview.setSelection(downIndex);
		}
		downIndex = list.size();

		// The new bounds come from the merged list, so the next UU refresh or load-more continues
		// from its first and last posts.
		if (list.size() > 0) {
			minid = list.get(0).idstr;
			maxid = list.get(list.size() - 1).idstr;

		} else {
			// An empty result resets all paging back to a first load.
			initdata();
		}
	}

	@Override
	public void downloadDone(ListView listView) {

	}

	@Override
	public boolean getstatu() {
		return false;
	}

	@Override
	public void requestUpdateListView(ListView listView) {
		// Full reload: first-load mode, reset paging, fetch again.
		searchMethod = -1;
		initdata();
		search();
	}

	/**
	 * Reuses a single dialog per activity, creating it on the first call only.
	 */
	public void showProgressDialog(final Context context) {
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(context);

		}

		progressDialog.setTitle(Globle.PROGRASS_TITLE);
		progressDialog.setMessage(Globle.PROGRASS_CONTANT);
		// isProcessing is set even when the dialog is already visible.
		isProcessing = true;

		// The isShowing check keeps a repeated call from showing the dialog a second time.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		// isProcessing is cleared only when a visible dialog is actually cancelled.
		if (progressDialog != null && progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}

	}

}
