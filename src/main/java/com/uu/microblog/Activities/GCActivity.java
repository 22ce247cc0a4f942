/*
 * Builds the square screen, a grid of entries for the microblog type currently chosen in mApp. On
 * each resume it rebinds the views, puts a fresh WeiBoJoineds menu into its container and calls
 * itemClick with the current type. itemClick replaces gcList with that type's entries, wires each
 * entry's button to open a screen chosen by its name, and initList lays the entries into nine
 * fixed slots. A search bar, hidden for Sina, starts GC_users or GC_weibo with the typed keyword.
 * The back key asks for confirmation before closing every activity.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.uu.microblog.Data.ActivityStackControlUtil;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.WBJoinsItemClick;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.xmlCellModels.GCItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场  界面 
 */
public class GCActivity extends ManageActivity implements WBJoinsItemClick,View.OnClickListener {

	/**
	 * 微博类型按钮
	 */
	ImageButton btn_showWeiBoes;
	
	/**
	 * 微博类型菜单视图
	 */
	WeiBoJoineds wbj;
	
	/**
	 * 用来添加微博类型视图的linearLayout
	 */
	LinearLayout llt_weiboList;
	
	private LinearLayout search;
	private RadioGroup rgRadioButton;
	private EditText etSearch;
	private TextWatcher searchWatcher;
	private Button btSearch;
	private Button btSearchClear;

	List<GCItem> gcList;

	List<LinearLayout> lltlist;
	
	/**
	 * Set to the current type on each resume.
	 */
	int weibotypeLast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ground);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts empty, so if itemClick's switch hits its default case, initList only clears the
		// nine slots.
		gcList = new ArrayList<GCItem>();
		initXML();
		weibotypeLast = mApp.getCURRECT_WBTYPE();
		
		System.out.println(getClass().getName()+" is resume");
		wbj = new WeiBoJoineds(this, llt_weiboList, this,this);
		// The container is emptied before the new menu view goes in, so repeated resumes never
		// stack menus.
		llt_weiboList.removeAllViews();
		llt_weiboList.addView(wbj.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1));
		wbj.setShowWithGloab();
		itemClick(mApp.getCURRECT_WBTYPE());
	}
	
	/**
	 * 绑定xml列表
	 */
	void initXML(){
		llt_weiboList = (LinearLayout)findViewById(R.id.ground_llt_weibolist);
		
		btn_showWeiBoes = (ImageButton)findViewById(R.id.ground_btn_showWeiBo);
		
		search = (LinearLayout)findViewById(R.id.search);
		
		rgRadioButton = (RadioGroup)findViewById(R.id.rgRadioButton);
		
		etSearch = (EditText)findViewById(R.id.etSearch);
		// The views outlive a resume, so the watcher of the previous resume is replaced.
		etSearch.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the clear button shows only while the box has text;
				// clearing the box through the button also hides the button.
				btSearchClear.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
				
			}
		};
		etSearch.addTextChangedListener(searchWatcher);
		
		btSearch = (Button)findViewById(R.id.btSearch);
		btSearchClear = (Button)findViewById(R.id.btSearchClear);
		
		btSearchClear.setOnClickListener(this);
		btSearch.setOnClickListener(this);

		btn_showWeiBoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wbj.changeShow();
			}
		});
		
		// Built anew on every resume; slot i always receives entry i of gcList.
		lltlist = new ArrayList<LinearLayout>();
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt0));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt1));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt2));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt3));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt4));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt5));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt6));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt7));
		lltlist.add((LinearLayout)findViewById(R.id.guangchang_llt8));
	}
	
	/**
	 * 初始化列表的内容
	 */
	void initList(){
		// Every slot is emptied first, so entries of a previously shown type don't remain.
		for (int i = 0; i < lltlist.size(); i++) {
			lltlist.get(i).removeAllViews();
		}
		// Entry i goes into slot i, so at most nine entries can be shown.
		for (int i = 0; i < gcList.size(); i++) {
			// A view can have only one parent, so an entry view still attached somewhere is
			// detached before it is added again.
			if(gcList.get(i).view.getParent()!=null)
				((LinearLayout)gcList.get(i).view.getParent()).removeAllViews();
			lltlist.get(i).addView(gcList.get(i).view);
		}
	}

	@Override
	public void itemClick(int wbtype) {
		
		// Each type picks its entry source from mApp and whether the search bar is shown; Sina is
		// the only type that hides it.
		switch (wbtype) {
		
		case Globle.WEIBO_TYPE_UU:
			
			search.setVisibility(View.VISIBLE);
			gcList = mApp.getGCItems_uu(this);
			break;
		case Globle.WEIBO_TYPE_SINA:
			
			search.setVisibility(View.GONE);
			gcList = mApp.getGCItems_sina(this);
			break;
		case Globle.WEIBO_TYPE_QQ:
			
			search.setVisibility(View.VISIBLE);
			gcList = mApp.getGCItems_qq(this);
			break;
		case Globle.WEIBO_TYPE_163:
			
			search.setVisibility(View.VISIBLE);
			gcList = mApp.getGCItems_163(this);
			break;
		case Globle.WEIBO_TYPE_SOHU:
			
			search.setVisibility(View.VISIBLE);
			gcList = mApp.getGCItems_sohu(this);
			break;
		default:
			break;
		}
		
		// The buttons are rewired on every call, because the list may hold different entries for
		// the new type.
		for (int j = 0; j < gcList.size(); j++) {
			
			// Captured as final so the click listener below can read it later.
			final String name = gcList.get(j).getName();
			
			gcList.get(j).btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					
					// The entry name also becomes the title of the screen that opens.
					intent.putExtra("title", name);
					
					// The name decides the screen: the four user categories open GC_users, 附近的人
					// opens NearbyActivity, 热门话题 opens GC_Topic, the three browse entries open
					// GC_weibo and 群组 opens GC_qunzu.
					if (name.equals("名人堂")||name.equals("知名企业")||name.equals("人气草根")||name.equals("专家推荐")) {
						
						intent.setClass(GCActivity.this, GC_users.class);
						
					} else if (name.equals("附近的人")) {
						
						intent.setClass(GCActivity.this, NearbyActivity.class);
						
					} else if (name.equals("热门话题")) {
						
						intent.setClass(GCActivity.this, GC_Topic.class);
						
					} else if (name.equals("随便看看")||name.equals("热门评论")||name.equals("热门转发")) {
						
						intent.setClass(GCActivity.this, GC_weibo.class);
						
					} else if (name.equals("群组")) {
						
						intent.setClass(GCActivity.this, GC_qunzu.class);
						
					}
					
					startActivity(intent);
				}
			});
		}
		
		initList();
	}

	/**
	 * Required by the interface; this screen has nothing to reset.
	 */
	@Override
	public void resetList() {
		
	}
	
	/**
	 * 按返回键时弹出退出提示对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		switch (keyCode)
		{      
		case KeyEvent.KEYCODE_BACK:
			// Yes calls ActivityStackControlUtil.finishProgram; No only dismisses the dialog.
			new AlertDialog.Builder(this).setIcon(
					R.drawable.alert_dialog_icon).setTitle("友情提示").setMessage("确定退出微博吗？")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ActivityStackControlUtil.finishProgram();//关闭所有Activity
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
			break;
		default:
			break;
		}	
		// The back key is reported as handled, so the screen stays behind its dialog.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v==btSearch) {
			String content = etSearch.getText().toString();
			// An empty keyword shows a toast and starts nothing.
			if (TextUtil.isEmpty(content)) {
				showToast(R.string.keyword_notnull);
				return;
			}
			
			Intent intent = new Intent(this, GC_weibo.class);
			// The people radio button sends the search to GC_users; any other choice sends it to
			// GC_weibo, with the keyword in the "key" extra.
			if (rgRadioButton.getCheckedRadioButtonId() == R.id.rbSosoPeople) {
				intent.setClass(this, GC_users.class);
				intent.putExtra("title", "找人");
			} else {
				intent.setClass(this, GC_weibo.class);
				intent.putExtra("title", "搜索微博");
			}
			intent.putExtra("key", content);
			startActivity(intent);
		} else if (v==btSearchClear) {
			etSearch.setText("");
		}
	}
	
}
