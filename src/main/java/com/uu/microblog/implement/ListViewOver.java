/*
 * Callback contract that lets a list view report a finished download, ask for a refresh, and
 * expose a boolean status.
 */
package com.uu.microblog.implement;

import android.widget.ListView;

public interface ListViewOver {
	/**
	 * 某行数据
	 * 下载完毕刷新界面
	 * @param lv
	 */
	public void downloadDone(ListView lv);

	// 请求更新界面
	public void requestUpdateListView(ListView lv);

	public boolean getstatu();

}
