/*
 * Declares one callback that resets a tip flag so the next tip can show.
 */
package com.uu.microblog.implement;

public interface TipInterface {
	
	/**
	 * 重置为false，准备下次的提示
	 */
	void resetTip();
}
