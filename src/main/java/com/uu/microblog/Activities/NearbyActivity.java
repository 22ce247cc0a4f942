/*
 * Shows people near the stored location of the current account type as a list with a "more" footer
 * row, a grid, or an embedded map page. onCreate resets paging through initdate and starts a
 * search task that calls back into this activity. newSearch picks a per-type fetcher that replaces
 * tmpList, or sets nearSign when no location is known. searchSuccessful then either shows the
 * no-location message or merges the batch into lists. searchMethod is -1 for a first load or
 * refresh and 1 for loading more.
 */
package com.uu.microblog.Activities;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.weibo.api.RequestAPI;
import com.tencent.weibo.beans.QParameter;
import com.uu.microblog.Adapters.AdaptFans;
import com.uu.microblog.Adapters.UserGridAdapter;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.ListViewOver;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.MyListView;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.WBQQManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.User;

/**
 * Lists nearby users as a list, a grid or a map for the current account type. search starts a
 * SearchBGAsync; newSearch fills tmpList, then searchSuccessful merges it into lists and pushes
 * lists to both adapters.
 */
public class NearbyActivity extends ActivityGroup implements SearchBGAsyncInterface,ListViewOver,View.OnClickListener,AdapterView.OnItemClickListener{
	public ProgressDialog progressDialog;
	/**
	 * Set true when the dialog is shown and false only when a showing dialog is cancelled.
	 */
	public boolean isProcessing;
	// 附近的人 GridView
	private GridView gridview;
	private UserGridAdapter gridAdapter;
	private MyListView listview;
	private LinearLayout llMap;

	private Button grid;
	private Button list;
	private Button btnMap;
	
	private AdaptFans adaptFans;
	private LinearLayout watchmore;
	/**
	 * True when the last batch held at least two users; when false the "more" footer row is
	 * removed.
	 */
	boolean hasnext;
	/**
	 * Each fetcher assigns a new list here rather than clearing the old one.
	 */
	List<SinaUser> tmpList;
	List<SinaUser> lists;
	int pageUU;
	/**
	 * Set to 1 by a fetcher when there is no location or no coordinates; searchSuccessful shows
	 * the message, resets it to 0 and leaves lists untouched.
	 */
	int nearSign;
	/**
	 * lastId is the paging cursor, replaced on each QQ response by the server's pageinfo; pagenum
	 * is the page size, sent only in the QQ request.
	 */
	String lastId, pagenum;
	int searchMethod;
	/*searchMethod
	 *  -1 forloadfrist
	 *   1 loadmore
	 */
	int downIndex;
	/**
	 * Clears all three buttons and then selects the tapped one, so exactly one mode is
	 * highlighted. The map mode works only for the UU type. The first tap embeds the map page, and
	 * later taps broadcast an update instead of building it again.
	 */
	View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			grid.setSelected(false);
			list.setSelected(false);
			btnMap.setSelected(false);
			if(v==grid){
				grid.setSelected(true);
				gridview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				llMap.setVisibility(View.GONE);
			}else if(v==list){
				list.setSelected(true);
				gridview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				llMap.setVisibility(View.GONE);
			}else if(v==btnMap){
				if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_UU){
					btnMap.setSelected(true);
					gridview.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					llMap.setVisibility(View.VISIBLE);
					// No child means the map page has not been embedded yet.
					if(llMap.getChildCount()==0){
						// auto sync.
						Intent intent3 = new Intent().setClass(NearbyActivity.this, GoogleMapActivity.class);
						intent3.putParcelableArrayListExtra("users", (ArrayList) lists);
						intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						View view = NearbyActivity.this.getLocalActivityManager()
								.startActivity("Map", intent3).getDecorView();
						llMap.addView(view);
					}else{
						// sync data.
						Intent intent = new Intent("com.uu.microblog.data_update");  			
						sendBroadcast(intent);
					}
				}else{
					Toast.makeText(NearbyActivity.this, "不支持地图显示", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.near);
		grid = (Button) findViewById(R.id.grid);
		list = (Button) findViewById(R.id.list);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnCancel = (ImageButton) findViewById(R.id.btn_cancel);
		list.setSelected(true);
		grid.setOnClickListener(listener);
		list.setOnClickListener(listener);
		btnMap.setOnClickListener(listener);
		btnCancel.setOnClickListener(this);
		
		llMap=(LinearLayout)findViewById(R.id.llMap);
		listview = (MyListView) findViewById(R.id.listview);
		watchmore = (LinearLayout) LayoutInflater.from(NearbyActivity.this)
				.inflate(R.layout.watchmore, null);
		lists = new ArrayList<SinaUser>();
		tmpList = new ArrayList<SinaUser>();
		// Must be set before initdate and search, because both read the account type from it.
		mApp = (CrashApplication) getApplication();
		initdate();
		
		search();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position ,long id) {
				// List positions are shifted by one against lists, and the row after the last user
				// is the footer. With 15 users, positions 1 to 15 open profiles, and position 16
				// gives 15, which is not less than 15, so it loads more.
				if((position-1)<lists.size()){
					Intent intent = new Intent(NearbyActivity.this, PersonalInfoActivity.class);   
		            intent.putExtra("uid", lists.get(position-1).id);
		            // For the QQ type the profile screen also receives the user's name.
		            if(Globle.WEIBO_TYPE_QQ == mApp.getCURRECT_WBTYPE()){
						intent.putExtra("qqname", lists.get(position-1).name);
					}
		            startActivity(intent);
				}else{
					//更多
					Globle.soundplay(NearbyActivity.this);
					// Set before search so searchSuccessful appends instead of replacing.
					searchMethod=1;
					search();
				}
			}
		});
		adaptFans = new AdaptFans(this, lists);
        listview.setAdapter(adaptFans);  // 附近的人 ListView
		
        gridview = (GridView) findViewById(R.id.gridview);
		
		gridAdapter = new UserGridAdapter(lists,this);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(this);
		// If the maps class cannot be loaded, the map button is hidden so map mode cannot be
		// chosen.
		try {
			// Google Map
			Class.forName("com.google.android.maps.MapActivity");
		} catch (Exception e) {
			// Google Maps library not available.
			btnMap.setVisibility(View.GONE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i("TAG", "density="+dm.density+", "+dm.heightPixels+"x"+dm.widthPixels);
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; 10 dip at density 1.5 gives
	 * 15.5, which truncates to 15.
	 */
	public int dip2px(Context context, float dipValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	} 
	
	/**
	 * Resets every paging field to the first-page state: page 1, a cursor of "0" (an empty string
	 * for QQ), page size 15, no scroll target, hasnext true and searchMethod -1.
	 */
	void initdate(){
		pageUU=1;          // uu
		lastId = "0";
		if(mApp.getCURRECT_WBTYPE()==Globle.WEIBO_TYPE_QQ){
			lastId = "";
		}
		pagenum = "15";

		downIndex=0;
		hasnext=true;
		searchMethod=-1;
		minid=null;
		maxid=null;
	}
	
	void search() {
		new SearchBGAsync(this,this,true).execute();// wait for net responce
	}

	@Override
	public void downloadDone(ListView list) {
	}

	@Override
	public void requestUpdateListView(ListView list) {
		// A refresh starts again from the first page, so the next merge replaces lists instead of
		// appending.
		initdate();
		search();
	}

	@Override
	public boolean getstatu() {
		return false;
	}
	String minid;
	String maxid;
	@Override
	public boolean newSearch() {
		boolean result = false;
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			result=uu_getNear();
			break;
		case Globle.WEIBO_TYPE_QQ:
			result=qq_getNear();
			break;
		case Globle.WEIBO_TYPE_163:
			result=wy_getNear();
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	public void searchSuccessful() {

		if (nearSign == 1) {
			Toast.makeText(
					NearbyActivity.this, "对不起，未能获得您的地理位置信息",
					3000).show();
			nearSign = 0;
			return;
		}
		// Fewer than two users, including an empty batch, is treated as the end of the results.
		if (tmpList.size() >= 2) {
			hasnext=true;
		} else {
			hasnext=false;
			Toast.makeText(NearbyActivity.this, "没有更多信息了", 3000)
					.show();
		}
		switch (mApp.getCURRECT_WBTYPE()) {
		case Globle.WEIBO_TYPE_UU:
			if(searchMethod==-1){
				// On a UU first load lists becomes the same object as tmpList, and stays so until
				// the next fetch assigns a new tmpList.
				lists=tmpList;
				break;
			}
			for(int i=0;i<tmpList.size();i++)
				lists.add(tmpList.get(i));
			break;
		case Globle.WEIBO_TYPE_SINA:
			lists.addAll(tmpList);
			break;
		case Globle.WEIBO_TYPE_QQ:
			// A first load (or refresh) of types 4 and 5 replaces the old list too.
			if(searchMethod==-1)
				lists.clear();
			qq_setList();
			break;
		case Globle.WEIBO_TYPE_163:
			if(searchMethod==-1)
				lists.clear();
			lists.addAll(tmpList);
			break;
		case Globle.WEIBO_TYPE_SOHU:
			lists.addAll(tmpList);
			break;
		default:
			break;
		}
		// Scrolling uses the old size before downIndex is updated. With 15 users and 10 more, it
		// scrolls to 15 and then downIndex becomes 25.
		if (searchMethod==1)
			listview.setSelection(downIndex);
		downIndex=lists.size();
		gridAdapter.setInfos(lists);
		adaptFans.setInfos(lists);

		// The footer is added at most once and removed again as soon as a batch signals the end.
		if (listview.getFooterViewsCount() == 0)
			listview.addFooterView(watchmore);
		if (!hasnext)
			listview.removeFooterView(watchmore);
		System.out.println("NearbyActivity.searchSuccessful() ListView."
				+ listview.getVisibility());
	}
	
	void qq_setList() {
		
		for(int i=0;i<tmpList.size();i++)
			lists.add(tmpList.get(i));
	}
	
	
	/**
	 * A missing location still returns true with an empty batch, so searchSuccessful runs and
	 * shows the message. A load-more returns an empty batch, so UU shows a single page. The
	 * request passes coordinates[1] before coordinates[0], with 10000 as the last argument. Any
	 * exception returns false.
	 */
	boolean uu_getNear(){
		if (mApp.getGeo()==null){
			nearSign = 1;
			tmpList=new ArrayList<SinaUser>();
			return true;
		}
		if(mApp.getGeo().coordinates==null){
			nearSign = 1;
			tmpList=new ArrayList<SinaUser>();
			return true;
		}
		if (searchMethod==1)
			return nulltmp();
		try {
			String s = UUManager
							.getNearBy(NearbyActivity.this, mApp
									.getGeo().coordinates[1],
											mApp.getGeo().coordinates[0], 10000);
			tmpList=UUManager.getUserList(s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	boolean qq_getNear() {
		if(mApp.getGeo()==null){
			nearSign = 1;
			tmpList=new ArrayList<SinaUser>();
			return true;
		}
		if(mApp.getGeo().coordinates==null){
			nearSign = 1;
			tmpList=new ArrayList<SinaUser>();
			return true;
		}
		// A first load resets the cursor, so the request starts from the first page.
		if(searchMethod==-1)
			initdate();
		
		String url = "http://open.t.qq.com/api/lbs/get_around_people";
		List<QParameter> parameters = new ArrayList<QParameter>();
		// coordinates formatted to six decimal places.
		DecimalFormat df = new DecimalFormat("0.000000");
		String longti = df.format(mApp.getGeo().coordinates[0]);
		String lat = df.format(mApp.getGeo().coordinates[1]);
		
		parameters.add(new QParameter("longitude", longti));	
		parameters.add(new QParameter("latitude", lat));
		parameters.add(new QParameter("pageinfo", lastId));
		parameters.add(new QParameter("pagesize", pagenum));
		parameters.add(new QParameter("gender", "0"));
		parameters.add(new QParameter("format", "json"));
        try {
			String s = new RequestAPI().postContent(url, parameters, WBQQManager.getOAuth());

			System.out.println("s is "+s);
			JSONObject jsonObject=new JSONObject(s);
			// The cursor is read before the users are parsed. A response without "data" throws,
			// which returns false and keeps the old cursor.
			lastId=jsonObject.getJSONObject("data").getString("pageinfo");
			tmpList=WBQQManager.getUserS(s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Like uu_getNear, except that it passes coordinates[0] before coordinates[1] and only a
	 * TBlogException is caught.
	 */
	boolean wy_getNear(){
		if(mApp.getGeo()==null){
			nearSign = 1;
			tmpList=new ArrayList<SinaUser>();
			return true;
		}
		if(mApp.getGeo().coordinates==null){
			nearSign = 1;
			tmpList=new ArrayList<SinaUser>();
			return true;
		}
		if (searchMethod==1)
			return nulltmp();
		try {
			List<User> list = WeiBoJoineds.tblog.getLocationUsers(mApp.getGeo().coordinates[0], mApp.getGeo().coordinates[1]);
			tmpList=TBlog.getSinaUsersWithUsers(list);
			return true;
		} catch (TBlogException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * An empty batch also drives hasnext to false in searchSuccessful.
	 */
	boolean nulltmp(){
		tmpList=new ArrayList<SinaUser>();
		return true;
	}
	public void showProgressDialog(Context cxt) {
		// A single dialog is created lazily and reused, and it is shown only if it is not already
		// visible.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(cxt);
		}
		progressDialog.setTitle(Globle.PROGRASS_TITLE);
		progressDialog.setMessage(Globle.PROGRASS_CONTANT);
		isProcessing = true;
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	/**
	 * 关闭“正在loading”对话框
	 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			isProcessing = false;
			progressDialog.cancel();
		}
	}

	public CrashApplication mApp;
	private ImageButton btnCancel;
	@Override
	public void onClick(View v) {
		if(v==btnCancel){
			finish();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NearbyActivity.this, PersonalInfoActivity.class);
        intent.putExtra("uid", lists.get(position).id);
        if(Globle.WEIBO_TYPE_QQ == mApp.getCURRECT_WBTYPE()){
			intent.putExtra("qqname", lists.get(position).name);
		}
        startActivity(intent);
	}
	
}
