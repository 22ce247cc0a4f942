/*
 * ListView subclass that adds nothing; its three constructors forward to ListView, including the
 * two forms used when inflating from layout XML.
 */
package com.uu.microblog.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class UpDownListView extends ListView {

	public UpDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpDownListView(Context context) {
		super(context);
	}

}
