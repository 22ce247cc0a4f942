/*
 * Builds one tab-bar entry from the tabbaritem layout, with an icon, a label and a numeric badge,
 * and styles it from ischecked. A tap first calls delegate.checkClick(), then marks this item
 * checked and restyles it, so anything the delegate sets on this item's ischecked is overwritten.
 * Callers that change ischecked or tipnum must call onclick() or resetTip() to show the change.
 */
package com.uu.microblog.xmlCellModels;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.microblog.implement.CheckSyncListerner;
import com.weibo.android.R;

public class TBItem {

	Context context;

	int checkDrawable;
	
	int uncheckDrawable;
	
	int check_bg_Drawable;
	
	String btn_name;
	
	
	
	public RelativeLayout llt;
	
	ImageView img;

	TextView tv;
	
	int checkTVColor;
	int uncheckTVColot;
	
	public boolean ischecked;
	
	public int tipnum = 0;
	
	public TextView imgTip;
	
	CheckSyncListerner delegate;
	
	public TBItem(Context _context,int _checkDrawable,int _uncheckDrawable,String _btn_name,int _check_bg_Drawable,boolean _ischecked,CheckSyncListerner _delegate) {
		
		this.context = _context;
		
		this.checkDrawable = _checkDrawable;
		
		this.uncheckDrawable = _uncheckDrawable;
		
		this.btn_name = _btn_name;
		
		this.check_bg_Drawable = _check_bg_Drawable;
		
		this.ischecked = _ischecked;
		
		this.checkTVColor = Color.WHITE;
		this.uncheckTVColot = Color.GRAY;
		
		this.delegate = _delegate;
		
		initDate();
		
	}
	
	/**
	 * imgTip must be found before resetTip(), and img and tv before onclick(), because both
	 * methods use these views.
	 */
	void initDate(){
		llt = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tabbaritem, null);
		
		imgTip = (TextView) llt.findViewById(R.id.img_tip);
		
		resetTip();
		
		img = (ImageView) llt.findViewById(R.id.tabbaritem_btn);

		tv = (TextView) llt.findViewById(R.id.tabbaritem_tv);
		
		tv.setText(btn_name);
		
		onclick();
		
		llt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.checkClick();
				ischecked = true;
				onclick();
			}
	    
	    });
		
	}
	
	public void resetTip(){
		// A count of zero hides the badge, and any other value, for example 3, shows the text "3".
		if(tipnum == 0){
			imgTip.setVisibility(View.GONE);
		}else{
			imgTip.setVisibility(View.VISIBLE);
			imgTip.setText(tipnum+"");
		}
	}
	
	
	public void onclick(){
        
		int currectDraw;
	    int curTextColor;
        
        // Checked gives checkDrawable, white text and a white background at alpha 30 of 255.
        // Unchecked gives uncheckDrawable, gray text and a fully transparent background.
        if(ischecked){
        	currectDraw = checkDrawable;
        	curTextColor = checkTVColor;
        	llt.setBackgroundColor(Color.argb(30, 255, 255, 255));
        }
        else{
        	currectDraw = uncheckDrawable;
        	curTextColor = uncheckTVColot;
        	llt.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }
		
		img.setBackgroundResource(currectDraw);
		
		tv.setTextColor(curTextColor);
    }
}
