/*
 * Base activity that records itself in ActivityStackControlUtil while it is alive, exposes the
 * application as CrashApplication, and offers short toast helpers.
 */
package com.uu.microblog.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Data.ActivityStackControlUtil;

public class ManageActivity extends Activity {

	// 提供向application快速通道
	public CrashApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the remove in onDestroy, so each created instance stays registered until it
		// is destroyed.
		ActivityStackControlUtil.add(this);

		// The cast requires the manifest's application class to be CrashApplication.
		mApp = (CrashApplication) getApplication();
	}

	protected void showToast(CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityStackControlUtil.remove(this);
	}

}
