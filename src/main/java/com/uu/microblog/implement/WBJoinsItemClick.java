/*
 * Callback contract for item clicks identified by an int and for reloading list data.
 */
package com.uu.microblog.implement;

public interface WBJoinsItemClick {
	// item被点击,int为标识
	void itemClick(int id);

	// onresume重置数据,确保数据更新
	void resetList();

}
