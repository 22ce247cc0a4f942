/*
 * A phone-number registration screen. Tapping the register button checks the fields, shows a
 * progress dialog and calls UUManager.register on a worker thread. The result string is posted to
 * handler, which runs on the main thread. The handler hides the dialog and toasts the string. When
 * the string equals UUManager.RegSuc, it returns the username to the caller through setResult and
 * finishes. Each field's clear button is visible only while that field holds text.
 */
package com.uu.microblog.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uu.microblog.Models.UUUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.utils.Utils;

/**
 * register Activity
 * 
 */
public class RegistActivity extends ManageActivity implements View.OnClickListener {
	/**
	 * 返回码
	 */
	public static int code = 823746;

	EditText et_username;
	EditText et_password;
	Button btn_registFinished;
	Button btnRegistUsernameClear;
	Button btnRegistPasswordClear;
	/**
	 * The dialog is created on first use and reused. While it is showing, it also marks a
	 * registration as in progress.
	 */
	ProgressDialog dialog;
	LinearLayout llt_regist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		System.out.println(getClass().getName() + " is create");
		initXML();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(getClass().getName() + " is resume");
	}

	private void initXML() {
		et_username = (EditText) findViewById(R.id.regist_edittext_username);
		et_password = (EditText) findViewById(R.id.regist_edittext_password);

		btn_registFinished = (Button) findViewById(R.id.regist_btn_regist);
		btn_registFinished.setOnClickListener(this);
		
		llt_regist=(LinearLayout) findViewById(R.id.regist);
		llt_regist.setOnClickListener(this);
		
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is hidden again as soon as the field becomes empty.
				btnRegistUsernameClear.setVisibility(s.length() > 0
						? View.VISIBLE
						: View.GONE);
			}
		});
		btnRegistUsernameClear = (Button) findViewById(R.id.btnRegistUsernameClear);
		btnRegistUsernameClear.setOnClickListener(this);
		
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnRegistPasswordClear.setVisibility(s.length() > 0
						? View.VISIBLE
						: View.GONE);
			}
		});
		btnRegistPasswordClear = (Button) findViewById(R.id.btnRegistPasswordClear);
		btnRegistPasswordClear.setOnClickListener(this);
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent();
		// The caller receives the typed number with a "v" prefixed, so input X comes back as "vX"
		// under result code code.
		intent.putExtra("username", "v"+et_username.getText().toString());
		setResult(code, intent);
		finish();
	}

	void showMessage(String msg) {
		Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	private void btn_registFinishedClicked() {
		final String password = et_password.getText().toString();
		final String username = et_username.getText().toString();

		// The checks run in order (empty number, empty password, number format), and the first
		// failure toasts and stops.
		if (TextUtil.isEmpty(username)) {
			showMessage("手机号不能为空");
			return;
		}
		if (TextUtil.isEmpty(password)) {
			showMessage("密码不能为空");
			return;
		}
		if (!Utils.isMobileNO(username)) {
			showMessage("您输入的手机号不符合规则");
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(RegistActivity.this);
			dialog.setMessage("正在注册中......");

		}

		// A click while the dialog is showing is ignored, so only one registration thread runs at
		// a time.
		if (!dialog.isShowing()) {
			dialog.show();
			new Thread() {
				public void run() {

					UUUser user = new UUUser();
					user.setUsername(username);
					user.setPassword(password);
					// The string returned by register is both the message shown to the user and
					// the value compared with RegSuc.
					String s = UUManager.register(RegistActivity.this,
							username, password);
					Message msg = new Message();
					msg.obj = s;
					handler.sendMessage(msg);
				}
			}.start();
		}

	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage can safely
	 * touch the dialog and show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			String s = (String) msg.obj;
			showMessage(s);
			// Any string other than RegSuc leaves the user on this screen after the toast.
			if (UUManager.RegSuc.equals(s)) {
				gotoLoginActivity();
			}
		}
	};

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.regist://点击空白处隐藏键盘
			closeJP();
			break;
		case R.id.btnRegistUsernameClear:
			et_username.setText("");
			break;
		case R.id.btnRegistPasswordClear:
			et_password.setText("");
			break;
		case R.id.regist_btn_regist:
			btn_registFinishedClicked();
			break;
		}
	}
	//隐藏软键盘
	void closeJP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any view in the window supplies the same token, so the keyboard closes whichever field
		// has focus.
		imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);
	}
}
