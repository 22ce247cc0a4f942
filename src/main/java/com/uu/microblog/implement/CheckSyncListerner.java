/*
 * Declares a single no-argument callback that is invoked when an option is pressed.
 */
package com.uu.microblog.implement;

public interface CheckSyncListerner {
	
	/**
	 * 选项被按下
	 */
	void checkClick();

}
