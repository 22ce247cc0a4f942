/*
 * Shows the list of accounts a given user follows on whichever microblog service is currently
 * selected, one page at a time. onCreate reads the intent extras, resets paging with init and
 * calls updata, which hands this activity to a SearchBGAsync task. newSearch fetches one page into
 * newList, and searchSuccessful either replaces attionlist with it or appends it, then rebinds the
 * list view. searchmethod, pageCode, sina_nextcourse and hasnext are shared between these steps
 * and decide whether the next request starts over or continues. Tapping a user either returns the
 * user to the caller or opens their profile; tapping past the last user loads the next page.
 */
package com.uu.microblog.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class PlinksAttention extends ActivitySYS implements
		SearchBGAsyncInterface, ListViewOver {
	MyListView listView;// 展示关注人的列表视图
	List<SinaUser> attionlist;// 添加搜索的关注人
	List<SinaUser> newList;// 服务器返回的有限数量

	String idstr;// 将要被查询人的id
	String name;// 被查询人的微博名称
	String pagenum;// 每次返回页面数

	int pageCode;// 当前返回列表的页码

	LinearLayout watchmore;// 更多按钮

	/**
	 * Used as the result code for setResult when a user's screen name is sent back to the weibo
	 * editor.
	 */
	public static int BACKTOWBEDIT = 2818972;// 点击回到写微博

	boolean isFromWBEdit;// 是否是从编辑微博－》@到本页的
	int sina_nextcourse;// 新浪用户指针,建议随时更新为新浪返回指针
	int downIndex;// 记录点击更多后换上数据的坐标

	int searchmethod;// 0代表最新刷新，1代表下滑刷新
	boolean hasnext;// 是否有下一页——判断依据是微博数小于每页数
	private String flag;
	
	/**
	 * Puts paging back on the first page in replace mode (searchmethod 0); runs on create and on
	 * every pull-to-refresh request.
	 */
	void init() {
		pageCode = 0;
		pagenum = "30";

		sina_nextcourse = 0;
		searchmethod = 0;
		hasnext = true;
		downIndex = 0;
	}

	void updata() {
		new SearchBGAsync(this, this, true).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinks_attention);

		// When true, a tapped user is handed back instead of opened, and newSearch swaps idstr for
		// the logged-in account's own id (or null for UU).
		isFromWBEdit = getIntent().getBooleanExtra("message", false);

		flag = getIntent().getStringExtra("flag");
		
		// The "more" footer row is inflated once here; searchSuccessful adds it at most once and
		// removes it when there is no next page.
		watchmore = (LinearLayout) LayoutInflater.from(PlinksAttention.this)
				.inflate(R.layout.watchmore, null);

		listView = (MyListView) findViewById(R.id.listview);

		name = getIntent().getStringExtra("name");
		idstr = getIntent().getStringExtra("idstr");

		attionlist = new ArrayList<SinaUser>();
		newList = new ArrayList<SinaUser>();

		init();
		System.out.println("user name is " + name);
		updata();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row n of attionlist sits at list position n + 1, so any position beyond the list
				// is the footer row, which loads another page.
				if (position - 1 < attionlist.size()) {
					if (isFromWBEdit) {
						// A "MessageActivity" flag opens a private-message composer for the tapped
						// user; otherwise only the screen name is returned to the caller through
						// setResult.
						if(flag != null && flag.equals("MessageActivity")){
							Intent i = new Intent(PlinksAttention.this,
									NewWBActivity.class);
							i.putExtra("type", Globle.WBSENT_SX);
							i.putExtra("idstr", attionlist.get(position - 1).id);
							i.putExtra("name", attionlist.get(position - 1).name);
							i.putExtra("message", "私  信");
							startActivity(i);
							PlinksAttention.this.finish();
						}else{
							Intent i = new Intent(PlinksAttention.this,
									NewWBActivity.class);
							String all = attionlist.get(position - 1).screen_name;

							Log.d("all", "pass is" + all);

							i.putExtra("name", all);
							setResult(BACKTOWBEDIT, i);

							PlinksAttention.this.finish();
						}
					} else {
						Intent intent = new Intent(PlinksAttention.this,
								PersonalInfoActivity.class);
						intent.putExtra("uid", attionlist.get(position - 1).id);
						intent.putExtra("qqname",
								attionlist.get(position - 1).name);
						startActivity(intent);
					}
				} else {
					Globle.soundplay(PlinksAttention.this);

					// Append mode: newSearch continues from the current cursor and
					// searchSuccessful adds to the existing list instead of replacing it.
					searchmethod = 1;
					updata();
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true only when the request and its parsing finished without an exception; an
	 * unmatched service type leaves it false.
	 */
	public boolean newSearch() {
		boolean b = false;

		// Each service pages differently: UU continues after the last loaded id, Sina uses the
		// next_cursor it returned, QQ sends offset pagenum * pageCode (page 2 gives "60"), Sohu a
		// 1-based page number of 20 users, and 163 the offset pageCode * 30.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU: {

			if (isFromWBEdit) {
				idstr = null;
			}

			String exitPoint = null;
			if (searchmethod == 1) {
				// The id of the last user already shown, so the UU server continues after that
				// user.
				exitPoint = attionlist.get(attionlist.size() - 1).id;
			}

			try {
				String rlt = UUManager.getFriends(this, idstr, pagenum, null,
						exitPoint);
				newList = UUManager.getUserList(rlt);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case Globle.WEIBO_TYPE_SINA: {
			if (isFromWBEdit) {
				idstr = mApp.getSinaid();
			}

			try {
				String st = WBSinaManager.getRelationsWithUserId(this,
						Weibo.getInstance(), idstr, sina_nextcourse, pagenum,
						"friendships/friends.json");

				JSONObject jsonObject = new JSONObject(st);
				// Stored so that the next Sina call starts at the cursor this response returned.
				sina_nextcourse = jsonObject.getInt("next_cursor");

				newList = WBSinaManager.getRelationListWithUserId(st);

				b = true;
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
			break;
		case Globle.WEIBO_TYPE_QQ: {

			// With a nickname and not picking for the editor, that nickname's follow list is
			// queried; otherwise the authorized account's own list is queried.
			if (!isFromWBEdit && !"".equals(name) && name != null) {
				// 按微博昵称查询其收听列表
				try {
					Friends_API friendsAPI = new Friends_API();

					String rlt = friendsAPI.user_idollist(
							WBQQManager.getOAuth(), WBQQManager.FORMAT, pagenum, ""
									+ Integer.valueOf(pagenum) * pageCode,
							name);

					newList = WBQQManager.getUserS(rlt);
					b = true;

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// 用户查看
				try {
					Friends_API friendsAPI = new Friends_API();

					String rlt = friendsAPI.idollist(WBQQManager.getOAuth(),
							WBQQManager.FORMAT, pagenum,
							"" + Integer.valueOf(pagenum) * pageCode);
					System.out.println("attion rlt is " + rlt);
					newList = WBQQManager.getUserS(rlt);

					b = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
			break;
		case Globle.WEIBO_TYPE_SOHU: {

			if (isFromWBEdit) {
				idstr = mApp.getSohuid();
			}

			int cursor = pageCode + 1;

			try {
				String rlt = SocialGraph.friends(idstr, "" + cursor, "20");
				JSONArray jsonArray = new JSONArray(rlt);
				newList = WBSHManage.getUsersWithJSONARR(jsonArray);

				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;
		case Globle.WEIBO_TYPE_163: {

			if (isFromWBEdit) {
				idstr = mApp.getWyid();
			}

			long cursor = pageCode * Integer.valueOf(pagenum);

			try {
				newList = TBlog.getSinaUsersWithUsers(WeiBoJoineds.tblog
						.friends(Long.valueOf(idstr).longValue(), cursor));
				b = true;
			} catch (TBlogException e) {
				e.printStackTrace();
			}

		}
			break;
		default:
			break;
		}

		return b;
	}

	@Override
	public void searchSuccessful() {

		// The full-page size matches what each request asks for: 30 from pagenum, 20 for Sohu. For
		// example, 30 users returned keeps hasnext true and advances pageCode to 1, while 12 users
		// ends paging and drops the footer.
		int pagingTmp = 30;

		if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SOHU) {
			pagingTmp = 20;
		}

		if (newList.size() < pagingTmp) {
			hasnext = false;
		} else {
			hasnext = true;
		}
		if (hasnext) {
			pageCode++;
		}

		int moreIndex = 0;

		if (searchmethod == 0) {
			attionlist = newList;
		} else {
			// When appending, Globle.getMoreIndex gives the number of leading entries of the new
			// page to skip; nothing is skipped if the list was empty.
			if (attionlist.size() > 0) {
				moreIndex = Globle.getMoreIndex("5990",
						mApp.getCURRECT_WBTYPE());
			}
			for (int i = moreIndex; i < newList.size(); i++) {
				attionlist.add(newList.get(i));
			}
		}
		// The adapter is rebuilt over the whole merged list on every load.
		listView.setAdapter(new AdaptFans(this, attionlist), this, this);

		if (searchmethod == 1) {
			// After appending, the list scrolls to the first new row; downIndex holds the list
			// size from before this page.
			listView.setSelection(downIndex);
		}

		downIndex = attionlist.size();

		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(watchmore);
		}

		if (!hasnext) {
			listView.removeFooterView(watchmore);
		}

	}

	public void downloadDone(ListView listView) {
	}

	/**
	 * Pull-to-refresh discards all paging state and reloads the first page in replace mode.
	 */
	public void requestUpdateListView(ListView listView) {
		init();
		updata();
	}

	public boolean getstatu() {
		return false;
	}

}
