/*
 * Wraps the inflated check_sync row as a toggle. A tap anywhere on the row flips the checkbox,
 * mirrors the new state in isChecked, then calls the delegate's checkClick. The checkbox itself
 * takes no clicks, so all toggling goes through the row listener.
 */
package com.uu.microblog.cellViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.implement.CheckSyncListerner;
import com.weibo.android.R;

public class CheckSync {

	/**
	 * Stored from the constructor but never read in this class.
	 */
	public int type;
	
	public LinearLayout llt;
	public CheckBox cb;
	public TextView tv;
	Context context;
	public boolean isChecked;
	CheckSyncListerner delegate;
	/**
	 * Never assigned here; the owner attaches the binding this row stands for.
	 */
	public UUBandding uubd;
	
	public CheckSync(Context context, int type) {
		this.context = context;
		this.type = type;
		
		llt = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.check_sync, null);
		cb = (CheckBox)llt.findViewById(R.id.check_sync_checkbox);
		tv = (TextView)llt.findViewById(R.id.check_sync_text);
		isChecked = false;
		
		llt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetCB();
				// onClick calls the delegate without a null check, so setDelegate must run before
				// the row can be tapped.
				delegate.checkClick();
			}
		});
		// If the checkbox took its own clicks it would flip itself without updating isChecked or
		// notifying the delegate.
		cb.setClickable(false);
		
	}

	/**
	 * isChecked always ends equal to the checkbox state, whichever branch runs.
	 */
	void resetCB() {
		if(cb.isChecked()) {
			cb.setChecked(false);
			isChecked = false;
		}
		else {
			cb.setChecked(true);
			isChecked = true;
		}
	}
	
	public CheckSyncListerner getDelegate() {
		return delegate;
	}

	public void setDelegate(CheckSyncListerner delegate) {
		this.delegate = delegate;
	}
	
}
