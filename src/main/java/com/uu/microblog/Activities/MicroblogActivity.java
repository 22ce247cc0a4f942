/*
 * Login screen for the UU service. The login button runs UUManager.login in the background through
 * SearchBGAsync, and searchSuccessful acts on the message string kept in result. A success goes to
 * the main screen. A first login without a profile first opens PerEditActivity and goes on once it
 * reports FinishEdit. Registration hands back a username to prefill.
 */
package com.uu.microblog.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.LastLogin;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.PasswordDialog;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TextUtil;

/**
 * The UU login screen. With "lastlogin" true the saved login is already in mApp and it goes
 * straight to the main screen; it stays below it, so logging out comes back here.
 */
public class MicroblogActivity extends ManageActivity implements View.OnClickListener, SearchBGAsyncInterface {
	/**
	 * Request codes that let onActivityResult tell the two result sources apart.
	 */
	static final int REQUEST_REGIST = 1;
	static final int REQUEST_PEREDIT = 2;

	EditText et_username;
	EditText et_password;
	EditText et_zhucema;
	LinearLayout llt_zhucema;
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		et_username = (EditText) findViewById(R.id.login_edittext_username);
		et_password = (EditText) findViewById(R.id.login_edittext_password);
		et_zhucema = (EditText) findViewById(R.id.login_edittext_zhucema);
		llt_zhucema = (LinearLayout) findViewById(R.id.login_llt_zhucemaNeeded);
		int[] ids = { R.id.login_btn_login, R.id.login_btn_regist, R.id.login_btn_forget, R.id.btnUsernameClear,
				R.id.btnPasswordClear };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// The last saved user name is prefilled, but the password must still be typed.
		if (mApp.getLastLogin() != null) {
			et_username.setText(mApp.getLastLogin().getUsername());
		}
		if (getIntent().getBooleanExtra("lastlogin", false)) {
			gotoMain();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			if (TextUtil.isEmpty(et_username.getText().toString()) || TextUtil.isEmpty(et_password.getText().toString())) {
				showToast("用户名和密码不能为空");
				return;
			}
			new SearchBGAsync(this, this, true).execute();
			break;
		case R.id.login_btn_regist:
			startActivityForResult(new Intent(this, RegistActivity.class), REQUEST_REGIST);
			break;
		case R.id.login_btn_forget:
			new PasswordDialog(this).show();
			break;
		case R.id.btnUsernameClear:
			et_username.setText("");
			break;
		case R.id.btnPasswordClear:
			et_password.setText("");
			break;
		}
	}

	@Override
	public boolean newSearch() {
		// The activation code is sent only once its row is visible, which happens after the server
		// has answered Invalid_activecode; otherwise null is sent.
		String activecode = llt_zhucema.getVisibility() == View.VISIBLE ? et_zhucema.getText().toString() : null;
		result = UUManager.login(this, et_username.getText().toString(), et_password.getText().toString(), activecode);
		// Always returns true, because whatever the server said is judged in searchSuccessful from
		// result.
		return true;
	}

	@Override
	public void searchSuccessful() {
		// Both outcomes count as a login; NOPERSON_MESSAGE only adds the profile step.
		if (UUManager.LoginSuc.equals(result) || UUManager.NOPERSON_MESSAGE.equals(result)) {
			// Saved, so that the next start logs in by itself (UUManager.isLogin).
			LastLogin.addLastLogin(this, mApp.getLastLogin());
			mApp.setCURRECT_WBTYPE(Globle.WEIBO_TYPE_UU);
			if (UUManager.LoginSuc.equals(result)) {
				gotoMain();
			} else {
				showToast(result);
				startActivityForResult(new Intent(this, PerEditActivity.class).putExtra("message", "first"), REQUEST_PEREDIT);
			}
		} else {
			if (UUManager.Invalid_activecode.equals(result)) {
				llt_zhucema.setVisibility(View.VISIBLE);
			}
			showToast(result);
		}
	}

	void gotoMain() {
		startActivity(new Intent(this, MainControllerActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is checked because a result without an intent carries no username.
		if (requestCode == REQUEST_REGIST && resultCode == RegistActivity.code && data != null) {
			et_username.setText(data.getStringExtra("username"));
		} else if (requestCode == REQUEST_PEREDIT && resultCode == PerEditActivity.FinishEdit) {
			gotoMain();
		}
	}
}
