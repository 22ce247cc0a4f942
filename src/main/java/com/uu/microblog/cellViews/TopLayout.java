/*
 * LinearLayout that, when built from code with only a Context, inflates the cellview_top layout
 * and adds it as its single child.
 */
package com.uu.microblog.cellViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.android.R;

public class TopLayout extends LinearLayout {
	
	Context context;
	public TopLayout(Context context) {
		super(context);
		this.context = context;
		// Inflated with a null root, so the child's own root layout params are not applied by the
		// inflater.
		View rlt = LayoutInflater.from(context).inflate(R.layout.cellview_top, null);
		addView(rlt);
	}


	public TopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
