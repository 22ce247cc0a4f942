/*
 * List view built on MyListView that shows a list of statuses through an AdaptWBTitle adapter.
 * Callers construct it, usually from layout, and then call setListAndStart once the data is ready.
 * That call hands the adapter, the activity and the ListViewOver callback to the three-argument
 * setAdapter.
 */
package com.uu.microblog.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.uu.microblog.Adapters.AdaptWBTitle;
import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.implement.ListViewOver;

import java.util.List;

public class BlogListView extends MyListView {

	Context context;
	List<SinaStatuses> mList;

	public BlogListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
	}

	public BlogListView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	public BlogListView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 
	 * @param list
	 * @param act
	 * @param lvo
	 * @param hasnext
	 *            是否有后续list（根部滑动时的刷新）
	 */
	public void setListAndStart(List<SinaStatuses> list, Activity act,
			ListViewOver lvo, boolean hasnext) {
		// Color.alpha(0) evaluates to 0, a transparent cache color hint, so no solid background is
		// painted while the list scrolls.
		this.setCacheColorHint(Color.alpha(0));
		// Stores the same list reference the adapter receives, not a copy.
		mList = list;
		// The true flag and hasnext are passed straight through to AdaptWBTitle.
		AdaptWBTitle adapt = new AdaptWBTitle(context, list, this, true,
				hasnext);
		setAdapter(adapt, act, lvo);

	}

}
