/*
 * Shows three message lists (mentions, comments, and the TYPE_SX list) for whichever microblog
 * service mApp currently holds, and loads them page by page. itemClick starts a SearchBGAsync with
 * this activity as its callback: newSearch fetches one page into tmpAtMe, tmpComment or tmplistSX
 * and returns true on success, and searchSuccessful merges that page into the displayed list and
 * moves the cursors. The shared state is searchMethod (-1 first load, 0 pull-down, 1 load more),
 * the id and time cursors, and the QQ paging fields. initdata must run before a fresh load, and
 * each successful merge leaves searchMethod at 1 so the next request loads older items. Unread
 * badges come from mApp.getTip() and are redrawn when a MessageTip broadcast arrives between
 * onResume and onPause.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.Info_API;
import com.tencent.weibo.api.Private_API;
import com.uu.microblog.Data.ActivityStackControlUtil;
import com.uu.microblog.Data.BroadcastAction;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SX;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.implement.WBJoinsItemClick;
import com.uu.microblog.utils.BlogListView;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.MyListView;
import com.uu.microblog.utils.SXDialog;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.Comment;
import com.uu.souhu.data.TimeLine;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.DirectMessage;
import t4j.data.Paging;

public class MessageActivity extends ManageActivity implements
		WBJoinsItemClick, SearchBGAsyncInterface,ListViewOver {

	// 消息分为@消息、评论和私信，三类用不同的type定义
	static final int TYPE_ATME = 0;
	/**
	 * CURRECT_TYPE is set to one of these values. newSearch and searchSuccessful branch on it.
	 */
	static final int TYPE_COMMENT = 1;
	static final int TYPE_SX = 2;

	public static int ChooseFans = 622342;

	// 显示微博列表的容器
	LinearLayout llt_weiboList;
	// 点击显示、隐藏微博列表的按钮
	ImageButton btn_show;
	// 三个选项
	RadioButton btn_at, btn_tk, btn_sx;
	// 记录当前的选项
	int btn_index;
	// 三个选项显示的独立页面
	LinearLayout llt_at, llt_tk, llt_sx;
	MyListView listview_sx;
	BlogListView listView_at, listView_tk;
	/**
	 * These are the lists the views show. searchSuccessful replaces them on a first load or
	 * pull-down, and appends to them on a load more.
	 */
	List<SinaStatuses> listAtme, listComment,listQQComment;
	/**
	 * These hold the page newSearch just fetched until searchSuccessful merges it. On a pull-down
	 * the temporary list itself becomes the displayed list.
	 */
	List<SinaStatuses>tmpComment,tmpAtMe;
	/**
	 * listSX backs AdapterSX through the outer field, and tmplistSX is its fetched page, used the
	 * same way as the lists above.
	 */
	List<SX> listSX,tmplistSX;
	// 记录当前类型
	static int CURRECT_TYPE = 0;
	/**
	 * Rebuilt on every onResume, and its view replaces whatever llt_weiboList held.
	 */
	WeiBoJoineds wbj;
	// 下拉刷新时用于记录当前位置
	int downIndex;
	// 是否还有更多数据可加载
	boolean hasnext;
	/**
	 * Registered in onResume. unregist clears it so the second of onPause and onStop does nothing.
	 */
	MainCtrlReceiver tipRec;
	/**
	 * Unread counts copied from mApp.getTip() by resetTip. A value of 0 hides the matching badge.
	 */
	int cmt;
	int atme;
	int dm;
	TextView tv_attip,tv_pltip,tv_sxtip;
	/**
	 * weibotypeLast is the service type seen at the last pause, and onResume reloads when it
	 * differs. uuSXCount keeps the "count" field of the last UU TYPE_SX reply.
	 */
	int weibotypeLast,uuSXCount;
	LinearLayout llt_writesx;
	public ProgressDialog progressDialog ;
	/**
	 * Set true whenever showProgressDialog runs, and back to false only when closeProgressDialog
	 * cancels a dialog that is showing.
	 */
	public boolean isProcessing ;
	/**
	 * minId and maxId are the ids of the first and last displayed items and serve as the since and
	 * max cursors. numPerPage is the page size, parsed with Integer.valueOf for Paging.
	 */
	String minId, maxId, numPerPage;
	/**
	 * QQ paging. pageflag "2" is paired with the newest item's time and id for a pull-down, and
	 * "1" with the oldest for load more. For UU TYPE_SX, pagetime is also used as a page counter.
	 */
	String pageflag, pagetime, lastid;
	/**
	 * statuTime or sender time of the first and last item. The 163 branches pass these into Paging
	 * instead of ids.
	 */
	String minTime, maxTime;

	/**
	 * Puts every cursor back to "0" and searchMethod to -1, so the next successful search replaces
	 * the list instead of merging. It also zeroes the badge counters but does not redraw the
	 * badges.
	 */
	void initdata() {
		minId = "0";
		maxId = "0";
		numPerPage = "20";
		downIndex = 0;
		searchMethod = -1;
		hasnext = true;
		// QQ
		pageflag = "0";
		pagetime = "0";
		lastid = "0";
		// 163
		minTime = "0";
		maxTime = "0";
		atme = 0;
		cmt = 0;
		dm = 0;
	}
	
	/**
	 * Takes the counts from mApp.getTip(), using all zeros when there is no tip, and then shows or
	 * hides each badge. For example, atme 3 makes tv_attip visible with the text "3".
	 */
	void resetTip() {
		if (mApp.getTip() != null) {
			atme = mApp.getTip().getAtme();
			cmt = mApp.getTip().getCmt();
			dm = mApp.getTip().getDm();
		} else {
			atme = 0;
			cmt = 0;
			dm = 0;
		}
		if (atme == 0) {
			tv_attip.setVisibility(View.GONE);
		} else {
			tv_attip.setVisibility(View.VISIBLE);
			tv_attip.setText(atme + "");
		}
		if (cmt == 0) {
			tv_pltip.setVisibility(View.GONE);
		} else {
			tv_pltip.setVisibility(View.VISIBLE);
			tv_pltip.setText(cmt + "");
		}
		if (dm == 0) {
			tv_sxtip.setVisibility(View.GONE);
		} else {
			tv_sxtip.setVisibility(View.VISIBLE);
			tv_sxtip.setText(dm + "");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The lists and cursors must exist before initXML, because initXML
		// ends by calling itemClick, which starts a search that reads them. weibotypeLast is also
		// recorded first, so the first onResume does not reload a second time.
		super.onCreate(savedInstanceState);
		System.out.println(this.getClass().getName() + " is create");
		setContentView(R.layout.message);
		btn_index = TYPE_ATME;
		CURRECT_TYPE = TYPE_ATME;
		weibotypeLast = mApp.getCURRECT_WBTYPE();

		listAtme = new ArrayList<SinaStatuses>();
		listComment = new ArrayList<SinaStatuses>();
		listSX = new ArrayList<SX>();

		initdata();

		initXML();

		resetLayout();
	}

	/* 恢复activity */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(this.getClass().getName() + " is resume");
		// A new WeiBoJoineds is created on each resume, with this activity as its item-click and
		// list callbacks.
		wbj = new WeiBoJoineds(MessageActivity.this, llt_weiboList,
				MessageActivity.this, MessageActivity.this);
		llt_weiboList.removeAllViews();
		llt_weiboList.addView(wbj.view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		wbj.setShowWithGloab();
		// If the user switched service while this activity was paused, the cursors are reset and
		// the list is refetched for the new type.
		if (weibotypeLast != mApp.getCURRECT_WBTYPE()) {
			initdata();
			itemClick(mApp.getCURRECT_WBTYPE());
		}
		// This registration is paired with unregist in onPause, so badges only update live while
		// the activity is resumed.
		tipRec = new MainCtrlReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.MessageTip);
		this.registerReceiver(tipRec, filter);

	}

	void unregist() {
		// Setting tipRec to null prevents a second unregisterReceiver call from onStop, which
		// Android would reject for an unregistered receiver.
		if (tipRec != null) {
			unregisterReceiver(tipRec);
			tipRec = null;
		}
	}

	/* 暂停activity */
	@Override
	protected void onPause() {
		super.onPause();
		// The service type is saved at pause so onResume can detect a switch made from another
		// screen.
		weibotypeLast = mApp.getCURRECT_WBTYPE();
		unregist();

	}

	/* 停止activity */
	@Override
	protected void onStop() {
		System.out.println("onStop");
		unregist();
		super.onStop();
	}

	public void showSimpleDialog(String str) {
		// Despite its name, this only shows a short Toast.
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// 初始化页面控件
	void initXML() {
		llt_weiboList = (LinearLayout) findViewById(R.id.message_llt_weibolist);
		btn_show = (ImageButton) findViewById(R.id.message_btn_showWeiBo);

		llt_at = (LinearLayout) findViewById(R.id.msg_llt_atme);
		llt_tk = (LinearLayout) findViewById(R.id.msg_llt_talk);
		llt_sx = (LinearLayout) findViewById(R.id.msg_llt_sx);

		btn_at = (RadioButton) findViewById(R.id.message_btn_atme);
		btn_tk = (RadioButton) findViewById(R.id.message_btn_talk);
		btn_sx = (RadioButton) findViewById(R.id.message_btn_sixin);

		listView_at = (BlogListView) findViewById(R.id.message_lv_atme);
		listView_tk = (BlogListView) findViewById(R.id.message_lv_talk);
		listview_sx = (MyListView) findViewById(R.id.message_lv_sx);
		
		llt_writesx = (LinearLayout)findViewById(R.id.message_llt_writesx);
		// The write panel starts hidden, and the tab listener shows it only on the TYPE_SX tab.
		// Tapping it opens PlinksAttention with message=true and a flag naming this activity.
		llt_writesx.setVisibility(View.GONE);
		llt_writesx.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(MessageActivity.this,PlinksAttention.class);
				intent.putExtra("message", true);
				intent.putExtra("flag", "MessageActivity");
				startActivity(intent);
			}
			
		});

		tv_attip = (TextView)findViewById(R.id.at_tip);
		tv_pltip = (TextView)findViewById(R.id.pl_tip);
		tv_sxtip = (TextView)findViewById(R.id.sx_tip);
		// Runs after the three badge views are found, because resetTip writes to them.
		resetTip();
		listView_at
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list positions are offset by one, so position - 1 indexes listAtme. A
						// position one past the last item is the extra "more" row at the end,
						// which plays a sound and reloads.
						if (position-1 < listAtme.size()) {
							System.out.println("press item " + position);
							Intent intent = new Intent(MessageActivity.this,
									WBDetailActivity.class);
							WBDetailActivity.mSinaStatuses = listAtme.get(position
									- 1);
							startActivity(intent);
						}
						if (position-1 == listAtme.size()) {
							Globle.soundplay(MessageActivity.this);
							itemClick(mApp.getCURRECT_WBTYPE());
						}
					}
				});
		// Tapping a comment opens an SXDialog with reply and view-original actions. The trailing
		// row reloads in the same way as the mentions list.
		listView_tk
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position-1 < listComment.size()) {
							final SinaStatuses ss= listComment.get(position - 1);
							// sd is a field so the inner button listeners can dismiss it. Each tap
							// replaces it with a new dialog.
							sd = new SXDialog(MessageActivity.this);
							sd.show();
							sd.btn_cancel.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									sd.dismiss();
								}
							});
							sd.btn_replay.setText("回复"+ss.user.screen_name);
							sd.btn_replay.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									sd.dismiss();
									Intent intent = new Intent(MessageActivity.this,
											NewWBActivity.class);
									intent.putExtra("name", ss.user.screen_name);
									String oid;
									// For service type 6, the reply target is the commenter's
									// user id. For the other types it is the comment's idstr.
									if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SOHU)
										oid = ss.user.id;
									else
										oid = ss.idstr;
									intent.putExtra("cid", oid);
									intent.putExtra("content", ss.text);
									intent.putExtra("idname", ss.user.name);
									intent.putExtra("type", Globle.WBSENT_HUIFU);
									intent.putExtra("message", "同时转发到我的微博");
									// "id" carries the idstr of the post the comment belongs to,
									// taken from retweeted_status.
									intent.putExtra("id", ss.retweeted_status.idstr);
									startActivity(intent);
								}
							});
							sd.btn_look.setText("查看原微博");
							sd.btn_look.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									sd.dismiss();
									// An empty text on the commented post is treated as deleted,
									// so a toast is shown instead of opening WBDetailActivity.
									if(TextUtil.isEmpty(ss.retweeted_status.text))
										Toast.makeText(MessageActivity.this, "原微博已删除", 3000).show();
									else{
									Intent intent = new Intent(MessageActivity.this,
											WBDetailActivity.class);
									WBDetailActivity.mSinaStatuses = ss.retweeted_status;
									startActivity(intent);
									}
								}
							});
						}
						if (position-1 == listComment.size()) {
							Globle.soundplay(MessageActivity.this);
							itemClick(mApp.getCURRECT_WBTYPE());
						}

					}
				});
		listview_sx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Message rows have no tap action here. Only the position one past listSX, which
				// is the extra row AdapterSX adds when hasnext is true, triggers a reload.
				if (position-1== listSX.size()) {
					Globle.soundplay(MessageActivity.this);
					itemClick(mApp.getCURRECT_WBTYPE());
				}

			}
		});


		// The first fetch for the default TYPE_ATME tab starts here, at the end of view setup.
		itemClick(mApp.getCURRECT_WBTYPE());
		btn_show.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				wbj.changeShow();
			}
		});

		// One listener serves all three tabs. Tapping the tab already selected returns without
		// reloading, while switching tabs shows the new page, resets the cursors and fetches from
		// scratch.
		View.OnClickListener oc = new View.OnClickListener() {

			public void onClick(View v) {
				if (v.getId() == R.id.message_btn_atme) {
					llt_writesx.setVisibility(View.GONE);
					if (btn_index == TYPE_ATME) {
						return;
					}
					btn_index = TYPE_ATME;
					CURRECT_TYPE = TYPE_ATME;
				} else if (v.getId() == R.id.message_btn_talk) {
					llt_writesx.setVisibility(View.GONE);
					if (btn_index == TYPE_COMMENT) {
						return;
					}
					btn_index = TYPE_COMMENT;
					CURRECT_TYPE = TYPE_COMMENT;
				} else {
					// 新浪没有私信功能
					if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SINA) {
						Toast.makeText(MessageActivity.this,"新浪暂不支持私信功能",3000).show();
						if(CURRECT_TYPE == TYPE_ATME)
							btn_at.setChecked(true);
						else if(CURRECT_TYPE == TYPE_COMMENT)
							btn_tk.setChecked(true);
						
						btn_sx.setChecked(false);
						
						return;
					} 
					// The write panel is shown before the same-tab check, so it is visible even
					// when TYPE_SX was already selected.
					llt_writesx.setVisibility(View.VISIBLE);
					if(btn_index == TYPE_SX)
						return;
					btn_index = TYPE_SX;
					CURRECT_TYPE = TYPE_SX;
				}

				resetLayout();

				initdata();

				itemClick(mApp.getCURRECT_WBTYPE());
			}
		};
		btn_at.setOnClickListener(oc);
		btn_tk.setOnClickListener(oc);
		btn_sx.setOnClickListener(oc);
	}
	SXDialog sd;

	/**
	 * Only WEIBO_TYPE_SINA has a server-side comment counter cleared here, and other services are
	 * left as they are. Failures are printed and swallowed so the fetch in newSearch still runs.
	 */
	void clearTipCMT() {
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:

			try {
				WBSinaManager.clearTip(this, "cmt");
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Clears the counter behind the TYPE_SX badge. WEIBO_TYPE_SINA uses "dm" and WEIBO_TYPE_QQ
	 * uses Info_API.update with the arguments shown. Errors are printed and ignored.
	 */
	void clearTipSX() {
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:

			try {
				WBSinaManager.clearTip(this, "dm");
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			try {
				new Info_API().update(WBQQManager.getOAuth(), WBQQManager.FORMAT, "1", "7");
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		}
	}
	/**
	 * The two WEIBO_TYPE_SINA counters are cleared in separate try blocks, so a failure on the
	 * first still lets the second run.
	 */
	void clearTipAtme() {
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:

			try {
				WBSinaManager.clearTip(this, "mention_status");
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			try {
				WBSinaManager.clearTip(this, "mention_cmt");
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			try {
				new Info_API().update(WBQQManager.getOAuth(), WBQQManager.FORMAT, "1", "6");
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		}
	}
	

	// 根据当前类型显示对应的布局
	void resetLayout() {
		// Exactly one of the three pages is visible, chosen by btn_index.
		llt_at.setVisibility(btn_index == TYPE_ATME ? View.VISIBLE : View.GONE);
		llt_tk.setVisibility(btn_index == TYPE_COMMENT ? View.VISIBLE
				: View.GONE);
		llt_sx.setVisibility(btn_index == TYPE_SX ? View.VISIBLE : View.GONE);
	}
	/**
	 *  显示进度条
	 */
	public void showProgressDialog(Context context) {

		// A single dialog is reused, built against the context given on the first call.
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

	/**
	 *  关闭进度条
	 */
	public void closeProgressDialog() {
		// When no dialog is showing, nothing changes, and isProcessing keeps its value.
		if (progressDialog != null && progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}
	}

	/**
	 * 微博类型变换时重新读取相应类型数据
	 */
	public void itemClick(int wbtype) {
		// The type is stored in mApp before the search starts, because newSearch and the clearTip
		// methods read it from there. WEIBO_TYPE_SINA with TYPE_SX stops with a toast and no
		// fetch.
		mApp.setCURRECT_WBTYPE(wbtype);
		if (wbtype == Globle.WEIBO_TYPE_SINA && CURRECT_TYPE == TYPE_SX) {
			showSimpleDialog("新浪暂不支持此功能");
			return;
		}
		// A new SearchBGAsync is made for every request, with this activity passed as its
		// SearchBGAsyncInterface.
		SearchBGAsync search = new SearchBGAsync(this,this, true);
		search.execute();
	}

	/**
	 * 搜索方式，下拉刷新（searchMothod = 0），上拉查看更多（searchMothod = 1），第一次查看
	 * （searchMothod = -1）
	 */
	int searchMethod;

	/**
	 * Picks a branch by CURRECT_TYPE and then by service, fills the matching temporary list and
	 * returns true. On a first load or pull-down it first clears that tab's unread counter. If a
	 * branch throws, or the type matches no case, it closes the progress dialog and returns false,
	 * and the temporary list keeps its previous page.
	 */
	public boolean newSearch() {
		//读取@消息
		if (CURRECT_TYPE == TYPE_ATME) {
			if (searchMethod == -1 || searchMethod == 0) {
				clearTipAtme();
			}
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				String tmpMax;
				tmpMax = null;
				// For UU, only load more passes maxId. The first load and pull-down pass null,
				// which fetches the newest page.
				if (searchMethod == 1) {
					tmpMax = maxId;
				}
				try {
					tmpAtMe = UUManager.getStatusesWith(UUManager.getAtMes(this,
							numPerPage, null, tmpMax));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SINA:
				try {
					// For a pull-down, minId is the since cursor. Otherwise maxId is the max
					// cursor, and it is still "0" on a first load because initdata reset it.
					if (searchMethod == 0) {
						tmpAtMe = WBSinaManager.getATMes(this, numPerPage, minId,
								"0");
					} else {
						System.out.println("maxid is " + maxId);
						tmpAtMe = WBSinaManager.getATMes(this, numPerPage, "0",
								maxId);
					}
					return true;
				} catch (WeiboException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case Globle.WEIBO_TYPE_QQ:
				try {
					// An empty list means a first page. initdata then puts pageflag, pagetime and
					// lastid to "0" and searchMethod to -1, so searchSuccessful replaces the list.
					// Otherwise the newest or oldest item supplies the cursor.
					if (listAtme.size() == 0) {
						initdata();
					} else {
						if (searchMethod == 0) {
							pageflag = "2";
							pagetime = minTime;
							lastid = minId;
						} else {
							pageflag = "1";
							pagetime = maxTime;
							lastid = maxId;
						}
					}
					tmpAtMe = WBQQManager.getListStatus(WBQQManager.mentions_timeline(
							pageflag, pagetime, numPerPage, lastid, "59"));

					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_163:
				try {
					Paging paging = new Paging();
					// A pull-down sets the Paging max id to minTime, and other calls set the since
					// id to maxTime, so the 163 cursors are time strings.
					if (searchMethod == 0) {
						paging.setCount(Integer.valueOf(numPerPage));
						paging.setMaxId(minTime);
					} else {
						paging.setCount(Integer.valueOf(numPerPage));
						paging.setSinceId(maxTime);
					}
					tmpAtMe = TBlog.getStatusesWithSta163(WeiBoJoineds.tblog
							.getMentions(paging));
					return true;
				} catch (TBlogException e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SOHU:
				WeiboParameters parm = new WeiboParameters();
				parm.add("count", numPerPage);
				if (searchMethod == 0) {
					// 下拉刷新，从最新微博expid开始读
					parm.add("since_id", minId);
				} else {
					// 上拉查看更多，从最早微博expid开始读
					parm.add("max_id", maxId);
				}
				try {
					String s = TimeLine.getMentionsTimeLine(parm);
					tmpAtMe = WBSHManage.getHomeTimeLine(new JSONArray(s));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		} else if (CURRECT_TYPE == TYPE_COMMENT) {
			if (searchMethod == -1 || searchMethod == 0) {
				clearTipCMT();
			}
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				String tmpMax;
				tmpMax = null;
				if (searchMethod == 1) {
					tmpMax = maxId;
				}
				try {
					String suu = UUManager.getCommentMes(this, numPerPage, null,
							tmpMax);
					tmpComment = UUManager.getCommentsWith(new JSONArray(suu));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SINA:
				try {
					if (searchMethod == 0) {
						tmpComment = WBSinaManager.getComments(this, numPerPage,
								minId, "0");
					} else {
						tmpComment = WBSinaManager.getComments(this, numPerPage,
								"0", maxId);
					}
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_QQ:
				try {
					if (listComment.size() == 0) {
						// This is the same cursor choice as the mentions branch, keyed on whether
						// listComment is empty.
						initdata();
					} else {
						if (searchMethod == 0) {
							pageflag = "2";
							pagetime = minTime;
							lastid = minId;
						} else {
							pageflag = "1";
							pagetime = maxTime;
							lastid = maxId;
						}
					}
					String rlt = WBQQManager.mentions_timeline(pageflag, pagetime,
							numPerPage, lastid, "72");
					System.out.println("rlt is " + rlt);
					tmpComment = WBQQManager.getListStatus(rlt);

					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_163:
				try {
					Paging paging = new Paging();
					paging.setCount(Integer.valueOf(numPerPage));
					if (searchMethod == 0) {
						paging.setMaxId(minTime);
					} else {
						paging.setSinceId(maxTime);

					}
					tmpComment = TBlog
							.getStatusesWithSta163(WeiBoJoineds.tblog
									.getCommentsToMe(paging));
					return true;
				} catch (TBlogException e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SOHU:
				WeiboParameters parm = new WeiboParameters();
				parm.add("count", numPerPage);
				if (searchMethod == 0) {
					// 下拉刷新，从最新微博expid开始读
					parm.add("since_id", minId);
				} else {
					// 上拉查看更多，从最早微博expid开始读
					parm.add("max_id", maxId);
				}
				try {
					String s = Comment.comments_timeline(parm);
					tmpComment = WBSHManage.getHomeTimeLine(new JSONArray(s));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		} else if (CURRECT_TYPE == TYPE_SX) {
			if (searchMethod == -1 || searchMethod == 0) {
				clearTipSX();
			}
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				// UU
				if (searchMethod == 1) {
					// UU load more returns an empty page without a request. searchSuccessful then
					// sees fewer than 2 items, sets hasnext false, and the trailing "more" row
					// disappears.
					tmplistSX = new ArrayList<SX>();

					return true;
				}
				try {
					// pagetime is the page number here. It starts at "0" from initdata and is
					// raised by searchSuccessful after each non-empty UU result.
					String suu = UUManager.getSX(this, numPerPage, pagetime);
					JSONObject obj = new JSONObject(suu);
					uuSXCount = obj.getInt("count");
					JSONArray arr = obj.getJSONArray("data");
					tmplistSX = new ArrayList<SX>();
					// Each entry in "data" names a conversation by touid, and the thread for it is
					// fetched separately. Inside a thread, every key other than "sender" and
					// "dateline" is one message.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject oo = arr.getJSONObject(i);
						String id = oo.getString("touid");
						String s = UUManager.getSXByTOID(this, id);
						Log.d("all", s);
						JSONObject objj = new JSONObject(s);
						JSONObject userstr = objj.getJSONObject("sender");
						@SuppressWarnings("unchecked")
						Iterator<String> iter = objj.keys();

						while (iter.hasNext()) {
							String key = iter.next();
							Log.d("all", "bianli key is " + key);
							if (!key.equals("sender") && !key.equals("dateline")) {
								JSONObject sxo = objj.getJSONObject(key);
								// Messages whose msgfromid equals the logged-in user's id are
								// skipped, so only messages from the other party are listed.
								if (!mApp.getLastLogin().getUser_id()
										.equals(sxo.getString("msgfromid"))) {
									SX ssx = UUManager.getSXByJSON(this,
											sxo, userstr);
									tmplistSX.add(ssx);
								}
							}

						}
						Log.d("uu", s);
					}
					Log.d("uu", suu);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case Globle.WEIBO_TYPE_QQ:
				try {
					if (listSX.size() == 0) {
						initdata();
					} else {
						if (searchMethod == 0) {
							pageflag = "2";
							pagetime = minTime;
							lastid = minId;
						} else {
							pageflag = "1";
							pagetime = maxTime;
							lastid = maxId;
						}
					}
					Private_API p_api = new Private_API();
					// recv takes pageflag and pagetime but not lastid, so QQ TYPE_SX paging
					// depends on time alone.
					String rltqq = p_api.recv(WBQQManager.getOAuth(),
							WBQQManager.FORMAT, pageflag, pagetime, numPerPage);
					JSONObject obj = new JSONObject(rltqq);
					obj = obj.getJSONObject("data");
					JSONArray arrqq = obj.getJSONArray("info");
					tmplistSX = WBQQManager.getSXListWithJSONArr(this, arrqq);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_163:
				Paging paging = new Paging();
				paging.setCount(Integer.valueOf(numPerPage));
				Log.d("163", "maxId is " + maxId);
				// Only load more sets a since id, and it uses maxId. A first load or pull-down
				// takes the default newest page.
				if (searchMethod == 1) {
					// 上拉查看更多
					paging.setSinceId(maxId);
				} 
				try {
					List<DirectMessage> list = WeiBoJoineds.tblog
							.getDirectMessages(paging);
					tmplistSX = new ArrayList<SX>();
					for (int i = 0; i < list.size(); i++) {
						DirectMessage msg = list.get(i);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy.MM.dd HH:mm", new Locale("CHINESE",
										"CHINA"));
						String created = sdf.format(msg.getCreatedAt());
						tmplistSX.add(new SX(this, msg.getId()
								+ "", msg.getSenderId()
								+ "", msg.getSender()
								.getProfileImageURL(), msg.getSender()
								.getName(), msg.getText(), created, msg
								.getSender().isVerified()));
					}
					return true;
				} catch (TBlogException e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SOHU:
				WeiboParameters parm = new WeiboParameters();
				parm.add("count", numPerPage);
				if (searchMethod == 0) {
					// 下拉刷新，从最新微博expid开始读
					parm.add("since_id", minId);
				} else {
					// 上拉查看更多，从最早私信id开始读
					parm.add("max_id", maxId);
				}
				try {
					String rlt = TimeLine.getSXs(parm);
					JSONArray arr = new JSONArray(rlt);
					tmplistSX = WBSHManage.getSXListWithJSONArr(this, arr);

					return true;
				} catch (Exception e) {
					e.printStackTrace();
					// SOHU is the only branch that also tells the user about the failure.
					showSimpleDialog("参数错误，无法获取私信");
				}
				break;
			}

		}
		// Reached only on a caught failure or an unhandled service type, since every successful
		// branch has already returned.
		closeProgressDialog();
		return false;
	}

	/**
	 * 拿到目标微博数据后更新界面列表
	 */
	public void searchSuccessful() {
		//处理@消息
		if (CURRECT_TYPE == TYPE_ATME) {
			// For mentions, hasnext is recomputed on every search. A page of 0 or 1 items ends
			// paging, while 2 or more keeps the "more" row.
			if(tmpAtMe.size() < 2)
				hasnext = false;
			else
				hasnext = true;
			// 下拉刷新，最新微博添加到前面
			int i;
			if (searchMethod == 0) {
				// On a pull-down, the new page comes first and the old items follow, starting at
				// index getXiaLaIndex for this service. The new list object then replaces
				// listAtme.
				for (i = Globle.getXiaLaIndex(mApp.getCURRECT_WBTYPE()); i < listAtme
						.size(); i++) {
					tmpAtMe.add(listAtme.get(i));
				}
				listAtme = tmpAtMe;
			} else if (searchMethod == 1) {
				// 加载更多，最老的微博添加到最后
				for (i = Globle.getMoreIndex(maxId, mApp.getCURRECT_WBTYPE()); i < tmpAtMe
						.size(); i++) {
					listAtme.add(tmpAtMe.get(i));
				}
			} else if(searchMethod == -1){
				listAtme = tmpAtMe;
			}
			// hasnext tells the list whether to show the trailing row that triggers the next load.
			listView_at.setListAndStart(listAtme, this, this,hasnext);
			// Except on a pull-down, the view scrolls to the old size and downIndex then records
			// the new size. After a first load of 20, selection is 0 and downIndex becomes 20, and
			// a following load more scrolls to row 20.
			if (searchMethod != 0) {
				listView_at.setSelection(downIndex);
				downIndex = listAtme.size();
			}
			// The cursors are rebuilt from the first and last item. For an empty list, initdata
			// resets them to "0", but its searchMethod of -1 is overwritten just below.
			if (listAtme.size() > 0) {
				minId = listAtme.get(0).idstr;
				maxId = listAtme.get(listAtme.size() - 1).idstr;
				minTime = listAtme.get(0).statuTime;
				maxTime = listAtme.get(listAtme.size() - 1).statuTime;
			} else {
				initdata();
			}
			// Every merge ends in load-more mode, so a later itemClick without initdata fetches
			// older items.
			searchMethod = 1;
			
			//处理评论
		} else if (CURRECT_TYPE == TYPE_COMMENT) {
			// For comments, hasnext changes only on load more. A first load keeps the value
			// initdata set, which is true.
			if(searchMethod == 1){
				if(tmpComment.size() < 2)
					hasnext = false;
				else
					hasnext = true;
			
			}
			Log.d("sh", "tmpComment size is"+tmpComment.size());
			// 下拉刷新，最新微博添加到前面
			int i;
			if (searchMethod == 0) {
				for (i = Globle.getXiaLaIndex(mApp.getCURRECT_WBTYPE()); i < listComment
						.size(); i++) {
					tmpComment.add(listComment.get(i));
				}
				listComment = tmpComment;
			} else if (searchMethod == 1) {
				// 加载更多，最老的微博添加到最后
				for (i = Globle.getMoreIndex(maxId, mApp.getCURRECT_WBTYPE()); i < tmpComment
						.size(); i++) {
					listComment.add(tmpComment.get(i));
				}
			} else if (searchMethod == -1) {
				listComment = tmpComment;
			}
			// Same merge, scroll and cursor steps as the mentions tab, applied to listComment.
			listView_tk.setListAndStart(listComment, this, this,hasnext);
			if (searchMethod != 0) {
				listView_tk.setSelection(downIndex);
				downIndex = listComment.size();
			}
			if (listComment.size() > 0) {
				minId = listComment.get(0).idstr + "";
				maxId = listComment.get(listComment.size() - 1).idstr + "";
				minTime = listComment.get(0).statuTime;
				maxTime = listComment.get(listComment.size() - 1).statuTime;
			} else {
				initdata();
			}
			searchMethod = 1;
		} else if (CURRECT_TYPE == TYPE_SX) {
			// As with comments, hasnext is recomputed only on load more.
			if(searchMethod == 1){
				if(tmplistSX.size() < 2)
					hasnext = false;
				else
					hasnext = true;
			}
			// 下拉刷新，最新微博添加到前面
			int i;
			if (searchMethod == 0) {
				for (i = Globle.getXiaLaIndex(mApp.getCURRECT_WBTYPE()); i < listSX
						.size(); i++) {
					tmplistSX.add(listSX.get(i));
				}
				listSX = tmplistSX;
			} else if (searchMethod == 1) {
				// 加载更多，最老的微博添加到最后
				for (i = Globle.getMoreIndex(maxId, mApp.getCURRECT_WBTYPE()); i < tmplistSX
						.size(); i++) {
					listSX.add(tmplistSX.get(i));
				}
			} else {
				listSX = tmplistSX;
			}

			// A new AdapterSX is created on each merge, and it reads listSX through the outer
			// field.
			listview_sx.setAdapter(new AdapterSX(this,hasnext), this, this);
			if (searchMethod != 0) {
				listview_sx.setSelection(downIndex);
				downIndex = listSX.size();
			}
			if (listSX.size() > 0) {
				minId = listSX.get(0).getSxId() + "";
				maxId = listSX.get(listSX.size() - 1).getSxId() + "";
				minTime = listSX.get(0).getSender_time();
				maxTime = listSX.get(listSX.size() - 1).getSender_time();
				// For UU, each non-empty result moves pagetime to the next page, for example from
				// "0" to "1".
				if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU) {
					// UU私信按页读取，记录下一页
					int page = Integer.valueOf(pagetime);
					page++;
					pagetime = page + "";
				}
			} else {
				initdata();
			}
			searchMethod = 1;
		}
	}

	// 监听一些基本动作
	// ==================================================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * This callback does nothing.
	 */
	@Override
	public void downloadDone(ListView listView) {

	}

	@Override
	public void requestUpdateListView(ListView listView) {
		initdata();
		itemClick(mApp.getCURRECT_WBTYPE());
	}

	@Override
	public void resetList() {
		// Resets the cursors only, without starting a fetch.
		initdata();
		
	}

	@Override
	public boolean getstatu() {
		// Always reports false to the list.
		return false;
	}
	// ==================================================================================================

	// 返回键确认退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After calling super, this handler consumes every key by returning true. Only Back shows
		// the exit prompt.
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 确认退出
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle("友情提示")
					.setMessage("确定退出微博吗？")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Yes ends the whole program through ActivityStackControlUtil,
									// and No only closes the dialog.
									ActivityStackControlUtil.finishProgram();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();
			break;
		}
		return true;
	}

	/**
	 * Builds one row per item in listSX, plus a trailing "watch more" row when hasnext is true.
	 */
	public class AdapterSX extends BaseAdapter {
		Context context;
		boolean hasnext;
		public AdapterSX(Context context,boolean hasNext) {
			super();
			this.context = context;
			this.hasnext = hasNext;
		}

		@Override
		public int getCount() {
			// For example, 20 messages with hasnext true give 21 rows, and the last row is the
			// watchmore layout.
			return hasnext? listSX.size() + 1:listSX.size();
		}

		@Override
		public Object getItem(int position) {
			return listSX.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout llt;
			// convertView is not reused. Each item builds its own view through initView, and that
			// view is returned as the row.
			if (position < listSX.size()) {
				listSX.get(position).initView();
				llt = listSX.get(position).view;
			} else {
				LayoutInflater inflate = LayoutInflater.from(context);
				llt = (LinearLayout) inflate.inflate(R.layout.watchmore, null);
			}
			return llt;
		}

	}

	/**
	 * Redraws the badges when the app broadcasts MessageTip. It is registered only while the
	 * activity is resumed.
	 */
	class MainCtrlReceiver extends BroadcastReceiver {

		// 接收广播的操作函数，此处更新UI
		public void onReceive(Context context, Intent intent) {
			// Only the MessageTip action is handled, and any other action is ignored.
			if (intent.getAction().equals(BroadcastAction.MessageTip)) {
				resetTip();
			} 
		}

	}
}
