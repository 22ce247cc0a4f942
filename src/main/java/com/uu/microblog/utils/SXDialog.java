/*
 * Title-less dialog showing the sxdialog layout, with three buttons exposed as public fields for
 * the caller to wire.
 */
package com.uu.microblog.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.weibo.android.R;

public class SXDialog extends Dialog {
	public Context context;
	public Button btn_replay, btn_look, btn_cancel;

	public SXDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxdialog);

		// These stay null until the first show() triggers onCreate, so callers attach listeners
		// after showing.
		btn_replay = (Button) findViewById(R.id.sx_replay);
		btn_look = (Button) findViewById(R.id.sx_look);
		btn_cancel = (Button) findViewById(R.id.sx_cancel);
	}

}
