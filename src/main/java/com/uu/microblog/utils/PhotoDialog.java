/*
 * Title-less dialog showing the photo layout, with its three buttons exposed as public fields for
 * the caller to wire.
 */
package com.uu.microblog.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.weibo.android.R;

public class PhotoDialog extends Dialog {
	public Context context;
	public Button btn_photo, btn_files, btn_cancel;

	public PhotoDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);

		// These fields are null until onCreate runs, which happens on the first show(), so
		// listeners must be attached after showing.
		btn_photo = (Button) findViewById(R.id.photo_photo);
		btn_files = (Button) findViewById(R.id.photo_files);
		btn_cancel = (Button) findViewById(R.id.photo_cancel);
	}

}
