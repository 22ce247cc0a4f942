/*
 * Base activity over TitleAct that only adds console logging of the concrete class name when it is
 * created and resumed, after the superclass has done its work.
 */
package com.uu.microblog.utils;

import android.os.Bundle;

public class ActivitySYS extends TitleAct {

	/**
	 * @describe======================================================
	 *           ====================================
	 * @describe Life
	 * @describe======================================================
	 *           ====================================
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getClass gives the runtime subclass, so each activity built on this base logs its own
		// name.
		System.out.println(this.getClass() + "is create");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(this.getClass() + "is resume");
	}

}
