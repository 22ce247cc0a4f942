/*
 * Shows five embedded pages for one user (posts, topics, following, fans, favourites) in a
 * TabHost, switched by a custom row of TBItem buttons. onCreate reads idstr, name and the starting
 * index from the intent. It builds the tabs first, so myTabhost exists before any TBItem callback
 * can use it. Each tab page receives the same idstr and name, and every tab change records screen
 * and bar sizes into Globle.
 */
package com.uu.microblog.Activities;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.implement.CheckSyncListerner;
import com.uu.microblog.xmlCellModels.TBItem;

public class PLinksControllerActivity extends ActivityGroup{
	private TabHost myTabhost;
	/**
	 * Taken from the "index" extra, defaulting to 0. It selects both the starting tab and the
	 * TBItem that starts checked; tabs 0 to 4 exist.
	 */
	private int tabIndex;
	CrashApplication mApp;
	TBItem tbi1;
	TBItem tbi2;
	TBItem tbi3;
	TBItem tbi4;
	TBItem tbi5;
	private LinearLayout llt1;
	private LinearLayout llt2;
	private LinearLayout llt3;
	private LinearLayout llt4;
	private LinearLayout llt5;
	String idstr;
	String name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinkstab);
		mApp=(CrashApplication)getApplication();
		idstr=getIntent().getStringExtra("idstr");
		name=getIntent().getStringExtra("name");
		System.out.println(PLinksControllerActivity.this.getClass().getName()+" is create");
		tabIndex = getIntent().getIntExtra("index", 0);
		System.out.println("my index is :" + tabIndex);
		
		initTabHost();
		initLLT();
	}
	void initLLT(){
		llt1=(LinearLayout)findViewById(R.id.ptab1_llt);
		llt2=(LinearLayout)findViewById(R.id.ptab2_llt);
		llt3=(LinearLayout)findViewById(R.id.ptab3_llt);
		llt4=(LinearLayout)findViewById(R.id.ptab4_llt);
		llt5=(LinearLayout)findViewById(R.id.ptab5_llt);
		
		// Only the item whose position equals tabIndex starts checked. Each callback unchecks all
		// items through allFalse and then switches to its own tag, which must match a tag added in
		// initTabHost.
		tbi1=new TBItem(this, R.drawable.fans_blog_press, R.drawable.fans_blog_normal, "微博", 0,
				tabIndex==0, new CheckSyncListerner() {
					@Override
					public void checkClick() {
						allFalse();
						Log.d("sh", "index is 0");
						myTabhost.setCurrentTabByTag("tab1");
					}
				});
		tbi2=new TBItem(this, R.drawable.fans_topic_bottem_checked, R.drawable.fans_topic_bottem, "话题", 0,
				tabIndex==1, new CheckSyncListerner() {
					@Override
					public void checkClick() {
						allFalse();
						Log.d("sh", "index is 1");
						myTabhost.setCurrentTabByTag("tab2");
					}
				});
		tbi3=new TBItem(this, R.drawable.fans_attention_press, R.drawable.fans_attention_nromal, "关注", 0,
				tabIndex==2, new CheckSyncListerner() {
					@Override
					public void checkClick() {
						allFalse();
						Log.d("sh", "index is 2");
						myTabhost.setCurrentTabByTag("tab3");
					}
				});
		tbi4=new TBItem(this, R.drawable.fans_fans_press, R.drawable.fans_fans_normal, "粉丝", 0,
				tabIndex==3, new CheckSyncListerner() {
					@Override
					public void checkClick() {
						allFalse();
						Log.d("sh", "index is 3");
						myTabhost.setCurrentTabByTag("tab4");
					}
				});
		tbi5=new TBItem(this, R.drawable.fans_collection_press, R.drawable.fans_collection_nromal, "收藏", 0,
				tabIndex==4, new CheckSyncListerner() {
					@Override
					public void checkClick() {
						allFalse();
						Log.d("sh", "index is 4");
						myTabhost.setCurrentTabByTag("tab5");
					}
				});

		// One FILL_PARENT params object is shared by all five item views.
		ViewGroup.LayoutParams llt=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		llt1.addView(tbi1.llt,llt);
		llt2.addView(tbi2.llt,llt);
		llt3.addView(tbi3.llt,llt);
		llt4.addView(tbi4.llt,llt);
		llt5.addView(tbi5.llt,llt);
		//收藏 tab is shown only when "isForUser" is set
		if(getIntent().getBooleanExtra("isForUser", false)){
			llt5.setVisibility(View.VISIBLE);
		}else{
			llt5.setVisibility(View.GONE);
		}
	}
	/**
	 * Clears the checked flag on all five items and then calls onclick on each one.
	 */
	void allFalse(){
		tbi1.ischecked=false;
		tbi2.ischecked=false;
		tbi3.ischecked=false;
		tbi4.ischecked=false;
		tbi5.ischecked=false;
		tbi1.onclick();
		tbi2.onclick();
		tbi3.onclick();
		tbi4.onclick();
		tbi5.onclick();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
	}
	
	@Override
	protected void onStop() {
		System.out.println("onStop");
		super.onStop();
	}
	public void initTabHost() {
	
		myTabhost = (TabHost) findViewById(R.id.tabhost);
		// Setting up with the local activity manager is required for tabs whose content is an
		// Intent that launches an activity.
		myTabhost.setup(this.getLocalActivityManager());
	    //微博
		Intent blogIntent = new Intent(this, PlinksBlog.class);
		blogIntent.putExtra("idstr", idstr);
		blogIntent.putExtra("name", name);
		// The tags "tab1" to "tab5" are the ones the TBItem callbacks switch to, so renaming one
		// here breaks its button.
		myTabhost.addTab(myTabhost
				.newTabSpec("tab1")
				.setIndicator("微博", getResources()
						.getDrawable(R.drawable.fans_blog_press))
				.setContent(blogIntent));
		
		//话题
		Intent topicIntent = new Intent(this, PlinksTopic.class);
		topicIntent.putExtra("idstr", idstr);
		topicIntent.putExtra("name", name);
		myTabhost.addTab(myTabhost
				.newTabSpec("tab2")
				.setIndicator("话题", getResources()
						.getDrawable(R.drawable.fans_topic_bottem_checked))
				.setContent(topicIntent));

		// 关注
		Intent attenIntent = new Intent(this, PlinksAttention.class);
		attenIntent.putExtra("idstr", idstr);
		attenIntent.putExtra("name", name);
		myTabhost.addTab(myTabhost
				.newTabSpec("tab3")
				.setIndicator("关注", getResources()
						.getDrawable(R.drawable.fans_attention_press))
				.setContent(attenIntent));

		// 粉丝
		Intent fansIntent = new Intent(this, PlinksFans.class);
		fansIntent.putExtra("idstr", idstr);
		fansIntent.putExtra("name", name);
		myTabhost.addTab(myTabhost
				.newTabSpec("tab4")
				.setIndicator("粉丝", getResources()
						.getDrawable(R.drawable.fans_fans_press))
				.setContent(fansIntent));
		
		// 收藏
		
		Intent myCollectionIntent = new Intent(this, PlinksCollection.class);
		myCollectionIntent.putExtra("idstr", idstr);
		myCollectionIntent.putExtra("name", name);
		myTabhost.addTab(myTabhost
				.newTabSpec("tab5")
				.setIndicator("收藏", getResources()
						.getDrawable(R.drawable.fans_collection_press))
				.setContent(myCollectionIntent));

		// The listener is registered after the starting tab is set, so sizes are recorded only on
		// later tab changes.
		myTabhost.setCurrentTab(tabIndex);
		myTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenHeight = dm.heightPixels;
				int screenWidth = dm.widthPixels;
				
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				// The top of the visible frame is the status bar height. The title bar height is
				// the content top minus that; a content top of 75 with a 25-pixel status bar gives
				// 50.
				int statusBarHeight = frame.top;
				
				int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
				int titleBarHeight = contentTop - statusBarHeight;
				
				Globle.setScreenHeight(screenHeight);
				Globle.setStatusBarHeight(statusBarHeight);
				Globle.setTitleBarHeight(titleBarHeight);
				Globle.ScreenWidth=screenWidth;
			}

		});

	}
	
}
