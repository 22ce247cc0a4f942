/*
 * Lists the current user's saved drafts: opening one hands it to NewWBActivity to send, and a long
 * press deletes it after the user confirms. The list is reloaded on every resume through
 * SearchBGAsync, with this activity as its callback. newSearch fills the list field and
 * searchSuccessful then attaches a fresh CGAdapter over it. The adapter and both click listeners
 * read that same list field, so it must be loaded before any of them run.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.CGX;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TitleAct;

import java.util.List;

public class CGXActivity extends TitleAct implements SearchBGAsyncInterface{
	
	/**
	 * Stays null until newSearch assigns it, and is replaced on every reload rather than updated
	 * in place.
	 */
	List<CGX> list;ListView listView;
	@Override
	protected void onResume() {
		super.onResume();
		// 将用于传递数据的CGX对象置空清空
		mApp.setCgx(null);
		// Reloaded on every return, so a draft sent or saved meanwhile shows as it now is.
		getList();
		// 给使用者留点提示
		Toast.makeText(this, "长按以删除草稿", 2000).show();
	}
	
	void getList(){
		// Passes this activity as the callback, so newSearch and searchSuccessful are what load
		// the drafts and show them.
		new SearchBGAsync(this,this,false).execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgx);
		listView =(ListView) findViewById(R.id.cgx_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 将要发的草稿对象赋值给将用于传递的对象
				mApp.setCgx(list.get(position));
				// 新窗口要知道数据是谁传来的
				Intent i = new Intent(CGXActivity.this,NewWBActivity.class);
				// Only the draft's origin goes in the intent; the draft itself travels through
				// mApp, set just above.
				i.putExtra("type", Globle.WBSENT_CGX);
				System.out.println(list.get(position).toString());
				startActivity(i);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Held in a final local so the dialog's button deletes the draft that was pressed.
				final CGX draft = list.get(position);
				new AlertDialog.Builder(CGXActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("提示")
                .setMessage("确定删除草稿吗？")
                .setPositiveButton("是的",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            	// The in-memory list and the stored copy are both changed, and
                            	// then notifyDataSetChanged is called so the ListView drops the
                            	// row at once without a reload.
                            	list.remove(position);
                            	CGX.removeCG(CGXActivity.this, draft);
                            	((CGAdapter)listView.getAdapter()).notifyDataSetChanged();
                            }
                        })
                .setNegativeButton("不",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            }
                        })
                .create().show();
				// Returning true consumes the long press, so the item click does not also fire and
				// open the editor.
				return true;
			}
		});
	}
	
	public class CGAdapter extends BaseAdapter{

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout v = null;
			if (convertView == null) {
				v = (LinearLayout) LayoutInflater.from(CGXActivity.this).inflate(R.layout.listitem_cg,
						null);
				// The inflated layout is its own tag, so a recycled view gives back the same
				// LinearLayout through getTag.
				v.setTag(v);
			} else {
				v = (LinearLayout) convertView.getTag();
			}
			TextView cg_content =(TextView) v.findViewById(R.id.cg_content);
			cg_content.setText(list.get(position).getContent());
			return v;
		}
		
	}

	@Override
	public boolean newSearch() {
		// The uid is turned into a string by concatenation, and only that user's drafts are
		// loaded.
		list = CGX.getAllCG(CGXActivity.this, mApp.getUid(CGXActivity.this)+"");
		return true;
	}

	@Override
	public void searchSuccessful() {
		listView.setAdapter(new CGAdapter());
	}
	
}
