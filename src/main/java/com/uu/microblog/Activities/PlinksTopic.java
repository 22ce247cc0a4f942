/*
 * An activity that lists the topics of the user given by the "idstr" extra, fetched for whichever
 * account type mApp reports. updata passes this activity to a SearchBGAsync as its
 * SearchBGAsyncInterface. newSearch loads one page into newlist, and searchSuccessful merges that
 * page into topicList, rebinds the list and moves the paging cursors. searchMethod decides whether
 * a load replaces the list (0) or appends to it (1). Each account type keeps its own cursor:
 * sinaPage, maxId, or pageflag/pagetime/lastid. initdata resets them all to first-page values.
 */
package com.uu.microblog.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.Fav_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.Topic;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ActivitySYS;
import com.uu.microblog.utils.MyListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSinaManager;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlinksTopic extends ActivitySYS implements
		SearchBGAsyncInterface, ListViewOver {
	MyListView listView;
	/**
	 * topicList backs the adapter, while newlist holds only the page most recently fetched by
	 * newSearch until searchSuccessful consumes it.
	 */
	List<Topic> topicList,newlist;
	/**
	 * minId and maxId are the ids of the first and last shown topic, and maxId is the cursor sent
	 * for the next UU page.
	 */
	String minId, maxId, numPerPage;
	String minTime, maxTime;
	/**
	 * downIndex is the list size before an append, so the view can jump to the first new row.
	 */
	int downIndex, searchMethod;
	/**
	 * This is a one-based page number that advances only after a page of at least two topics.
	 */
	int sinaPage;
	boolean hasnext;
	/**
	 * On the QQ branch pageflag "0" asks for the first page and "1" for a later one, which
	 * pagetime and lastid locate.
	 */
	String pageflag, pagetime, lastid;
	/**
	 * Resets every paging field to first-page values, except that the SOHU type starts maxId at
	 * "-1" instead of "0".
	 */
	void initdata() {
		sinaPage=1;
		minId = "0";
		maxId = "0";
		if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SOHU) {
			maxId = "-1";
		}
		numPerPage = "10";
		downIndex = 0;
		searchMethod = 0;
		hasnext = true;
		pageflag = "0";
		pagetime = "0";
		lastid = "0";

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_topic);
		listView = (MyListView) findViewById(R.id.listview);
		System.out.println("idstr is" + getIntent().getStringExtra("idstr"));
		// topicList must exist before the first load because an append adds to it in place.
		topicList = new ArrayList<Topic>();
		initdata();
		updata();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position-1<topicList.size()) {
					// Only the QQ and UU types can open topic details, and every other type shows
					// a toast instead.
					if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ||
							mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU) {
						Intent intent = new Intent(PlinksTopic.this,
								TopicDetailActivity.class);
						intent.putExtra("title", topicList.get(position-1).hot_words);
						intent.putExtra("topicid", topicList.get(position-1).id);
						PlinksTopic.this.startActivity(intent);
					}else{
						Toast.makeText(PlinksTopic.this, "当前不支持查看话题详情", Toast.LENGTH_LONG).show();
					}

				}else{
					Globle.soundplay(PlinksTopic.this);
					searchMethod=1;
					pageflag="1";
					updata();
				}
			}
		});
	}

	void updata() {
		new SearchBGAsync(this, PlinksTopic.this, true).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean newSearch() {
		// Each case loads one page and returns true. Any failure, and any account type without a
		// case, returns false.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			// The first UU load sends empty ids. An append sends maxId, the id of the last shown
			// topic, and asks for "30" items.
			String tmMinId = "", tmMaxId = "";
			if (searchMethod != 0) {
				tmMaxId = maxId;
			}
			try {
				String result = UUManager.getUserThreads(this, getIntent()
						.getStringExtra("idstr"), "30", tmMinId, tmMaxId);
				 newlist = UUManager.getTopicListByStr(result);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_SINA:
			// The SINA page is addressed by the sinaPage number, with numPerPage items per page.
			String pageIndex = "" + sinaPage;
			try {
				 newlist = WBSinaManager.getTopicWithUserid(this,
						Weibo.getInstance(),
						getIntent().getStringExtra("idstr"), numPerPage,
						pageIndex);
				return true;
			} catch (WeiboException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			String name = getIntent().getStringExtra("name");
			// QQ topics load only when the "name" extra is empty, missing, or equal to the
			// logged-in QQ name.
			if ("".equals(name) || name == null
					|| mApp.getQQName().equals(name)) {
				try {
					Fav_API favAPI = new Fav_API();
					JSONObject obj;
					String rlt = favAPI.list_ht(WBQQManager.getOAuth(),
							WBQQManager.FORMAT, numPerPage, pageflag,
							pagetime, lastid);
					newlist = WBQQManager.getTopicList(rlt);
					// The last entry of data.info supplies the timestamp and id that the next QQ
					// request pages from.
					if (newlist.size() > 0) {
						obj = new JSONObject(rlt);
						obj = obj.getJSONObject("data");
						JSONArray arr = obj.getJSONArray("info");
						JSONObject o = arr.getJSONObject(arr.length() - 1);
						pagetime = o.getString("timestamp");
						lastid = o.getString("id");
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void searchSuccessful() {
		// Fewer than two topics ends paging. For example, a SINA page of 10 topics moves sinaPage
		// from 1 to 2.
		if (newlist.size()<2) {
			hasnext=false;
		}else{
			hasnext=true;
		}
		if (hasnext&&mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_SINA) {
			sinaPage++;
		}
		if (searchMethod == 0) {
			topicList = newlist;
		} else {
			// When appending, newlist entries before the index from Globle.getMoreIndex are
			// skipped.
			for (int i = Globle.getMoreIndex(maxId,mApp.getCURRECT_WBTYPE()); i < newlist
					.size(); i++) {
				topicList.add(newlist.get(i));
			}
		}
		listView.setAdapter(new AdaperTopic(this, topicList), this, this);
		// After an append, selecting the old size lands on the first new row: with 10 topics shown
		// and 10 appended, row 10 is selected.
		if (searchMethod == 1) {
			listView.setSelection(downIndex);
		}
		downIndex = topicList.size();
		if (topicList.size() > 0) {
			minId = topicList.get(0).id;
			maxId = topicList.get(topicList.size() - 1).id;
		} else {
			// An empty result resets paging, so the next load starts from the first page again.
			initdata();
		}

	}

	/**
	 * Shows each topic's hot_words in a listitem_topic row and reuses convertView when the list
	 * supplies one.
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
			RelativeLayout holder = null;
			if (convertView == null) {
				holder = (RelativeLayout) (LayoutInflater.from(this.context)
						.inflate(R.layout.listitem_topic, null));
				convertView = holder;
				// The tag is the row layout itself, so the reuse branch can cast it back.
				convertView.setTag(holder);
			} else {
				holder = (RelativeLayout) convertView.getTag();
			}
			TextView tv = (TextView) holder.findViewById(R.id.topic_tv);
			tv.setText(list.get(position).hot_words);
			return convertView;
		}
	}

	@Override
	public void downloadDone(ListView listView) {

	}

	@Override
	public void requestUpdateListView(ListView listView) {
		initdata();
		updata();
	}

	@Override
	public boolean getstatu() {
		return false;
	}
}
