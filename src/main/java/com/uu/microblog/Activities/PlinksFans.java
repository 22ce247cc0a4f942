/*
 * Lists the followers of a user, or of the signed-in account when the "message" extra is true, for
 * the service chosen by mApp.getCURRECT_WBTYPE(). search starts SearchBGAsync. newSearch fetches
 * one page into newList using a cursor for each service: a page number or offset from pageCode,
 * Sina's next_cursor, or UU's last listed id. searchSuccessful replaces or extends fansList,
 * rebinds the adapter and keeps the watchmore footer only while more pages are expected. Tapping a
 * follower opens their profile, or, in message mode, opens NewWBActivity addressed to them.
 */
package com.uu.microblog.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.weibo.api.Friends_API;
import com.uu.microblog.Adapters.AdaptFans;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ActivitySYS;
import com.uu.microblog.utils.MyListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.SocialGraph;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.PagableResponseList;
import t4j.data.User;

public class PlinksFans extends ActivitySYS
implements SearchBGAsyncInterface,ListViewOver
{
	MyListView listView;
	List<SinaUser> fansList;
	LinearLayout watchmore;
	int downIndex;
	boolean hasnext;
	String idstr;
	String pagenum = "30";
	/**
	 * pageCode counts full pages received so far; sina_nextcourse holds the cursor Sina returned
	 * last.
	 */
	int pageCode,searchmethod,sina_nextcourse;
	boolean onlyself;
	List<SinaUser> newList;

	/**
	 * Back to the first page in replace mode; used on create and on refresh.
	 */
	void init() {
		pageCode = 0;
		pagenum = "30";
		sina_nextcourse = 0;
		searchmethod = 0;
		hasnext = true;
		downIndex = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.plinks_fans);
		onlyself = getIntent().getBooleanExtra("message", false);
		listView = (MyListView) findViewById(R.id.listview);
		fansList = new ArrayList<SinaUser>();
		idstr = getIntent().getStringExtra("idstr");
		watchmore = (LinearLayout) LayoutInflater.from(PlinksFans.this)
				.inflate(R.layout.watchmore, null);
		System.out.println("idstr is"+getIntent().getStringExtra("idstr"));
		init();
		search();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position maps to fansList index position-1. Anything beyond the list is the
				// watchmore footer.
				if ((position - 1) < fansList.size()) {
					if (!onlyself) {
						Intent it = new Intent(PlinksFans.this,PersonalInfoActivity.class);
						// The profile is looked up by id; QQ also needs the name.
						it.putExtra("uid", fansList.get(position-1).id);
						if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ) {
							it.putExtra("qqname", fansList.get(position-1).name);
						}
						startActivity(it);
					} else {
						Intent it = new Intent(PlinksFans.this,
						NewWBActivity.class);
				it.putExtra("type", Globle.WBSENT_SX);
				it.putExtra("idstr", fansList.get(position-1).id);
				it.putExtra("name", fansList.get(position-1).name);
				it.putExtra("message", "私  信");
				startActivity(it);
				// Finishing here means that leaving NewWBActivity does not return to this list.
				finish();
					}
				} else {// 下载更多 在这里
					Globle.soundplay(PlinksFans.this);
					searchmethod = 1;
					search();
				}
			}
		});
	}
	void search() {
		new SearchBGAsync(this, this, true).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean newSearch() {
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SOHU:
			if (onlyself) {
				idstr = mApp.getSohuid();
			}
			try {
				// Sohu pages start at 1, so pageCode 0 requests page 1, with 20 users per page.
				String str = SocialGraph.followers(idstr, (pageCode+1)+"", "20");
				newList = WBSHManage.getUsersWithJSONARR(new JSONArray(str));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_163:
			if (onlyself) {
				idstr = mApp.getWyid();
			}
			try {
				// The offset is pagenum times pageCode; for example, 30 × 2 = 60 after two full
				// pages.
				PagableResponseList<User> users = WeiBoJoineds.tblog.followers(Long
						.valueOf(idstr), Long.valueOf(Integer.valueOf(pagenum)
						* pageCode));
				List<User> newUsers = new ArrayList<User>();
				for (int i = 0; i < users.size(); i++) {
					newUsers.add(users.get(i));
				}
				newList = TBlog.getSinaUsersWithUsers(newUsers);
				return true;
			} catch (TBlogException e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			String name = null;
			if (onlyself) {
				name = mApp.getQQName();
			} else {
				// For other users, QQ identifies the user by the "name" extra, not by idstr.
				name = getIntent().getStringExtra("name");
			}
			Friends_API friends_API = new Friends_API();
			try {
				String str = friends_API.user_fanslist(WBQQManager.getOAuth(),
						WBQQManager.FORMAT, pagenum, (Integer.valueOf(pagenum)
								* pageCode)
								+ "", name);
				newList = WBQQManager.getUserS(str);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_UU:
		{
			if (onlyself) {
				idstr = null;
			}
			// when loading more, continue after the last user already listed
			String tmax = null;
			if (searchmethod == 1) {
				// Requires fansList to be non-empty, since it reads the last element.
				tmax = fansList.get(fansList.size() - 1).id;
			}
			try {
				String suu = UUManager.getFans(PlinksFans.this, idstr, "30", null, tmax);
				newList = UUManager.getUserList(suu);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case Globle.WEIBO_TYPE_SINA:
			if (onlyself) {
				idstr = mApp.getSinaid();
			}
			try {
				String str = WBSinaManager
						.getRelationsWithUserId(PlinksFans.this, Weibo
								.getInstance(), idstr, sina_nextcourse,
								pagenum, "friendships/followers.json");
				JSONObject json = new JSONObject(str);
				// The cursor Sina returns is stored so the next call continues from it.
				sina_nextcourse = json.getInt("next_cursor");
				newList = WBSinaManager.getRelationListWithUserId(str);
				return true;
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	@Override
	public void searchSuccessful() {
		// A page shorter than the requested size (30, or 20 for Sohu) means no more pages. For
		// example, 25 followers set hasnext false, and pageCode stays as it was.
		int numsign=30;
		if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_SOHU) numsign = 20;
		if (newList.size() < numsign) {
			hasnext = false;
		} else {
			hasnext = true;
		}
		if (hasnext) {
			pageCode++;
		}

		//下拉
		if (searchmethod == 0) {
			// Replace mode takes newList itself as fansList.
			fansList = newList;
		} else {
			int index = 0;
			if(fansList.size()>0){ //去掉重复的weibo
				// Starts appending at the index Globle.getMoreIndex gives for this service,
				// skipping that many leading items of the new page.
				index = Globle.getMoreIndex("5990", mApp.getCURRECT_WBTYPE());
			}
			for (int i = index; i < newList.size(); i++) {
				fansList.add(newList.get(i));
			}
		}
		listView.setAdapter(new AdaptFans(this, fansList), this, this);
		if (searchmethod == 1) {
			listView.setSelection(downIndex);
		}
		downIndex = fansList.size();
		// The footer is added once and then removed after the last page has arrived.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(watchmore);
		}
		if (!hasnext) {
			listView.removeFooterView(watchmore);
		}
	}

	
	@Override
	public void downloadDone(ListView listView) {
	}

	@Override
	public void requestUpdateListView(ListView listView) {
		// A refresh resets to page one in replace mode and loads again.
		init();
		search();
	}

	@Override
	public boolean getstatu() {
		return false;
	}
}
