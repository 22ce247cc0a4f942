/*
 * Shows a paged list of hot topics for the microblog type currently chosen in mApp. search() hands
 * this activity to SearchBGAsync; newSearch fetches a page for that type into tmpList and returns
 * whether it succeeded, and searchSuccessful merges tmpList into list according to searchMethod.
 * searchMethod is -1 for a fresh load, 0 for a refresh that puts the new page in front, and 1 for
 * "more" that appends. Paging state (maxid, minid, lastId, hasMore, downIndex) is shared between
 * the two steps and reset by initdate. A tapped topic opens its details for QQ and UU, or, when
 * the editor opened this screen, is returned to the editor.
 */
package com.uu.microblog.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.Trends_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.Topic;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.MyListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TitleAct;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSinaManager;
import com.weibo.net.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;

public class GC_Topic extends TitleAct implements SearchBGAsyncInterface,ListViewOver 
{
	String title;
	
	List<Topic> list;
	
	List<Topic> tmpList;
	
	MyListView listview;
	
	LinearLayout watchmore;
	
	/**
	 * Becomes false when a fresh or "more" page brings fewer than two topics, and the footer is
	 * then removed.
	 */
	boolean hasMore;
	
	/**
	 * Id of the last topic in list; for UU it is the upper bound sent when loading more.
	 */
	String maxid;
	
	/**
	 * Id of the first topic in list; for UU it is the bound sent on a refresh.
	 */
	String minid;
	
	/**
	 * QQ paging cursor: it starts as an empty string for QQ and "0" otherwise, and each QQ reply
	 * replaces it with data.pos.
	 */
	String lastId;
	
	int searchMethod;
	
	/**
	 * Size of list before the latest append; a "more" load scrolls to it, which is the first new
	 * row.
	 */
	int downIndex;
	
	/**
	 * Page size, passed to the UU and QQ requests as a string.
	 */
	String pagenum; 
	
	public ProgressDialog progressDialog;
	
	public  boolean isProcessing = false;
	
	boolean isFromWBEdit;
	
	/**
	 * Result code under which a chosen topic name goes back to the editor.
	 */
	public static int BACKTOWBEDIT = 937234;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_topic);
		
		// A true "message" extra marks that the editor opened this screen for picking a topic.
		isFromWBEdit = getIntent().getBooleanExtra("message", false);
		
		listview = (MyListView) findViewById(R.id.listview);
		// Inflated once and added as a footer by searchSuccessful; tapping it loads the next page.
		watchmore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.watchmore,null);
		list = new ArrayList<Topic>();
		tmpList = new ArrayList<Topic>();
		title=this.getIntent().getStringExtra("title");
		
		// initdate must run before the first search so that it is a fresh load with cleared paging
		// state.
		initdate();
		search();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// List positions are one ahead of list indexes, hence position-1. A position past the last
			// topic is the footer, which loads the next page.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				//点击了列表项，否则是更多视图
				if (position-1 < list.size()) {
					//不是从微博编辑过来
					if (!isFromWBEdit) {
						//判断微博类型（目前支持腾讯和优优）
						if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ || mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU) {
							
							Intent intent=new Intent(GC_Topic.this, TopicDetailActivity.class);
							intent.putExtra("title", list.get(position-1).hot_words);
							intent.putExtra("topicid", list.get(position-1).id);
							startActivity(intent);
						}else{
							Toast.makeText(GC_Topic.this, "当前不支持查看话题详情", Toast.LENGTH_LONG).show();
						}
					}else{
						Intent intent = new Intent(GC_Topic.this,NewWBActivity.class);
						String pass = list.get(position-1).hot_words;
						Log.d("all", "pass is"+pass);
						intent.putExtra("name", pass);
						// The topic name travels in the "name" extra and the screen closes right
						// away.
						setResult(BACKTOWBEDIT, intent);
						finish();	
					}
				}else{
					Globle.soundplay(GC_Topic.this);
					// The footer asks for the next page, which newSearch and searchMethod 1 treat
					// as an append.
					searchMethod=1;
					search();
				}
			}
		});
	}
	
	/**
	 * Resets paging to a fresh load; it also runs on pull-to-refresh, at the start of a fresh Sina
	 * or QQ load, and whenever a merge leaves list empty.
	 */
	void initdate() {
		lastId="0";
		if (mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ) {
			lastId="";
		}
		maxid=null;
		minid=null;
		pagenum="15"; 
		hasMore=true;
		downIndex=0;
		searchMethod=-1;
	}

	void search() {
		new SearchBGAsync(GC_Topic.this,this,true).execute();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Empties tmpList and returns true, as if the search succeeded with no topics; types that
	 * cannot page in the asked direction use it.
	 */
	private boolean getNulTem(){
		tmpList=new ArrayList<Topic>();
		return true;
	}
	
	@Override
	public boolean newSearch() {
		
		// Returns true only when a page was fetched; exceptions are printed and an unknown type
		// also ends in false.
		tmpList = new ArrayList<Topic>();
		switch (mApp.getCURRECT_WBTYPE()) {
		
		case Globle.WEIBO_TYPE_UU:
			
			String tminid=null;
			String tmaxid=null;
			// A fresh load sends neither bound, "more" sends maxid and a refresh sends minid.
			if(searchMethod==1){
				tminid=null;
				tmaxid=maxid;
			}
			else if(searchMethod==0){
				tminid=minid;
				tmaxid=null;
			}
			try {
				String hotTopics = UUManager.getHotTopics(this,pagenum,tminid,tmaxid);
				tmpList = UUManager.getTopicListByStr(hotTopics);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		case Globle.WEIBO_TYPE_SINA:
			
			// Sina has no "more" paging, and a refresh fetches the same weekly hot list as a fresh
			// load.
			if (searchMethod == 1) {
				return getNulTem();
			} else if (searchMethod == -1) {
				initdate();
			}
			
			try {
				tmpList = WBSinaManager.getTopicWeekhot(this);
				System.out.println("new list size is "+list.size());
				return true;
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			
			// QQ has no refresh; fresh and "more" loads page with lastId.
			if (searchMethod == 0) {
				return getNulTem();
			} else if (searchMethod == -1) {
				initdate();
			}
			try {
				
				JSONObject jo = new JSONObject(new Trends_API().ht(WBQQManager.getOAuth(),
						WBQQManager.FORMAT, "1", pagenum, lastId));
				JSONObject jo2 = jo.getJSONObject("data");
				lastId = jo2.getString("pos");
				JSONArray al = jo2.getJSONArray("info");
				tmpList = new ArrayList<Topic>();
				for (int i = 0; i < al.length(); i++) {
					JSONObject jo3 = al.getJSONObject(i);
					Topic topic = new Topic();
					topic.hot_words = jo3.getString("name");
					topic.count = jo3.getInt("tweetnum");
					topic.id = jo3.getString("id");
					tmpList.add(topic);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_163:
			
			// 163 only supports fresh loads of its recommended topics.
			if (searchMethod == 1||searchMethod == 0) {
				return getNulTem();
			}
			
			try {
				tmpList = TBlog.getTopicsWith163(WeiBoJoineds.tblog.getRecommendedTopics());
				return true;
			} catch (TBlogException e) {
				e.printStackTrace(); 
			}
			
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void searchSuccessful() {
		
		// Only fresh and "more" loads update hasMore; a refresh leaves it as it was.
		if (searchMethod == 1 || searchMethod == -1) {
			if (tmpList.size() < 2) {
				hasMore = false;
			} else {
				hasMore = true;
			}

		}
		System.out.println("searchmothod is "+searchMethod);
		// Refresh: the new page comes first, followed by the old topics from the index
		// Globle.getXiaLaIndex gives for the type.
		if (searchMethod == 0) {
			
			//刷新
			for (int i = Globle.getXiaLaIndex(mApp.getCURRECT_WBTYPE()); i < list.size(); i++) {
				tmpList.add(list.get(i));
			}
			list = tmpList;
		} else if (searchMethod == 1) {
			
			//更多
			for (int i = Globle.getMoreIndex(maxid,mApp.getCURRECT_WBTYPE()); i < tmpList.size(); i++) {
				list.add(tmpList.get(i));
			}
		} else
			list = tmpList;
		System.out.println("list size is "+list.size());
		// A new adapter is built over the whole list after every merge.
		listview.setAdapter(new AdaperTopic(GC_Topic.this, list), GC_Topic.this, GC_Topic.this);
		
		// The footer is added only if none exists, and then removed at once when nothing more can
		// be loaded.
		if (listview.getFooterViewsCount() == 0) {
			
			listview.addFooterView(watchmore);
		}
		
		if (!hasMore) {
			
			listview.removeFooterView(watchmore);
		}
		
		// Example: 15 topics shown and a "more" page of 15 appended, so it scrolls to row 15 and
		// downIndex becomes 30.
		if (searchMethod == 1) {
			
			listview.setSelection(downIndex);
		}
		
		downIndex = list.size();
		
		// The bounds come from the first and last topic; an empty list resets paging to a fresh
		// load.
		if (list.size() > 0) {
			
			minid = list.get(0).id;
			maxid = list.get(list.size() - 1).id;
		} else {
			
			initdate();
		}
	}

	@Override
	public void downloadDone(ListView lv) {
		
	}

	@Override
	public void requestUpdateListView(ListView lv) {
		
		// Pull-to-refresh always reloads from scratch rather than using minid.
		searchMethod=-1;
		initdate();
		search();
	}

	@Override
	public boolean getstatu() {
		// Always false.
		return false;
	}
	
	/**
	 * Shows only the hot_words of each topic, one row per topic.
	 */
	public class AdaperTopic extends BaseAdapter {
		List<Topic> list;
		Context context;

		public AdaperTopic(Context context, List<Topic> list) {

			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {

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
		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout v;
			// A reused row stores itself as its tag, so the TextView is looked up again on every
			// bind.
			if (convertView == null) {
				v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listitem_topic, null);
				convertView = v;
				convertView.setTag(v);
			} else {
				v = (RelativeLayout) convertView.getTag();
			}

			TextView tv = (TextView) v.findViewById(R.id.topic_tv);

			tv.setText(list.get(position).hot_words);

			return convertView;
		}

	}
	
	public void showProgressDialog(Context context) {

		// One dialog is created lazily and reused; isProcessing is set even when it is already
		// showing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle(Globle.PROGRASS_TITLE);
		progressDialog.setMessage(Globle.PROGRASS_CONTANT);
		isProcessing = true;
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {

			// isProcessing is cleared only if the dialog is still showing.
			if (progressDialog.isShowing()) {
				isProcessing = false;
				progressDialog.cancel();
			}
		}
	}
}
