/*
 * Shows the posts for one topic, given by the "title" and "topicid" extras, in a BlogListView with
 * paging. Each fetch runs through SearchBGAsync with this activity as its callback. newSearch
 * fills tmpList from the current account type's API, and searchSuccessful then replaces or extends
 * list from it, so newSearch must run first. The paging fields (searchMethod, pageinfo, pageflag,
 * minId, maxId, downIndex) carry state between fetches, and init resets them.
 */
package com.uu.microblog.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.weibo.api.Statuses_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TitleAct;
import com.uu.microblog.utils.WBQQManager;
import com.weibo.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicDetailActivity extends TitleAct implements ListViewOver,
		SearchBGAsyncInterface {
	BlogListView listView;
	List<SinaStatuses> list;
	List<SinaStatuses> tmpList;
	String topicName;
	int downIndex;
	// 网易参数
	String topicId;
	// QQ参数设定
	String pageinfo;
	String pageflag;
	String pageNum;
	// 新浪参数设定
	String minId;
	String maxId;
	boolean hasNext;

	// 搜索模式:0为新建列表，1为加载更多
	int searchMethod;
	/**
	 * Resets paging for a first-page fetch. A refresh and an empty result both come back here, and
	 * searchMethod returns to 0 so the next result replaces the list.
	 */
	void init() {
		pageNum = "10";
		searchMethod = 0;
		// 腾讯参数

		pageinfo = "";
		pageflag = "4";

		// 新浪参数
		minId = "";
		maxId = "";
		hasNext = true;
		downIndex = 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail);


		listView = (BlogListView) findViewById(R.id.listview);
		 topicName = getIntent().getStringExtra("title");
		 topicId = getIntent().getStringExtra("topicid");
		list = new ArrayList<SinaStatuses>();
		init();
		updata();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions sit one above list indices, so position 1 opens list.get(0). A
				// position past the list, such as list.size() + 1, counts as the load-more row and
				// fetches the next page instead.
				if (position - 1 < list.size()) {
					System.out.println("press item " + position);
					// The chosen post is handed over through a static field, not through the
					// intent.
					WBDetailActivity.mSinaStatuses = list.get(position - 1);
					Intent intent = new Intent(TopicDetailActivity.this,
							WBDetailActivity.class);
					startActivity(intent);
				} else {
					Globle.soundplay(TopicDetailActivity.this);
					searchMethod = 1;
					updata();
				}
			}
		});
	}

	void updata() {
		new SearchBGAsync(this, this, true).execute();
	}

	@Override
	public void downloadDone(ListView mlistview) {
		System.out.println("TopicDetail更新成功");
	}

	@Override
	public void requestUpdateListView(ListView listview) {
		// 刷新
		init();
		updata();

	}
	@Override
	public boolean getstatu() {
		return false;
	}
	@Override
	public boolean newSearch() {
		tmpList = new ArrayList<SinaStatuses>();
		// tmpList starts empty, so a failed call leaves nothing to merge. Any type other than
		// WEIBO_TYPE_QQ and WEIBO_TYPE_UU returns false.
		switch (mApp.getCURRECT_WBTYPE()) {
		
		// 腾讯
		case Globle.WEIBO_TYPE_QQ:
			// 加载更多模式
			if (searchMethod == 1) {
				pageflag = "1";
			}
			try {
				String response = new Statuses_API().ht_timeline(
						WBQQManager.getOAuth(), WBQQManager.FORMAT, topicName,
						pageflag, pageinfo, pageNum);
				tmpList = WBQQManager.getListStatus(response);
				// 有结果时更新pageinfo
				if (tmpList.size() > 0) {

					// The cursor, read from data.pageinfo in the response, only moves when the
					// page had results. An empty page leaves the next load-more request at the
					// same position.
					pageinfo = new JSONObject(response).getJSONObject("data")
							.getString("pageinfo");
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		case Globle.WEIBO_TYPE_UU:
			String tmax="";
			// A new list asks with an empty max id; load more passes maxId, the idstr of the last
			// loaded post.
			if (searchMethod == 1) {
				tmax=maxId;
			}
			
			try {
				
				String rlt=UUManager.getStatuesWithTopic(this, topicId, pageNum, null, tmax);
				tmpList=UUManager.getStatusesWith(rlt);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		default:
		}
		return false;
	}

	@Override
	public void searchSuccessful() {
		// Zero or one result marks the end of the topic, and hasNext is passed on to
		// setListAndStart.
		if (tmpList.size() < 2) {
			hasNext = false;
		} else {
			hasNext = true;
		}
		// 新建列表
		if (searchMethod == 0) {
			list = tmpList;
		} else {
			// 获取更多
			int cIndex = Globle.getMoreIndex(maxId, mApp.getCURRECT_WBTYPE());
			// Globle.getMoreIndex gives the first index of tmpList to keep; with cIndex 1 and ten
			// results, items 1 to 9 are appended.
			for (int i = cIndex; i < tmpList.size(); i++) {
				list.add(tmpList.get(i));
			}
		}
		listView.setListAndStart(list, this, this, hasNext);
		// downIndex still holds the old list size here, so after loading more the list jumps to
		// that position. It is updated only afterwards.
		if (searchMethod == 1) {
			listView.setSelection(downIndex);
		}
		downIndex = list.size();
		// 设置ID
		if (list.size() > 0) {
			// maxId comes from the last post and feeds the next load-more request. An empty list
			// resets all paging through init.
			minId = list.get(0).idstr;
			maxId = list.get(list.size() - 1).idstr;
			
		} else {
			init();
		}
	}
}
