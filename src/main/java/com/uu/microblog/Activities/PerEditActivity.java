/*
 * Lets the user edit their profile text fields, gender and head picture, and then uploads the
 * result. onCreate either starts a background fetch of the logged-in user (intent message "first")
 * or reuses PersonalInfoActivity.user. Each onResume copies data onto the form through initData,
 * preferring mApp's temp user when one is set. Tapping a text row opens ChangeTextActivity.
 * Tapping the head row runs the camera or gallery, then a crop whose bitmap is saved to a file and
 * left in the temp user for the next resume. Both the fetch and the save run through
 * SearchBGAsync, which calls back newSearch and searchSuccessful; the shared searchType field
 * chooses the job, so it must be set before each execute.
 */
package com.uu.microblog.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.microblog.Data.Globle;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.PhotoDialog;
import com.uu.microblog.utils.SearchBGAsync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PerEditActivity extends ManageActivity implements View.OnClickListener, SearchBGAsyncInterface {
	Button btn_mail;
	Button btn_femail;
	TextView tv_address;
	TextView tv_briefIntro;
	TextView tv_nickName;
	TextView tv_email;
	TextView tv_name;
	ImageView img4send;
	PhotoDialog pd;
	/**
	 * Static, so every instance of this screen shares it. onCreate replaces it with
	 * PersonalInfoActivity.user unless a fetch was requested, and newSearch replaces it with the
	 * fetched user.
	 */
	static SinaUser user = new SinaUser();

	/**
	 * 1 marks male and 0 female. checkMail and checkFemail set it, and resetMail and the save
	 * upload read it; the default 0 shows the female button pressed.
	 */
	int sex;
	/**
	 * Background pairs used by checkMail and checkFemail. resetMail names the same drawables
	 * directly, so changing only one side makes the two disagree.
	 */
	int mail_bg_check = R.drawable.pedit_mail_press;
	int mail_bg_nocheck = R.drawable.pedit_mail;
	int femail_bg_check = R.drawable.pedit_femail_press;
	int femail_bg_nocheck = R.drawable.pedit_femail;
	Uri imageUri;
	/**
	 * Result code passed to setResult after a successful save.
	 */
	public static int FinishEdit = 2347;
	/**选择本地图片响应*/
	public static int SELECT_PHOTO_REQUEST_CODE = 279529;
	/** 拍照选择图片响应 */
	public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 922979;
	public static String takePhotoPath;
	/**
	 * Request code for the crop activity started by startPhotoZoom and matched in
	 * onActivityResult.
	 */
	static int CROP_PHOTO = 297596111;
	SearchBGAsync searchUserInfoTask;
	SearchBGAsync saveUserInofTask;
	String photoPath;
	/**
	 * 0 means the background task fetches the user and 1 means it uploads the form. It is set
	 * before each execute and read again in newSearch and searchSuccessful.
	 */
	int searchType;
	/** Set once user's values are on the form: later resumes keep what the form shows. */
	boolean userShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.per_edit);
		System.out.println(getClass() + "is create");
		// Only the exact message "first" triggers a fetch, with a progress dialog that cannot be
		// cancelled. Any other value, including a missing extra, reuses the user already held by
		// PersonalInfoActivity.
		String message = getIntent().getStringExtra("message");
		if("first".equals(message))
		{
			searchType = 0;
			searchUserInfoTask = new SearchBGAsync(this, this, true);
			searchUserInfoTask.setProdialogCanCanceable(false);
			searchUserInfoTask.execute();
		}
		else 
		{
			user = PersonalInfoActivity.user;
		}
		initXML();

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(getClass() + "is resume");
		// On return from the crop screen this runs after onActivityResult, so a freshly saved head
		// picture in the temp user reaches the form here. resetMail then repaints the gender
		// buttons from sex.
		initData();
		resetMail();
	}

	/** 初始化界面 */
	void initXML() {
		Button btn_cancel = (Button) findViewById(R.id.peredit_btn_cancel);
		btn_cancel.setOnClickListener(this);
		Button btn_save = (Button) findViewById(R.id.peredit_btn_save);
		btn_save.setOnClickListener(this);
		this.btn_mail = (Button) findViewById(R.id.peredit_btn_sexMail);
		btn_femail = (Button) findViewById(R.id.peredit_btn_sexFemail);
		img4send = (ImageView) findViewById(R.id.peredit_img_head);
		// 给按钮初始化
		btn_femail.setOnClickListener(this);
		btn_mail.setOnClickListener(this);
		RelativeLayout rlt_upsend = (RelativeLayout) findViewById(R.id.peredit_rlt_newHeadImg);
		rlt_upsend.setOnClickListener(this);
		RelativeLayout rlt_nickname = (RelativeLayout) findViewById(R.id.peredit_rlt_setnickname);
		rlt_nickname.setOnClickListener(this);
		RelativeLayout rlt_add = (RelativeLayout) findViewById(R.id.peredit_rlt_setadd);
		rlt_add.setOnClickListener(this);
		RelativeLayout rlt_brief = (RelativeLayout) findViewById(R.id.peredit_rlt_setbriefIntro);
		rlt_brief.setOnClickListener(this);
		RelativeLayout rlt_email = (RelativeLayout) findViewById(R.id.peredit_rlt_email);
		rlt_email.setOnClickListener(this);
		RelativeLayout rlt_name = (RelativeLayout) findViewById(R.id.peredit_rlt_setname);
		rlt_name.setOnClickListener(this);

		// Every row reuses the child id R.id.tv, so each text view must be looked up inside its
		// own row rather than on the whole activity.
		tv_address = (TextView) rlt_add.findViewById(R.id.tv);
		tv_briefIntro = (TextView) rlt_brief.findViewById(R.id.tv);
		tv_nickName = (TextView) rlt_nickname.findViewById(R.id.tv);
		tv_email = (TextView) rlt_email.findViewById(R.id.tv);
		tv_name = (TextView) rlt_name.findViewById(R.id.tv);
	}

	void resetMail() {
		if (sex == 1) {
			btn_mail.setBackgroundResource(R.drawable.pedit_mail_press);
			btn_femail.setBackgroundResource(R.drawable.pedit_femail);
		} else {
			btn_mail.setBackgroundResource(R.drawable.pedit_mail);
			btn_femail.setBackgroundResource(R.drawable.pedit_femail_press);
		}
	}

	void initData() {
			// Without a temp user, the form is filled from user only while userShown is false, so
			// text already on screen survives later resumes.
			if(mApp.getTempUser() == null){
				if(user!=null && !userShown)
				{
				userShown = true;
				tv_address.setText(user.location);
				tv_briefIntro.setText(user.description);
			
	
			
			// For the UU account type, the nickname row shows name and the name row shows
			// screen_name; other types show them the other way round.
			if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU)
				tv_nickName.setText(user.name);
			else
				tv_nickName.setText(user.screen_name);
	
			tv_email.setText(user.email);
	
			if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU)
				tv_name.setText(user.screen_name);
			else tv_name.setText(user.name);
			Drawable dr = new BitmapDrawable(Globle
					.loadImageFromUrl(user.profile_image_url));
	
			img4send.setBackgroundDrawable(dr);
			

			// Gender is read only for the UU type: "m" gives 1, "f" gives 0, and any other value
			// leaves sex unchanged.
			if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_UU) {
				String gender = user.gender;
				if ("m".equals(gender))
					this.sex = 1;
				else if ("f".equals(gender))
					this.sex = 0;
			}
				}
			}else{
				// A temp user overwrites only its non-null fields. A temp user from setPicToView,
				// where only profile_image_url is assigned, changes just the picture and leaves
				// the typed text alone. That picture is a local file path, so it is read with
				// createFromPath rather than the URL loader.
				if(mApp.getTempUser().location!=null)
				tv_address.setText(mApp.getTempUser().location);
				if(mApp.getTempUser().description!=null)
				tv_briefIntro.setText(mApp.getTempUser().description);
				if(mApp.getTempUser().screen_name!=null)
				tv_nickName.setText(mApp.getTempUser().screen_name);
				if(mApp.getTempUser().email!=null)
				tv_email.setText(mApp.getTempUser().email);
				if(mApp.getTempUser().name!=null)
				tv_name.setText(mApp.getTempUser().name);
				if(mApp.getTempUser().profile_image_url!=null&&!"".equals(mApp.getTempUser().profile_image_url)){
				Drawable dr = Drawable.createFromPath(mApp.getTempUser().profile_image_url);
				img4send.setBackgroundDrawable(dr);
				}
				if(mApp.getTempUser().gender!=null) {
				if ("m".equals(mApp.getTempUser().gender))
					this.sex = 1;
				else if ("f".equals(mApp.getTempUser().gender))
					this.sex = 0;
				resetMail();
				}
			}
		// The temp user is consumed once; the views keep what they show until the form is saved or left.
		mApp.setTempUser(null);
	}

	void checkMail() {
		btn_mail.setBackgroundResource(mail_bg_check);
		btn_femail.setBackgroundResource(femail_bg_nocheck);
		this.sex = 1;
	}

	void checkFemail() {
		btn_mail.setBackgroundResource(mail_bg_nocheck);
		btn_femail.setBackgroundResource(femail_bg_check);
		this.sex = 0;
	}

	@Override
	public void onClick(View v) {
		int changeId = 0;
		String changeStr = null;
		switch (v.getId()) {
		case R.id.peredit_btn_cancel:
			finish();
			break;
		case R.id.peredit_btn_save:
			saveNew();
			break;
		case R.id.peredit_rlt_newHeadImg:
			sendHeadImg();
			break;
		case R.id.peredit_btn_sexMail:
			checkMail();
			break;
		case R.id.peredit_btn_sexFemail:
			checkFemail();
			break;
		// 以下各项依次贯穿，第一个匹配的分支决定要编辑的字段
		case R.id.peredit_rlt_setnickname:
			if (changeId == 0) {
				changeId = 1;
				changeStr = tv_nickName.getText().toString();
			}
		case R.id.peredit_rlt_setname:
			if (changeId == 0) {
				changeId = 8;
				changeStr = tv_name.getText().toString();
			}
		case R.id.peredit_rlt_email:
			if (changeId == 0) {
				changeId = 2;
				changeStr = tv_email.getText().toString();
			}
		case R.id.peredit_rlt_setadd:
			if (changeId == 0) {
				changeId = 3;
				changeStr = tv_address.getText().toString();
			}
		case R.id.peredit_rlt_setbriefIntro:
			if (changeId == 0) {
				changeId = 4;
				changeStr = tv_briefIntro.getText().toString();
			}
			// Every row case falls through to this point. userIndex carries the field code
			// (nickname 1, name 8, email 2, address 3, brief intro 4) and tv carries the current
			// text. Tapping the address row, for example, sets 3 and the address text, skips the
			// brief-intro branch because changeId is no longer 0, and starts ChangeTextActivity
			// with userIndex 3.
			Intent intent = new Intent(PerEditActivity.this,
					ChangeTextActivity.class);
			intent.putExtra("userIndex", changeId);
			intent.putExtra("tv", changeStr);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	void rltClicked(int temp) {
	}
	/**发送头像*/

	void sendHeadImg() {
		pd = new PhotoDialog(this);
		pd.show();
		// Each dialog button dismisses the dialog before starting its next step.
		pd.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.dismiss();
			}

		});
		pd.btn_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.dismiss();
				gotoPhoto();
			}

		});
		pd.btn_files.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.dismiss();
				gotoPhotoFiles();
			}

		});
	}
	/**进入图库*/
	void gotoPhotoFiles() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
	}

	/**
	 * 照相
	 */
	void gotoPhoto() {
		// The file is named by the current time in milliseconds under the external storage root,
		// and the camera writes its full picture there through EXTRA_OUTPUT.
		long currentTime = new java.util.Date().getTime();
		File temp = new File(Environment.getExternalStorageDirectory(),
				currentTime + ".jpg");
		// Static, so the path outlives this activity instance while the camera runs, as long as
		// the process lives; the saved state carries it past the process.
		takePhotoPath = temp.getAbsolutePath();
		Log.d("qq", "path is " + takePhotoPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("takePhotoPath", takePhotoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The current value is the default, so a bundle without the key keeps whatever path the
		// static field still holds.
		takePhotoPath = savedInstanceState.getString("takePhotoPath", takePhotoPath);
	}

	/**
	 * 获得头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results both go to the crop screen. The camera result is passed by
		// the file path saved in gotoPhoto, and the gallery result by its returned URI. Any non-OK
		// result is dropped without a message.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// 裁剪图片
				File temp = new File(takePhotoPath);
				startPhotoZoom(Uri.fromFile(temp));
			}

		} else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == CROP_PHOTO) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					setPicToView(data);
					Log.d("qq", "data is " + data);
				} else {
					Log.d("qq", "data is null");
				}
			}
		}
	}

	private void setPicToView(Intent picdata) {
		Log.d("qq", "set Pic b");
		// The cropped bitmap arrives in the "data" extra because startPhotoZoom asks for
		// return-data.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Log.d("qq", "extras is " + extras.toString());
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			img4send.setBackgroundDrawable(drawable);
			// The head folder is created when missing, and each crop gets a new millisecond-named
			// file, so earlier crops are not overwritten.
			String filePath = Globle.getHeadPath();
		

			File temp = new File(filePath);
			if(!temp.exists())temp.mkdirs();
			long currentTime = new java.util.Date().getTime();

			temp = new File(temp, currentTime + ".jpg");// 输出文件
			try {
				temp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// photoPath is what a later save uploads. It stays null when no new head picture was
			// cropped, and is null again when the cropped one could not be written.
			this.photoPath = temp.getAbsolutePath();
			try {
				FileOutputStream out = new FileOutputStream(this.photoPath);
				// Written as JPEG at quality 50. The temp user is set only after the file is
				// written, and the next onResume shows and consumes it.
				photo.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.close();

				mApp.setTempUser(new SinaUser());
				mApp.getTempUser().profile_image_url = photoPath;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.photoPath = null;
			} catch (IOException e) {
				e.printStackTrace();
				this.photoPath = null;
			}

		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks for a square 1:1 crop sized by Globle.CROP_WB_HEAD_X and CROP_WB_HEAD_Y and
		// returned as a bitmap extra rather than a file. The result comes back under CROP_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", Globle.CROP_WB_HEAD_X);
		intent.putExtra("outputY", Globle.CROP_WB_HEAD_Y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PHOTO);
	}

	void saveNew() {
		String address = tv_address.getText().toString();
		String nickName = tv_nickName.getText().toString();
		String briefIntro = tv_briefIntro.getText().toString();
		System.out.println("tv_briefIntro is " + briefIntro);
		String email = tv_email.getText().toString();
		String name = tv_name.getText().toString();
		boolean b = true;
		// Save is refused when email is empty or ends with "test.com", or when name is empty. The
		// form then stays as it is and no task starts.
		if (email == null || "".equals(email) || email.endsWith("test.com")) {
			b = false;
		}
		if (name == null || "".equals(name)) {
			b = false;
		}
		if (!b) {
			Toast.makeText(this, "邮箱或姓名输入错误，请检查设置", 3000).show();
			return;
		}
		// searchType must be 1 before execute so that newSearch uploads instead of fetching.
		this.searchType = 1;
		new SearchBGAsync(this, this, true).execute();

	}

	@Override
	public boolean newSearch() {
		boolean isSuccess = false;
		if(this.searchType == 0)
		{
			// A fetch that throws still returns success, with an empty SinaUser left in user.
			try {
				String info = UUManager.getUserInfoByUid(this, mApp.getLastLogin().getUser_id());
				user = UUManager.getUserWith(info);
			} catch (Exception e) {
				e.printStackTrace();
				user = new SinaUser();
			}
			isSuccess = true;
		}
		else if(this.searchType == 1)
		{
			// Reads the form as it stands when the task runs. photoPath is null unless a cropped
			// picture was written, and sex comes from the gender buttons.
			String address = tv_address.getText().toString();
			String nickName = tv_nickName.getText().toString();
			String briefIntro = tv_briefIntro.getText().toString();
			System.out.println("tv_briefIntro is "+briefIntro);
			String email = tv_email.getText().toString();
			String name = tv_name.getText().toString();
			//需要头像路径
			Log.d("qq","photoPath is "+photoPath);
			try {
				UUManager.upDataUserMessage(this, nickName, sex, briefIntro, address, email, name, photoPath);
				isSuccess = true;
				// A successful upload clears the temp user. A failure posts its toast through
				// runOnUiThread and returns false.
				mApp.setTempUser(null);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PerEditActivity.this, "网络连接速度慢，请稍后再试", 3000).show();
					}
				});
			}
		}
		return isSuccess;
	}

	@Override
	public void searchSuccessful() {
		if(this.searchType == 0)
		{
			// Unlike initData, any gender other than "m" gives 0 here. userShown is reset so that
			// initData refills the form from the fetched user, unless a temp user is waiting.
			sex = "m".equals(user.gender) ? 1 : 0 ;
			resetMail();
			userShown = false;
			initData();
		}else if(this.searchType == 1)
		{
			// After a save, the screen closes with result code FinishEdit.
			this.setResult(FinishEdit);
			this.finish();
		}
	}
}
