/*
 * Shows one post and its comment list for whichever platform getCURRECT_WBTYPE() selects, and
 * offers reply, forward, favourite, refresh, delete and share actions on it. The post arrives
 * through the static mSinaStatuses, set by whoever starts the activity, plus an optional "idstr"
 * extra. newSearch and searchSuccessful are this activity's side of SearchBGAsyncInterface.
 * newSearch fetches one page of comments into newList, and searchSuccessful appends it to talkList
 * and moves the paging cursors on. AdapterHuifu draws row 0 as the post header through
 * initWBWithStatus, then one row per comment, then an optional "watch more" footer.
 */
package com.uu.microblog.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.Fav_API;
import com.tencent.weibo.api.T_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.MyClickableSpan;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.AsyncImageLoader;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.MidIMGDownAsyc;
import com.uu.microblog.utils.MidPicDialog;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.utils.TitleAct;
import com.uu.microblog.utils.WBMoreDialog;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSHManage;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.microblog.xmlCellModels.WBTopicItemXML;
import com.uu.souhu.data.Comment;
import com.uu.souhu.data.Status;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.Paging;

public class WBDetailActivity extends TitleAct implements AsyncWeiboRunner.RequestListener,SearchBGAsyncInterface{
	ListView listView;
	/**
	 * Id of the post on screen; every load, favourite and reply request is made against it.
	 */
	String idstr;
	/**
	 * Post drawn in the header row; the T_API branch of newSearch replaces it with a freshly
	 * fetched copy on each load.
	 */
	SinaStatuses status;
	/**
	 * Every comment loaded so far, in display order; list rows 1 to talkList.size() show these
	 * entries.
	 */
	List<Talk> talkList;
	/**
	 * Page size sent to every platform, kept as a string and parsed with Integer.valueOf where a
	 * number is needed.
	 */
	String count;
	/**
	 * One-based page number, sent only by the Status/Comment branch of newSearch and advanced in
	 * searchSuccessful while hasMore holds.
	 */
	int page;
	/**
	 * Latest page of comments, written by newSearch and consumed by searchSuccessful.
	 */
	List<Talk> newList;
	/**
	 * Whether the footer row is shown; searchSuccessful sets it to true only when the last page
	 * held at least two items.
	 */
	boolean hasMore;
	/**
	 * Static hand-off of the post to display; it must be set before this activity starts, and the
	 * retweet comment button sets it again before opening a nested detail screen.
	 */
	public static SinaStatuses mSinaStatuses;
	/**
	 * Sent back as the "position" extra with the result when the back key closes the screen.
	 */
	public static int titlePosition;
	/**
	 * Result code passed to setResult when the back key closes the screen.
	 */
	public static int code=823788;
	/**
	 * Loader created in initWBWithStatus for the header avatar and reused for the header
	 * thumbnail.
	 */
	AsyncImageLoader imageLoader;
	/**
	 * Row to scroll to after a load, equal to talkList.size() before that load's items were
	 * appended, so the view lands on the last comment already seen.
	 */
	int downIndex;
	/**
	 * Replaced with a new dialog on each showProgressDialog call, so closeProgressDialog only
	 * reaches the most recent one.
	 */
	public ProgressDialog progressDialog;
	public boolean isProcessing;
	String flag="clear"; //标识是否需要清空所有的集合
	/**
	 * Paging arguments for re_list in the T_API branch: pageFlag "0" asks for the first page and
	 * "1" for the next, and timestatu_qq holds created_at of the last comment loaded.
	 */
	String pageFlag,timestatu_qq;
	/**
	 * Id of the last comment loaded, sent as the paging cursor by most branches; "0" means start
	 * from the beginning.
	 */
	String id_tonext;
	/**
	 * Resets the paging state to the first page. It leaves talkList and flag alone, so a refresh
	 * replaces the old rows only once the new page arrives.
	 */
	void init(){
		pageFlag="0";
		id_tonext="0";
		timestatu_qq="0";
		count="20";
		page=1;
		hasMore=true;
		downIndex=0;
	}
	/**
	 * initXML and init must run before the adapter is set, because the adapter and the first load
	 * read listView, talkList and the paging fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibozhengwen);
		// The extra overrides the static post's id only for the T_API platform; every other
		// platform takes idstr from mSinaStatuses.
		String temp=getIntent().getStringExtra("idstr");
        if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ&&temp!=null){
        	idstr=temp;
        }else{
        	idstr=mSinaStatuses.idstr;
        }
        Log.i("qq", "onCreate :"+idstr);
        status=mSinaStatuses;
        System.out.println("idstr is "+idstr);
		talkList=new ArrayList<Talk>();
		initXML();
		init();
		// A post counts as missing when it is null or has neither text nor id. In that case no
		// adapter is set and nothing loads until the user refreshes.
		if(status==null||(TextUtil.isEmpty(status.text)&&TextUtil.isEmpty(status.idstr))){
			Toast.makeText(this, "所查找的微博不存在", 3000).show();
		}else {
			listView.setAdapter(new AdapterHuifu(this,false,hasMore));
			initData();
		}
		
		
	}
	
	/**
	 * Finds the comment list and wires the footer row and the five toolbar buttons; each action
	 * except refresh needs status and otherwise shows the "nothing" toast.
	 */
	void initXML(){
		listView=(ListView) findViewById(R.id.wbzhengwen_lv_huifu);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 is the status header and rows 1 to talkList.size() are comments, so position-1
				// == talkList.size() is only the footer row. Example: with 3 comments the footer
				// is row 4. Setting pageFlag to "1" makes the type-4 request ask for the next page
				// instead of the first.
				if((position-1)==talkList.size()){
					Globle.soundplay(WBDetailActivity.this);
					pageFlag="1";
						initData();
				}
			}
		});
		findViewById(R.id.llt_frash).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// Passing no Talk makes the reply go to the post itself rather than to a comment.
		findViewById(R.id.llt_totalk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(status!=null)
				toHuifu(null,idstr);
				else {
					showNothing();
				}
			}
		});
		findViewById(R.id.llt_farword).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(status!=null)
				toFarword();
				else {
					showNothing();
				}
			}
		});
		// The dialog opened here is closed at the end of collect(), whatever the outcome.
		findViewById(R.id.llt_collect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(status!=null){
					showProgressDialog(WBDetailActivity.this);
					collect();
				}
				else {
					showNothing();
				}
			}
		});
		findViewById(R.id.llt_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(status!=null)
				moreclicked();
				else {
					showNothing();
				}
			}
		});
	}
	/**
	 * 什么都没有   提示
	 */
	void showNothing(){
		Toast.makeText(this, "未能获得微博详细，功能不可用，请尝试刷新", 3000).show();
	}
	/**
	 * 初始化数据，主要是评论数据
	 */
	void initData(){
		// Each call starts a new background load that uses the paging fields as they are now, so
		// callers set pageFlag or call init() first.
		new SearchBGAsync(this, this, true).execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Maps a position modulo 5 to a colour, for example 7 gives 2, which is green. A negative
	 * position leaves a negative remainder, which no case matches, so black is returned.
	 */
	int getColorAt(int position) {
		int color=Color.BLACK;
		switch (position%5) {
		case 0:
			color=Color.RED;
			break;
		case 1:
			color=Color.BLUE;
			break;
		case 2:
			color=Color.GREEN;
			break;
		case 3:
			color=Color.GRAY;
			break;
		case 4:
			color=Color.YELLOW;
			break;
		}
		return color;
	}
	/**
	 * 刷新微博详情评论
	 */
	void refresh(){
		// Setting flag first makes the next searchSuccessful clear the old rows just before it
		// appends the new page, while init() sends the load back to the first page.
		flag="refresh";
		Globle.soundplay(this);
		init();
		initData();
	}
	/**
	 * 对某条微博评论，进行转发
	 * @param tk  评论的数据
	 */
	void toHuifu(Talk tk,String wbId){
		// With tk null the reply targets the post wbId. Otherwise the commenter's names, the
		// comment text and a target id are added so NewWBActivity can reply to that comment.
		Intent intent=new Intent(this,NewWBActivity.class);
		if(tk!=null){
			intent.putExtra("name", tk.user.screen_name);
			String oid;
			// For type 6 the reply target sent as cid is the commenter's user id; the other
			// platforms use the comment id.
			if(mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_SOHU){
				oid=tk.id;
			}else {
				oid=tk.user.id;
			}
			intent.putExtra("cid", oid);
			intent.putExtra("content", tk.text);
			intent.putExtra("idname", tk.user.name);
		}
		intent.putExtra("type", Globle.WBSENT_HUIFU);
		intent.putExtra("message", "同时转发到我的微博");
		intent.putExtra("id",wbId);
		startActivity(intent);
	}
	/**
	 * 功能荡滚到状态栏的转发
	 */
	void toFarword(){
		// When the post is itself a repost, starttext is prefilled with "//@name:text" so the
		// forwarded text carries this post's words along with the chain.
		Intent intent=new Intent(this,NewWBActivity.class);
		intent.putExtra("type", Globle.WBSENT_FARWORD);
		intent.putExtra("message", "同时评论给"+status.user.screen_name);
		intent.putExtra("idstr", idstr);
		if(status.retweeted_status != null){
			intent.putExtra("starttext", "//@"+status.user.screen_name+":"+status.text);
		}
		startActivity(intent);
	}
	void showmessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Opens the more dialog and wires its delete, re-post, SMS and mail buttons against the
	 * current status.
	 */
	void moreclicked(){
		final WBMoreDialog wd=new WBMoreDialog(this);
		wd.show();
		//判断主体是否是自己   删除全能
		String sid="";
		// sid is the signed-in account id for the current platform and stays "" for any type not
		// listed here.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:
			sid=mApp.getSinaid();
			break;
		case Globle.WEIBO_TYPE_QQ:
			sid=mApp.getQqid();
			break;
		case Globle.WEIBO_TYPE_SOHU:
			sid=mApp.getSohuid();
			break;
		case Globle.WEIBO_TYPE_163:
			sid=mApp.getWyid();
			break;
		case Globle.WEIBO_TYPE_UU:
			sid=mApp.getLastLogin().getUser_id();
			break;
		}
		// Delete is shown only when the post's author id equals the signed-in account id.
		if(status.user.id.equals(sid)){
			wd.btn_delete.setVisibility(View.VISIBLE);
		}else {
			wd.btn_delete.setVisibility(View.GONE);
		}
		// Each branch calls its platform's delete inside the click handler, reports success and
		// closes the screen; any exception it catches shows the failure toast and leaves the
		// screen open.
		wd.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mApp.getCURRECT_WBTYPE()) {
				case Globle.WEIBO_TYPE_SINA:
					try{
						WBSinaManager.deleteWB(WBDetailActivity.this, status.idstr, WBDetailActivity.this);
						showmessage("删除成功");
						wd.dismiss();
						finish();
					}catch (Exception e) {
						showmessage("删除失败");
						wd.dismiss();
					}
					break;
				case Globle.WEIBO_TYPE_QQ:
					try {
						T_API api=new T_API();
						api.del(WBQQManager.getOAuth(), WBQQManager.FORMAT, status.idstr);
						showmessage("删除成功");
						wd.dismiss();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						showmessage("删除失败");
						wd.dismiss();
					}
					break;
				case Globle.WEIBO_TYPE_UU:
					try {
						UUManager.deleteWBByID(WBDetailActivity.this, status.idstr);
						showmessage("删除成功");
						wd.dismiss();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						showmessage("删除失败");
						wd.dismiss();
					}
					break;
				case Globle.WEIBO_TYPE_163:
					try {
						// Long.valueOf throws NumberFormatException for a non-numeric id, and that
						// is reported as a failed delete.
						WeiBoJoineds.tblog.destroy(Long.valueOf(status.idstr));
						showmessage("删除成功");
						wd.dismiss();
						finish();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						showmessage("删除失败");
						wd.dismiss();
					} catch (TBlogException e) {
						e.printStackTrace();
						showmessage("删除失败");
						wd.dismiss();
					}
					break;
				case Globle.WEIBO_TYPE_SOHU:
					try {
						Status.delete(status.idstr);
						showmessage("删除成功");
						wd.dismiss();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						showmessage("删除失败");
						wd.dismiss();
					}
					break;
				}
			}
		});
		// Starts a new post whose text begins with this post's text.
		wd.btn_toOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wd.dismiss();
				Intent intent=new Intent(WBDetailActivity.this, NewWBActivity.class);
				intent.putExtra("type", Globle.WBSENT_NEWWB);
				intent.putExtra("starttext", status.text);
				startActivity(intent);
			}
		});
		wd.btn_toMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wd.dismiss();
				// SENDTO with a bare "smsto:" URI leaves the recipient empty for the user to fill
				// in, with the post text as the message body.
				Intent intent2 = new Intent();  
	            intent2.setAction("android.intent.action.SENDTO");  
	            intent2.setData(Uri.parse("smsto:"));  
	            intent2.putExtra("sms_body", status.text);     
	            startActivity(intent2);  
			}
		});
		// Shares the post text as the body of a message the user sends through a chooser of
		// sending apps.
		wd.btn_toMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wd.dismiss();
				Intent email = new Intent(android.content.Intent.ACTION_SEND);    
	 
				email.setType("plain/text");
				String emailSubject = "分享微博";  
				String emailBody = status.text;  
				
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
				startActivity(Intent.createChooser(email, "请选择邮件发送软件"));  
			}
		});
	}
	/**
	 * 点击状态栏的  收藏
	 */
	void collect(){
		// Adds the post to favourites on the current platform and reports success or failure with
		// a toast; a non-numeric id in the TBlog branch counts as failure.
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:
			try {
				WBSinaManager.collectWB(this, idstr, this);
				showmessage("收藏成功");
			} catch (WeiboException e) {
				e.printStackTrace();
				showmessage("收藏失败");
			}
			break;
		case Globle.WEIBO_TYPE_QQ:
			try {
				Fav_API api=new Fav_API();
				api.addt(WBQQManager.getOAuth(), WBQQManager.FORMAT, idstr);
				showmessage("收藏成功");
			} catch (Exception e) {
				e.printStackTrace();
				showmessage("收藏失败");
			}
			break;
		case Globle.WEIBO_TYPE_UU:
			try {
				UUManager.addCollection(this, idstr);
				showmessage("收藏成功");
			} catch (Exception e) {
				e.printStackTrace();
				showmessage("收藏失败");
			}
			break;
		case Globle.WEIBO_TYPE_163:
			try {
				WeiBoJoineds.tblog.createFavorite(Long.valueOf(idstr));
				showmessage("收藏成功");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showmessage("收藏失败");
			} catch (TBlogException e) {
				e.printStackTrace();
				showmessage("收藏失败");
			}
			
			break;
		case Globle.WEIBO_TYPE_SOHU:
			try {
				Status.collect(idstr);
				showmessage("收藏成功");
			} catch (Exception e) {
				e.printStackTrace();
				showmessage("收藏失败");
			}
			break;
		}
		// Closing here covers every branch; the WBSinaManager call also reports to this activity's
		// listener methods, which close the dialog too.
		closeProgressDialog();
	}
	/**
	 * Called by the request runner that WBSinaManager receives this activity as listener for; each
	 * of its callbacks only closes the progress dialog.
	 */
	@Override
	public void onComplete(String response) {
		closeProgressDialog();
	}
	
	/**
	 * Each call builds a new dialog, so the isShowing check always sees a dialog that has not been
	 * shown yet.
	 */
	public void showProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please wait...");
		isProcessing = true;

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * isProcessing is cleared only when a dialog was actually showing.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}
	}
	@Override
	public void onIOException(IOException e) {
		closeProgressDialog();
		
	}
	@Override
	public void onError(WeiboException e) {
		closeProgressDialog();
		
	}
	/**
	 * Fills newList with one page of comments for the current platform and returns true on
	 * success. A failure, or a platform type with no branch, closes the progress dialog and
	 * returns false.
	 */
	@Override
	public boolean newSearch() {
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_SINA:
			// A null list from the manager counts as failure and falls through to return false.
			newList=WBSinaManager.getTalksByWBID(this,Weibo.getInstance() ,idstr,id_tonext,count);
			System.out.println("new list size is "+(newList==null?"none":newList.size()));
			if(newList!=null)	return true;
			break;
		case Globle.WEIBO_TYPE_QQ:
			try {
				Log.d("qq", idstr);
				// Two requests are made: re_list pages through the replies using pageFlag,
				// timestatu_qq, count and id_tonext, and show fetches the post itself.
				String obre=new T_API().re_list(WBQQManager.getOAuth(), WBQQManager.FORMAT, "1", idstr, pageFlag, timestatu_qq, count, id_tonext);
				String show=new T_API().show(WBQQManager.getOAuth(), WBQQManager.FORMAT, idstr);
				Log.d("show", show);
				JSONObject obj=new JSONObject(show);
				obj=obj.getJSONObject("data");
				JSONObject object=new JSONObject();
				JSONObject objuser=obj.getJSONObject("user");
				// The header post is rebuilt from the show response's data and user objects, and
				// getTalks receives it as well.
				status=WBQQManager.statusWithJSON(obj, objuser);
				Log.d("qq", status.idstr);
				newList=WBQQManager.getTalks(obre, status);
				System.out.println("show is "+show);
				System.out.println("obre is "+obre);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_UU:
			try {
				String rltuu=UUManager.getCommentsByWBID(this, idstr, count, null, id_tonext);
				newList=UUManager.getliCommentsWithString(rltuu);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_163:

			try {
				Paging p=new Paging();
				// id_tonext is sent as the since id, so later pages are requested relative to the
				// last comment held.
				p.setSinceId(id_tonext);
				p.setCount(Integer.valueOf(count));
				newList=TBlog.getListCommentsWithList(WeiBoJoineds.tblog.getComments(Long.valueOf(idstr).longValue(), p));
				return true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (TBlogException e) {
				e.printStackTrace();
			}
			break;
		case Globle.WEIBO_TYPE_SOHU:
			// This branch pages by number through page rather than by cursor.
			WeiboParameters parm=new WeiboParameters();
			parm.add("count", "20");
			parm.add("page", ""+page);
			String curWb;
			try {
				// Refreshes the comment and repost counts of the post and, below, of the post it
				// reposts. When the array holds several entries the last one wins.
				curWb = Status.counts(idstr);
				Log.d("sh", "curwb counts :"+curWb);
				JSONArray arrc=new JSONArray(curWb);
				for (int i = 0; i < arrc.length(); i++) {
					JSONObject object=arrc.getJSONObject(i);
					status.comments_count=object.getInt("comments_count");
					status.reposts_count=object.getInt("transmit_count");
				}
				if(status.retweeted_status!=null){
					String forWb=Status.counts(status.retweeted_status.idstr);
					Log.d("sh","forWb counts :" +forWb);
					JSONArray arrcc=new JSONArray(forWb);
					for (int i = 0; i < arrcc.length(); i++) {
						JSONObject object=arrcc.getJSONObject(i);
						status.retweeted_status.comments_count=object.getInt("comments_count");
						status.retweeted_status.reposts_count=object.getInt("transmit_count");
					}
				}
				String rlt=Comment.comments_status(idstr, parm);
				Log.d("all", "rlt is "+rlt);
				// A null comment response is treated as an empty page rather than as a failure.
				if(rlt==null){
					newList=new ArrayList<Talk>();
				}else {
					newList=WBSHManage.getTalksWithArr(new JSONArray(rlt));
				}
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		}
		closeProgressDialog();
		return false;
	}
	/**
	 * Merges newList into talkList, updates the footer and scroll position, and moves the paging
	 * cursors to the last comment held.
	 */
	@Override
	public void searchSuccessful() {
		System.out.println("newlist size is "+newList.size());
		// Example: a page of 1 item sets hasMore to false, so page is not advanced and the footer
		// row disappears.
		if(newList.size()<2){
			hasMore=false;
		}else {
			hasMore=true;
		}
		if(hasMore)
		page++;
		// The clear happens only now, after the new page has arrived, so the old rows stay on
		// screen while a refresh is loading.
		if(flag=="refresh"){		//刷新 清空已有的数据
			talkList.clear();
			flag="clear";
		}
		// Items before the index that Globle.getMoreIndex returns for the current cursor and
		// platform are skipped.
		for (int i = (Globle.getMoreIndex(id_tonext,mApp.getCURRECT_WBTYPE())); i< newList.size(); i++) {
			talkList.add(newList.get(i));
		}
		// A screen opened without its status has no adapter until a load succeeds.
		if(listView.getAdapter()==null)
			listView.setAdapter(new AdapterHuifu(this,false,hasMore));
		((AdapterHuifu)listView.getAdapter()).notifyDataSetChanged(hasMore);
		// downIndex still holds the old size here; for example, after 20 comments a second page
		// scrolls to row 20, the last comment of the first page.
		listView.setSelection(downIndex);
		downIndex=talkList.size();
		// With no comments at all the cursors keep their reset values.
		if(talkList.size()!=0){
			id_tonext=talkList.get(talkList.size()-1).id;
			timestatu_qq=talkList.get(talkList.size()-1).created_at;
		}
	}
	/**
	 * Row layout: position 0 is the post header, positions 1 to talkList.size() are comments, and
	 * the last row is the footer only while hasnext is true.
	 */
	public class AdapterHuifu extends BaseAdapter{
		Context context;
		boolean isinatme;
		boolean hasnext;
		public AdapterHuifu(Context context,boolean isinatme,boolean hasnext) {
			super();
			this.context = context;
			this.isinatme=isinatme;
			this.hasnext=hasnext;
		}
		/**
		 * hasnext must be updated before notifying, because getCount reads it to decide whether
		 * the footer row exists.
		 */
		public void notifyDataSetChanged(boolean hasnext){
			this.hasnext=hasnext;
			super.notifyDataSetChanged();
		}
		/**
		 * Example: 5 comments with hasnext true give 7 rows (header, 5 comments, footer); with
		 * hasnext false they give 6.
		 */
		@Override
		public int getCount() {
			if(hasnext){
				return talkList.size()+2;
			}else {
				return talkList.size()+1;
			}
		}

		/**
		 * Rows carry no item objects or ids; the click listener works only from the row position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is never reused, so each row is inflated fresh and the header is rebuilt
		 * from status whenever it is drawn.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout lt;
			if(position==0){
				WBTopicItemXML holder=new WBTopicItemXML(context,isinatme);
				try {
					initWBWithStatus(context, status, holder);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lt=holder.view;
			}else {
				if(position<(talkList.size()+1)){
					final Talk temp=talkList.get(position-1);
					lt=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.listitem_huifuinwb, null);
					((TextView)lt.findViewById(R.id.huifuinwb_tv_nickname)).setText(temp.user.screen_name);
					String text=temp.created_at;
					// Times from the T_API platform go through changeTimeFrom1970 before display;
					// other platforms show created_at as given.
					if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
						text=Globle.changeTimeFrom1970(text);
					}
					((TextView)lt.findViewById(R.id.huifuinwb_tv_data)).setText(text);
					((TextView)lt.findViewById(R.id.huifuinwb_tv_content)).setText(temp.text);
					((ImageView)lt.findViewById(R.id.renzheng)).setVisibility(temp.user.verified==1?View.VISIBLE:View.GONE);
					//头像预读不更新
					UserImage ui=UserImage.getImgByUid(context, temp.user.id);
					UserImage newui=new UserImage();
					newui.setUid(temp.user.id);
					newui.setUrl(temp.user.profile_image_url);
					ImageButton headview=(ImageButton) lt.findViewById(R.id.huifuinwb_ibtn_headimg);
					// A stored avatar is used only when its saved URL matches the current profile
					// URL. An empty URL gets the default head image, and anything else is loaded
					// asynchronously.
					if(ui!=null&&(ui.getUrl().equals(temp.user.profile_image_url))){
						headview.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
					}else if(TextUtil.isEmpty(newui.getUrl())){
						headview.setBackgroundResource(Globle.HeadResource);
					}else {
						final LinearLayout finallt=lt;
						AsyncImageLoader imageLoader=new AsyncImageLoader();
						// The URL tag lets the load callback find this button with findViewWithTag
						// inside the same row.
						headview.setTag(newui.getUrl());
						
						Drawable cacheImage=imageLoader.loadDrawable(newui.getUrl(), new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								ImageView ivByTag = (ImageView)finallt.findViewWithTag ( imageUrl ); 
					            if(ivByTag != null){ 
					            	if(imageDrawable!=null){
					            		ivByTag.setImageDrawable(imageDrawable);
					            	}else {
										ivByTag.setImageResource(Globle.HeadResource);
									}
					            } 
								
							}
						});
						if(cacheImage != null){
                           
							headview.setImageDrawable(cacheImage);
						}
						// Also downloads the avatar through IMGDownAsyc with the UserImage record,
						// so later rows can find it through UserImage.getImgByUid.
						new IMGDownAsyc(context, newui).execute();
					}
					// Opens the commenter's profile; the T_API platform also needs the user's
					// name.
					headview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(WBDetailActivity.this,PersonalInfoActivity.class);
							intent.putExtra("ifForUser", false);
							intent.putExtra("uid", temp.user.id);   
							if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
								intent.putExtra("qqname", temp.user.name);
							}
							startActivity(intent);
						}
					});
					lt.findViewById(R.id.huifuinwb_llt_huifu).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							toHuifu(temp,idstr);
						}
					});
				}else {
					// Any position past the comments is the "watch more" footer, which the list's
					// click listener turns into a next-page load.
					lt=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.watchmore, null);
				}
			}
			return lt;
		}
		
	}
	/**
	 * Fills the header views in holder from wb: avatar, picture, repost block, author, time, text,
	 * source and counts, plus the click actions on them.
	 */
	public void initWBWithStatus(final Context context,
			final SinaStatuses wb, final WBTopicItemXML holder)
			throws JSONException {
		
		LinearLayout llt_zhuanfa_zhuanfatimes=(LinearLayout) holder.view.findViewById(R.id.listitem_index_topiclist_llt_zhuanfa_zhuanfatimes);
		LinearLayout llt_zhuanfa_TalkTimes=(LinearLayout) holder.view.findViewById(R.id.listitem_index_topiclist_llt_zhuanfa_talktimes);
		TextView tv_zhuanfa_zhuanfaTimes=(TextView) holder.view.findViewById(R.id.listitem_index_topiclist_tv_zhuanfa_zhuanfaTimes);
		TextView tv_zhuanfa_TalkTimes=(TextView) holder.view.findViewById(R.id.listitem_index_topiclist_tv_zhuanfa_talkTimes);
		
		// A post without a user is drawn with an empty SinaUser so the field reads below do not
		// fail.
		SinaUser user = wb.user;
		if(user == null){
			user = new SinaUser();
		}
		holder.renzheng.setVisibility(user.verified==1?View.VISIBLE:View.GONE); //认证
		UserImage ui=UserImage.getImgByUid(context, user.id);	//头像
		UserImage newui=new UserImage();
		newui.setUid(user.id);
		newui.setUrl(user.profile_image_url);
		// The stored-avatar shortcut is skipped for the UUManager platform, which always goes
		// through the async loader.
		if(ui!=null&&((ui.getUrl().equals(user.profile_image_url))&&(mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_UU))){
			holder.btn_imgSign.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
		}else {
			
			imageLoader=new AsyncImageLoader();
			if(TextUtil.isEmpty(user.profile_image_url))
				holder.btn_imgSign.setBackgroundResource(Globle.HeadResource);
			else{
				final String imageUrl=newui.getUrl();
				// The URL and its "pb" and "fl" suffixes tag the avatar, progress bar and frame,
				// so the callback can look them up in listView once the image arrives.
				holder.btn_imgSign.setTag(imageUrl);
				holder.pbImgSign.setTag(imageUrl+"pb");

				holder.fl_imgsign.setTag(imageUrl+"fl");
				Drawable cacheImage=imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The lookup searches listView, so it finds the views only while the
						// header row is attached to the list.
						ImageView ivByTag = (ImageView)listView.findViewWithTag ( imageUrl ); 
						FrameLayout flBT = (FrameLayout)listView.findViewWithTag ( imageUrl +"fl"); 
						ProgressBar pbBT = (ProgressBar)listView.findViewWithTag ( imageUrl +"pb"); 
			            if(ivByTag != null){ 
			            	flBT.setVisibility(View.VISIBLE);
			            	pbBT.setVisibility(View.GONE);
			            	if(imageDrawable!=null){
			            		ivByTag.setImageDrawable(imageDrawable);
			            		
			            	}else {
								ivByTag.setImageResource(Globle.HeadResource);
							}
			            } 
						
					}
				});
				// With nothing cached yet, the frame is hidden and a progress bar shown until the
				// callback swaps them.
				if(cacheImage == null){
					holder.fl_imgsign.setVisibility(View.GONE);
				holder.pbImgSign.setVisibility(View.VISIBLE);
				}else {
					holder.fl_imgsign.setVisibility(View.VISIBLE);
					holder.btn_imgSign.setImageDrawable(cacheImage);
					holder.pbImgSign.setVisibility(View.GONE);
				}
				if(mApp.getCURRECT_WBTYPE()!=Globle.WEIBO_TYPE_UU)
				new IMGDownAsyc(context, newui).execute();
			}
		}
		// A thumbnail already saved by MidIMGDownAsyc is drawn from its file; otherwise it is
		// loaded asynchronously and also saved for next time.
		if(wb.thumbnail_pic!=null&&!"".equals(wb.thumbnail_pic)){			//缩略图
			if(MidIMGDownAsyc.isFileExies(wb.thumbnail_pic))
				holder.imgself.setBackgroundDrawable(Drawable.createFromPath(MidIMGDownAsyc.pathWithUrl(wb.thumbnail_pic)));
			else {
				final String imageUrl=wb.thumbnail_pic;
				holder.imgself.setTag(imageUrl);
				holder.pbImgSelf.setTag(imageUrl+"pb");

				// the loader is only created above when the avatar is not cached
				if(imageLoader==null){
					imageLoader=new AsyncImageLoader();
				}
				Drawable cacheImage=imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView ivByTag = (ImageView)listView.findViewWithTag ( imageUrl ); 
						ProgressBar pbBT= (ProgressBar)listView.findViewWithTag ( imageUrl +"pb" ); 

			            if(ivByTag != null){ 
							ivByTag.setImageDrawable(imageDrawable);
							ivByTag.setVisibility(View.VISIBLE);
							pbBT.setVisibility(View.GONE);
			            } 
						
					}
				});
				if(cacheImage == null){
					holder.imgself.setVisibility(View.GONE);
					holder.pbImgSelf.setVisibility(View.VISIBLE);
				}else {
					holder.imgself.setVisibility(View.VISIBLE);
					holder.imgself.setImageDrawable(cacheImage);
					holder.pbImgSelf.setVisibility(View.GONE);
				}
				new MidIMGDownAsyc(context, wb.thumbnail_pic).execute();
				System.out.println("应用网络图片");
			}
		}else{
			holder.imgself.setBackgroundDrawable(null);
		}
		// The repost block is shown only when the reposted post and its user are both present;
		// otherwise it is blanked and hidden.
		if(wb.retweeted_status!=null&&wb.retweeted_status.user!=null){		//转发微博
			holder.tv_zhuanfausername.setText(wb.retweeted_status.user.screen_name+": ");
			String text=wb.retweeted_status.text;
			// Empty repost text is replaced with Globle.WBYSC.
			if(text==null||"".equals(text)){
				text=Globle.WBYSC;
			}
			//判断链接
			if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_UU){
				holder.tv_zhuanfaTitle.setText(text);
			}else 
				TextUtil.highlightContent(this, holder.tv_zhuanfaTitle, text, new MyClickableSpan.ClickListener() {

					@Override
					public void onClick(View widget, String text) {
						Intent intent=new Intent(context,PersonalInfoActivity.class);
						intent.putExtra("nick", text);
						context.startActivity(intent);
					}
				});
			if(wb.retweeted_status.thumbnail_pic!=null&&!"".equals(wb.retweeted_status.thumbnail_pic)){
				if(MidIMGDownAsyc.isFileExies(wb.retweeted_status.thumbnail_pic))
					holder.img_zhuanfa.setBackgroundDrawable(Drawable.createFromPath(MidIMGDownAsyc.pathWithUrl(wb.retweeted_status.thumbnail_pic)));
				else {
					AsyncImageLoader imageLoader=new AsyncImageLoader();
					final String imageUrl=wb.retweeted_status.thumbnail_pic;
					holder.img_zhuanfa.setTag(imageUrl);
					holder.pbImg_zhuanfa.setTag(imageUrl+"pb");
					Drawable cacheImage=imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView ivByTag = (ImageView)listView.findViewWithTag ( imageUrl ); 
							ProgressBar bpBT= (ProgressBar)listView.findViewWithTag ( imageUrl +"pb" ); 
				            if(ivByTag != null){ 
                               
								ivByTag.setImageDrawable(imageDrawable);
								ivByTag.setVisibility(View.VISIBLE);
				            		bpBT.setVisibility(View.GONE);
				            } 
							
						}
					});
					if(cacheImage == null){
						holder.img_zhuanfa.setVisibility(View.GONE);
						holder.pbImg_zhuanfa.setVisibility(View.VISIBLE);
					}else {
						holder.img_zhuanfa.setVisibility(View.VISIBLE);
						holder.img_zhuanfa.setImageDrawable(cacheImage);
						holder.pbImg_zhuanfa.setVisibility(View.GONE);
					}
					new MidIMGDownAsyc(context, wb.retweeted_status.thumbnail_pic).execute();
				}
			}
			else{
				holder.img_zhuanfa.setBackgroundDrawable(null);
			}
			holder.zhufaContent.setVisibility(View.VISIBLE);
			holder.tv_zhuanfausername.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, PersonalInfoActivity.class);
					intent.putExtra("ifForUser", false);   
					intent.putExtra("uid", wb.retweeted_status.user.id);
					if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
						intent.putExtra("qqname", wb.retweeted_status.user.name);
					}
					context.startActivity(intent);
				}
			});
			// These buttons act on the reposted post, not on the post this screen shows.
			llt_zhuanfa_zhuanfatimes.setVisibility(View.VISIBLE);
			llt_zhuanfa_TalkTimes.setVisibility(View.VISIBLE);
			llt_zhuanfa_zhuanfatimes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,NewWBActivity.class);
						intent.putExtra("type", Globle.WBSENT_FARWORD);
						intent.putExtra("message", "同时评论给"+wb.retweeted_status.user.screen_name);
						intent.putExtra("idstr", wb.retweeted_status.idstr);
						context.startActivity(intent);
				}
			});
			llt_zhuanfa_TalkTimes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening the reposted post's comments reuses the static hand-off, so
					// mSinaStatuses must be set before startActivity; the id extra is added only
					// for the T_API platform.
					Intent intent=new Intent(context, WBDetailActivity.class);
					if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ&&idstr!=null){
						intent.putExtra("idstr", wb.retweeted_status.idstr);
					}
					WBDetailActivity.mSinaStatuses=wb.retweeted_status;
					context.startActivity(intent);
				}
			});
			tv_zhuanfa_zhuanfaTimes.setText(""+wb.retweeted_status.reposts_count);
			tv_zhuanfa_TalkTimes.setText(""+wb.retweeted_status.comments_count);
		}else {
			holder.tv_zhuanfausername.setText(null);
			holder.tv_zhuanfaTitle.setText(null);
			holder.img_zhuanfa.setBackgroundDrawable(null);
			holder.zhufaContent.setVisibility(View.GONE);
		}
		holder.tv_username.setText(user.screen_name);
		String time;
		// The T_API platform's time goes through changeTimeFrom1970 here too, as in the comment
		// rows.
		if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
			time=Globle.changeTimeFrom1970(wb.created_at);
		}else {
			time=wb.created_at;
		}
		holder.tv_fabuTime.setText(time);//time
		// Only a null text is replaced with Globle.WBYSC here; an empty string is kept as it is.
		String s=wb.text;
		if(s==null){
			s=Globle.WBYSC;
		}
		if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_UU){
			holder.tv_title.setText(s);
		}else
			//判断链接
		TextUtil.highlightContent(this, holder.tv_title,s, new MyClickableSpan.ClickListener() {
			
			@Override
			public void onClick(View widget, String text) {
				Intent intent=new Intent(context,PersonalInfoActivity.class);
				intent.putExtra("nick", text);
				context.startActivity(intent);
				
			}
		});
		// The source string is passed through TextUtil.codejiaokuohao before display.
		holder.tv_from.setText(TextUtil.codejiaokuohao(wb.source));
		holder.tv_talkTimes.setText(""+wb.comments_count);
		holder.tv_usingTimes.setText(""+wb.reposts_count);
		
		// Middle and original picture URLs of the reposted post, captured as finals for the
		// picture dialog; both stay null when there is no repost.
		String urlzhuanfa = null,bigurlzhuanfa=null;
		if(wb.retweeted_status!=null){
			urlzhuanfa = wb.retweeted_status.bmiddle_pic;
			bigurlzhuanfa = wb.retweeted_status.original_pic;
		}
		holder.btn_imgSign.setOnClickListener(new View.OnClickListener() {//个人头像
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, PersonalInfoActivity.class);
				intent.putExtra("ifForUser", false);
				intent.putExtra("uid", wb.user.id);
				if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
					intent.putExtra("qqname", wb.user.name);
				}
				context.startActivity(intent);
			}
		});
		holder.imgself.setOnClickListener(new View.OnClickListener() {		//发博中图片
			
			@Override
			public void onClick(View v) {
					new MidPicDialog(context,wb.bmiddle_pic,wb.original_pic).show();
			}
		});
		final String s1=urlzhuanfa,s2=bigurlzhuanfa;
		holder.img_zhuanfa.setOnClickListener(new View.OnClickListener() {	// 转发中图片
			
			@Override
			public void onClick(View v) {
				new MidPicDialog(context,s1,s2).show();
			}
		});
	}
	/**
	 * The back key returns titlePosition under result code code and closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key first goes to the superclass, and the method returns true for all keys.
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent=new Intent();
			intent.putExtra("position", titlePosition);
			setResult(code, intent);
			finish();
			break;
		}
		return true;
	}
}
