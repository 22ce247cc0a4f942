/*
 * Edits one text field of the user profile. The intent supplies the starting text as "tv" and a
 * field code as "userIndex". Save writes the text into that field of an otherwise empty SinaUser
 * and leaves it in mApp for the calling screen; cancel sets nothing. Both buttons hide the
 * keyboard before finishing.
 */
package com.uu.microblog.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.utils.ManageActivity;

public class ChangeTextActivity extends ManageActivity{

	EditText et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changetext);
		et = (EditText) findViewById(R.id.change_et);
		// 获取启动初始值
		et.setText(getIntent().getStringExtra("tv"));
		// 将光标移到句末
		et.setSelection(et.getText().toString().length());
		findViewById(R.id.changetext_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭输入法
				closeJP();
				finish();
			}
		});
		
		findViewById(R.id.change_btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取要修改的部分
				int sign = ChangeTextActivity.this.getIntent().getIntExtra("userIndex", -1);
				String ss = et.getText().toString();
				// 如果修改的是昵称，则长度检验
				if(sign == 1){
					int l = ss.length();
					// 超出范围，截断
					if(l > Globle.PERSON_NICK_CNUMS){
						et.setText(ss.substring(0, Globle.PERSON_NICK_CNUMS));
						et.setSelection(Globle.PERSON_NICK_CNUMS);
						Toast.makeText(ChangeTextActivity.this, "昵称不超过12个字符", 2000).show();
						return;
					}
				}
				SinaUser tempUser = new SinaUser();
				if(sign == 1){
					tempUser.screen_name = ss;
				}else if(sign == 2){
					tempUser.email = ss;
				}else if(sign == 3){
					tempUser.location = ss;
				}else if(sign == 4){
					tempUser.description = ss;
				}else if(sign == 8){
					tempUser.name = ss;
				}
				// 通过Application来全局传递数据
				mApp.setTempUser(tempUser);
				// 关闭输入法，终止本窗口
				closeJP();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Uses the EditText's window token, so et must already be set by onCreate.
	 */
	void closeJP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

}
