/*
 * Dialog that takes a mobile number and sends a password request for it. OK validates the number
 * with TextUtil.isMobil and asks the user to confirm it. Confirming runs a SearchBGAsync with a
 * progress dialog; its background newSearch calls UUManager.getPassword. On the UI thread,
 * searchSuccessful parses the JSON reply. It either dismisses the dialog with a success toast, or
 * keeps it open with a failure toast.
 */
package com.uu.microblog.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.weibo.android.R;

public class PasswordDialog extends Dialog implements View.OnClickListener, SearchBGAsyncInterface {

	Context context;
	Button btn_ok, btn_cancel;
	EditText et;

	String rlt;

	public PasswordDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passworddialog);

		et = (EditText) findViewById(R.id.password);
		
		btn_ok = (Button) findViewById(R.id.password_ok);
		btn_cancel = (Button) findViewById(R.id.password_cancel);

		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; only the two buttons wired in onCreate reach this listener.
		switch (v.getId()) {
		case R.id.password_ok:
			findPassword();
			break;

		case R.id.password_cancel:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	void findPassword() {
		// An invalid number only shows an alert; nothing is sent.
		if (TextUtil.isMobil(et.getText().toString())) {
			new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon).setTitle("提示")
					.setMessage("您输入的手机号码是：" + et.getText().toString())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定按钮

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request starts only after the user confirms the number shown in
							// the message.
							find();
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {// 设置取消按钮
						// The empty handler just lets the alert close, leaving the password dialog
						// open for editing.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
		} else {

			new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon).setTitle("提示")
					.setMessage("请输入有效的手机号码")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).create().show();
		}
	}

	void find() {
		// true makes SearchBGAsync show a progress dialog while the request runs.
		SearchBGAsync searchBG = new SearchBGAsync(context, this, true);
		searchBG.execute();
	}

	@Override
	public boolean newSearch() {

		// Runs off the UI thread. The reply is kept in rlt; searchSuccessful reads it.
		rlt = UUManager.getPassword(context, et.getText().toString());
		
		// Always true, so searchSuccessful runs even when the network call failed, and judges rlt
		// itself.
		return true;
	}

	@Override
	public void searchSuccessful() {
		// The server answers {"error":""} when the request is taken; anything else is a failure.
		String error = null;
		try {
			// If rlt cannot be parsed or has no error key, the exception leaves error null.
			error = new JSONObject(rlt).getString("error");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "".equals(null) is false, so a missing error counts as failure. For example,
		// {"error":"x"} fails and {"error":""} passes.
		if (!"".equals(error)) {
			Toast.makeText(context, "请求发送失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Dismissed only on success, so after a failure the user can edit the number and retry.
		this.dismiss();
		
		Toast.makeText(context, "请求已发送成功", Toast.LENGTH_LONG).show();
	}
}
