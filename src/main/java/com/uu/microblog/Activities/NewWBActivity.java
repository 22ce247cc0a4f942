/*
 * Lets the user write and send a new post, a repost, a comment or reply, a private message or a
 * feedback post across the microblog platforms joined in the app. onCreate fixes the edit type
 * from the intent or from an open draft, builds one sync row per joined account and shapes the
 * screen for that type. Pressing send validates the text and starts SearchBGAsync, whose callbacks
 * newSearch and searchSuccessful this class implements. newSearch runs send(), which picks the
 * platform calls by type and current platform, and searchSuccessful reports the outcome and closes
 * the screen. Photo, topic, mention and emoticon pickers return through onActivityResult, which
 * fills photoPath or inserts text at the cursor.
 */
package com.uu.microblog.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.api.Private_API;
import com.tencent.weibo.api.T_API;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.CGX;
import com.uu.microblog.Models.UUBandding;
import com.uu.microblog.UU.UUManager;
import com.uu.microblog.cellViews.CheckSync;
import com.uu.microblog.cellViews.WeiBoJoineds;
import com.uu.microblog.implement.CheckSyncListerner;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.uu.microblog.utils.ManageActivity;
import com.uu.microblog.utils.PhotoDialog;
import com.uu.microblog.utils.SearchBGAsync;
import com.uu.microblog.utils.TextUtil;
import com.uu.microblog.utils.WBQQManager;
import com.uu.microblog.utils.WBSinaManager;
import com.uu.souhu.data.Comment;
import com.uu.souhu.data.SohuOAuth;
import com.uu.souhu.data.Status;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oauth.signpost.basic.DefaultOAuthProvider;

import t4j.TBlogException;

public class NewWBActivity extends ManageActivity implements View.OnClickListener, AsyncWeiboRunner.RequestListener,
 SearchBGAsyncInterface{
	

	// type：
	// 1.普通微博编辑
	// 2.转发微博
	// 4.回复微博--评论微博
	// 6.私信
	// 7.UU意见反馈
	// 8.草稿微博
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1234567;
	/**
	 * Absolute path of the file the camera is told to write; set in gotoPhoto and read back in
	 * onActivityResult. Being static, it is shared by every instance of this activity.
	 */
	public static String takePhotoPath;
	
	/**
	 * Edit type, one of the Globle.WBSENT_* codes listed above; it selects the layout in initView,
	 * the send branch in send() and the result message in searchSuccessful. A draft never keeps
	 * WBSENT_CGX here, because initWithCGX replaces it with WBSENT_NEWWB.
	 */
	int type;
	Uri imageUri;
	/**
	 * Path of the image to attach; null until a camera, gallery or crop result sets it, and each
	 * send branch that supports pictures checks it before uploading.
	 */
	String photoPath;
	ImageButton btn_cancel;
	Button btn_send;
	public static int requestToEmoId = 47953;
	public static int SELECT_PHOTO_REQUEST_CODE = 29375;
	public static int CROP_PHOTO = 27492736;
	public static int CUT_PHOTO_REQUEST_CODE = 297510;
	public static int ChooseTopic = 23423454;
	EditText et_content;
	ImageView arrowRight;
	HorizontalScrollView gallery_sametoOtherWB;
	LinearLayout llt_photo, llt_at, llt_topic, llt_face,
			llt_bottomMargin, llt_bottom, llt_gallery_content;
	/**
	 * One row per joined account, in the order getWeiboJoins returns them, so index 0 is the first
	 * joined account; the isChecked flags decide which platforms a new post goes to.
	 */
	List<CheckSync> listCheck;
	String start_content;
	ImageView img4send;
	/**
	 * Holds 0 or 1, toggled by resetBox and reset in onCreate; passed to reply and repost calls as
	 * the flag for also doing the other action.
	 */
	int check;
	TextView checkmessage,tv_zixian;
	/**
	 * Names of the platforms a new post could not reach, either because the binding is not
	 * authorized or because the call threw; rebuilt on each send and shown by searchSuccessful.
	 */
	List<String> weishouquan;
	InputStream in;
	boolean onlyuu;
	PhotoDialog pd;
	/**
	 * Label for the success toast, set by whichever send branch ran; searchSuccessful prints it in
	 * front of the success text.
	 */
	public String SendType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_wb);

		// Without a type extra the screen edits a new post.
		type = getIntent().getIntExtra("type", Globle.WBSENT_NEWWB);
		initXML();
		
		start_content = getIntent().getStringExtra("starttext");
		SharedPreferences sp = getSharedPreferences(Globle.MINI, 0);
		boolean tip = sp.getBoolean(Globle.TBTIP, true);
		// Shown only for a new post or a draft (tested before initWithCGX rewrites type), not for
		// the feedback template, only while the saved tip flag is still true and only if a Sina
		// account is joined.
		if ((type == Globle.WBSENT_CGX || type == Globle.WBSENT_NEWWB)
				&& !"#UU微博通意见反馈#".equals(start_content) && tip
				&&  hasSina()) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle("友情提示")
					.setMessage(
							"同步新浪无法同步搜狐，QQ，163！")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).setNegativeButton("不再提醒", new  DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing not to be reminded stores false under TBTIP, so later
							// openings skip this dialog.
							SharedPreferences sp = getSharedPreferences(Globle.MINI, 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(Globle.TBTIP, false);
							editor.commit();
							
						}
					}).create().show();
		}
		
		if(type == Globle.WBSENT_CGX){
			// Draft values (message, id, cid, type, start_content) come from mApp.getCgx(); all
			// other types read "message" and a reply's "cid" from the intent.
			initWithCGX();
		}else {
			message = getIntent().getStringExtra("message");
			cid = getIntent().getStringExtra("cid");
		}
		
		
		System.out.println("type is" + type);
		// Runs after message and cid are known, because initView puts message in the check label
		// and branches on cid.
		initView(type);
		check = 0;
		et_content.requestFocus();

	}
	
	/**
	 * Scans the joined accounts and stops at the first Sina one; returns false when no account is
	 * joined.
	 */
	boolean hasSina(){
		boolean hasSina = false;
		for(int i=0;i<mApp.getWeiboJoins(this).size();i++){
			if(mApp.getWeiboJoins(this).get(i).getType() == Globle.WEIBO_TYPE_SINA){
				hasSina = true;
				break;
			}
		}
		return hasSina;
	}
	String	message,id,cid;
	/**
	 * Loads the open draft into the fields that the rest of onCreate and the cancel and send paths
	 * read.
	 */
	void initWithCGX(){
		message = mApp.getCgx().getBarMessage();
		id = mApp.getCgx().getWbhuifuid();
		cid = mApp.getCgx().getUserhuifuid();
		type = mApp.getCgx().getEdittype();
		start_content = mApp.getCgx().getContent();
		// The draft's stored edit type is read above and then replaced, so a reopened draft is
		// always edited as a new post.
		type = Globle.WBSENT_NEWWB;
	}

	/**
	 * Sets the title, the prefilled text and which bottom bar (the sync row list or the check bar)
	 * is shown for the given type. Every handled type assigns llt_bottom, which is dereferenced
	 * after the chain, so type must match one of these five branches.
	 */
	void initView(int type) {
		checkmessage.setText(message);
		// A private message uses the message extra as its title and hides the editing tools.
		if (type == Globle.WBSENT_SX) {
			((TextView) findViewById(R.id.newwb_tv_title)).setText(getIntent()
					.getStringExtra("message"));
			llt_bottom = (LinearLayout) findViewById(R.id.newwb_llt_syc);
			((LinearLayout) findViewById(R.id.newwb_llt_utils)).setVisibility(View.GONE);
		} else if (type == Globle.WBSENT_NEWWB) {
			((TextView) findViewById(R.id.newwb_tv_title)).setText("新微博");
			llt_bottom = (LinearLayout) findViewById(R.id.newwb_llt_syc);
			// The right arrow is shown only when there are more than two sync rows.
			if (listCheck.size() > 2) {
				arrowRight.setVisibility(View.VISIBLE);
			} else {
				arrowRight.setVisibility(View.GONE);
			}
			et_content.setText(start_content);
		} else if (type == Globle.WBSENT_YIJIAN) {
			((TextView) findViewById(R.id.newwb_tv_title)).setText("UU意见反馈");
			llt_bottom = (LinearLayout) findViewById(R.id.newwb_llt_syc);
			et_content.setText(start_content);
			// This assigns the parameter, not the field, so send() still sees WBSENT_YIJIAN and
			// takes its feedback labelling.
			type = Globle.WBSENT_NEWWB;
		} else if (type == Globle.WBSENT_FARWORD) {
			((TextView) findViewById(R.id.newwb_tv_title)).setText("转发微博");
			llt_bottom = (LinearLayout) findViewById(R.id.newwb_llt_check);
			llt_photo.setVisibility(View.GONE);
			et_content.setText(start_content);
			et_content.requestFocus();
			et_content.setSelection(0);
		} else if (type == Globle.WBSENT_HUIFU) {
			// cid is null for a comment on the status itself and set for a reply to a comment.
			if(cid==null){
				((TextView) findViewById(R.id.newwb_tv_title)).setText("评论微博");
			}else{
				
				
				if(mApp.getCgx() == null){
					 ((TextView) findViewById(R.id.newwb_tv_title)).setText("回复  "
							+ getIntent().getStringExtra("name"));
					 
					 if(mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ){
						 // A QQ reply quotes the original: the quote text is appended, then
						 // setSelection(1) and et_jian1 leave the cursor at 0, so with an empty
						 // field the user types in front of the quote, e.g. typing "ok" before "||
						 // @a : hi" gives "ok|| @a : hi".
						 String s = "|| @"+getIntent().getStringExtra("idname")+" : "+ getIntent().getStringExtra("content");
							et_content.append(s);
							et_content.setSelection(1);
							et_jian1();
					 }
					
				}else{
					((TextView) findViewById(R.id.newwb_tv_title)).setText("回复");
					et_content.setText(start_content);
				}
			}
			// Comments and replies hide the photo button and show the check bar that resetBox
			// toggles.
			llt_bottom = (LinearLayout) findViewById(R.id.newwb_llt_check);
			llt_photo.setVisibility(View.GONE);
		}
		// Visibility is set after the chain so the feedback template and private messages can
		// still override it to hidden.
		llt_bottom.setVisibility(View.VISIBLE);
		if ("#UU微博通意见反馈#".equals(start_content) || type == Globle.WBSENT_SX) {
			llt_bottom.setVisibility(View.GONE);
		}
		// Only the check bar id has a case in onClick; clicks on the sync row bar reach the switch
		// without matching any case.
		llt_bottom.setOnClickListener(this);
	
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		str_contents ="";
		
	}

	/**
	 * Binds the views, seeds the text from the "text" extra, builds the sync rows and attaches
	 * listeners. initGallery has to run before the loop below, which reads listCheck.
	 */
	void initXML() {
		btn_cancel = (ImageButton) findViewById(R.id.newwb_btn_cancel);
		btn_send = (Button) findViewById(R.id.newwb_btn_send);
		et_content = (EditText) findViewById(R.id.newwb_edit_content);
		gallery_sametoOtherWB = (HorizontalScrollView) findViewById(R.id.newwb_gallery_sametogo);
		img4send = (ImageView) findViewById(R.id.newwb_img_forsend);
		img4send.setVisibility(View.GONE);
		llt_at = (LinearLayout) findViewById(R.id.newwb_btn_at);
		llt_face = (LinearLayout) findViewById(R.id.newwb_btn_face);
		llt_topic = (LinearLayout) findViewById(R.id.newwb_btn_topic);
		llt_photo = (LinearLayout) findViewById(R.id.newwb_btn_photo);
		llt_bottomMargin = (LinearLayout) findViewById(R.id.newwb_llt_space);
		llt_gallery_content = (LinearLayout) findViewById(R.id.newwb_gallery_content);
		arrowRight = (ImageView) findViewById(R.id.newwb_arrowright);
		checkmessage = (TextView) findViewById(R.id.newwb_tv_checkmessage);
		et_content.setText(getIntent().getStringExtra("text"));
		tv_zixian = (TextView) findViewById(R.id.newwb_tv_zishu);
		
		initGallery();
		for (int i = 0; i < listCheck.size(); i++) {
			// The row for the platform being browsed starts checked, and resetCheck runs so the
			// Sina exclusivity applies to that preset.
			if (listCheck.get(i).type == mApp.getCURRECT_WBTYPE()) {
				listCheck.get(i).cb.setChecked(true);
				listCheck.get(i).isChecked = true;
				resetCheck();
			}
			// Each row's toggle re-runs resetCheck so the enabled rows follow the new choice.
			listCheck.get(i).setDelegate(new CheckSyncListerner() {

				@Override
				public void checkClick() {
					resetCheck();
				}
			});
		}

		btn_cancel.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		llt_at.setOnClickListener(this);
		llt_photo.setOnClickListener(this);
		llt_topic.setOnClickListener(this);
		llt_face.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 显示剩余字数
				String temp = et_content.getText().toString();
				// Shows the remaining count as limit minus length; with a limit of 140 and 150
				// characters typed it shows -10, and sendNewTopic refuses the text until it is
				// short enough.
				tv_zixian.setText( Globle.NEWWB_CONTENTS_CNUMS-temp.length()+"");
			}
		});

	}

	/**
	 * 设置除新浪外的其他平台是否可用
	 * 
	 * @param b
	 */
	void setOther(boolean b) {

		// Row 0 is always made black and clickable whatever its platform; from index 1 on, rows
		// that are not Sina are greyed and made unclickable when b is false and restored when it
		// is true.
		listCheck.get(0).tv.setTextColor(Color.BLACK);
		listCheck.get(0).llt.setClickable(true);
		for (int i = 1; i < listCheck.size(); i++) {
			if (listCheck.get(i).type != Globle.WEIBO_TYPE_SINA) {// 如果不是新浪
				if (!b) {
					// 其他都不能
					listCheck.get(i).tv.setTextColor(Color.GRAY);
					listCheck.get(i).llt.setClickable(b);

				} else {
					listCheck.get(i).tv.setTextColor(Color.BLACK);
					listCheck.get(i).llt.setClickable(b);
				}
			}
		}
	}

	/**
	 * 设置新浪同步是否可用
	 * 
	 * @param b
	 */
	void setSINA(boolean b) {
		// Starts at index 1 like setOther, so a Sina row at index 0 is never changed here; other
		// Sina rows are greyed and made unclickable when b is false.
		for (int i = 1; i < listCheck.size(); i++) {
			if (listCheck.get(i).type == Globle.WEIBO_TYPE_SINA) {
				if (!b) {
					listCheck.get(i).tv.setTextColor(Color.GRAY);
					listCheck.get(i).llt.setClickable(b);

				} else {
					listCheck.get(i).tv.setTextColor(Color.BLACK);

					listCheck.get(i).llt.setClickable(b);

				}
			}
		}
	}

	/**
	 * 重设置按钮状态
	 */
	void resetCheck() {
		// Keeps Sina exclusive of the other platforms. Without a Sina row all rows are enabled; a
		// checked Sina row disables the others; an unchecked Sina row is disabled once any row
		// from index 1 on is checked, and if none is, everything is enabled. The last Sina row
		// found is the one tested.
		CheckSync sina = null;
		for (int i = 0; i < listCheck.size(); i++) {
			if (listCheck.get(i).type == Globle.WEIBO_TYPE_SINA) {
				sina = listCheck.get(i);
			}
		}
		if (sina == null) {
			setOther(true);
		} else {
			if (!sina.isChecked) {
				boolean isOtherChecked = false;
				for (int i = 1; i < listCheck.size(); i++) {
					// Row 0 is not counted here, so a check on the first row alone leaves Sina
					// enabled.
					if (listCheck.get(i).isChecked) {
						setOther(true);
						setSINA(false);
						isOtherChecked = true;
					}
				}
				if (!isOtherChecked) {
					setOther(true);
					setSINA(true);
				}
			} else {
				setOther(false);
				setSINA(true);
			}
		}
	}

	/**
	 * 添加文字
	 */
	void addText(EditText et, String add) {

		// Inserts add at the cursor, or appends it when there is no cursor or the selection ends
		// at the end of the text; with a selection the text goes in at its start and the selected
		// text stays.
		Editable eb = et.getEditableText();

		int start = et.getSelectionStart();
		int end = et.getSelectionEnd();
		System.out.println(start + ":" + end);
		System.out.println("add " + add);

		// Example: in "ab" with the cursor at 1 the result is "a" + add + "b"; with the cursor at
		// 2 the end equals the length and add is appended.
		if (start >= 0 && end < et.length()) {
			eb.insert(start, add);
		} else {
			eb.append(add);
		}
	}

	/**
	 * Moves the cursor one place left; the cursor must be above 0, since setSelection rejects a
	 * negative index.
	 */
	void et_jian1() {
		et_content.setSelection(et_content.getSelectionStart() - 1);
	}

	/**
	 * Moves the cursor one place right; the cursor must be before the end of the text, since
	 * setSelection rejects an index past it.
	 */
	void et_jia1() {
		et_content.setSelection(et_content.getSelectionStart() + 1);
	}

	/**
	 * Builds one CheckSync row per joined account, labelled through getWbName and carrying that
	 * account's binding, then adds the rows to the scroll layout in the same order.
	 */
	void initGallery() {
		llt_gallery_content = (LinearLayout) findViewById(R.id.newwb_gallery_content);
		listCheck = new ArrayList<CheckSync>();
		for (int i = 0; i < mApp.getWeiboJoins(this).size(); i++) {
			CheckSync cs1 = new CheckSync(this, mApp.getWeiboJoins(this).get(i)
					.getType());
			cs1.tv.setText(getWbName(mApp.getWeiboJoins(this).get(i).getType()));
			cs1.uubd = mApp.getWeiboJoins(this).get(i).getUubd();
			listCheck.add(cs1);
		}

		// 下面进行原有分享的添加
		for (int i = 0; i < listCheck.size(); i++) {
			llt_gallery_content.addView(listCheck.get(i).llt);

		}
	}

	
	
	/**
	 * Routes the toolbar buttons; send only validates here, and the network calls run later
	 * through SearchBGAsync.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.newwb_btn_cancel:
			// Only a new post with text offers to save a draft; every other case just closes the
			// screen.
			if (type == Globle.WBSENT_NEWWB && !"".equals(et_content.getText().toString())) {// 如果是新微博
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("提示")
						.setMessage("是否保存信息至草稿箱？")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Yes saves the current text, bar message, edit type,
										// time, ids, user id and platform as a draft, then closes;
										// No closes without saving.
										CGX cg = new CGX();
										cg.setBarMessage(message);
										cg.setContent(et_content.getText()
												.toString());
										cg.setEdittype(type);
										Time t = new Time();
										t.setToNow();
										cg.setTime(t.toString());
										// Null ids are stored as empty strings, and the fields
										// themselves are changed to "".
										if(cid == null){
											cid = "";
										}
										cg.setUserhuifuid(cid);
										cg.setUuid(mApp.getUid(NewWBActivity.this)
												+ "");
										if(id == null){
											id = "";
										}
										cg.setWbhuifuid(id);
										cg.setWbtype(mApp.getCURRECT_WBTYPE());
										
										System.out.println(cg.toString());
										// When an open draft is being edited its cgID is carried
										// over, so the saved entry keeps that id.
										if(mApp.getCgx() != null){
											cg.setCgID(mApp.getCgx().getCgID());
										}
										Log.d("all", "cgid is "+ cg.getCgID()+ " when creat");
										CGX.addCG(NewWBActivity.this, cg);
										Toast.makeText(
												NewWBActivity.this,
												"已保存至草稿箱",
												2000).show();

										NewWBActivity.this.finish();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										NewWBActivity.this.finish();
									}
								}).create().show();
			} else {
				this.finish();
				return;
			}
			break;
		case R.id.newwb_btn_send:
			sendNewTopic();
			break;
		case R.id.newwb_btn_face:
			faceClicked();
			break;
		case R.id.newwb_btn_photo:
			photoClicked();
			break;
		case R.id.newwb_btn_topic:
			topicClicked();
			break;
		case R.id.newwb_btn_at:
			atClicked();
			break;
		case R.id.newwb_llt_check:
			resetBox();
			break;

		}
	}

	void returnLastAct() {
		Intent intent = new Intent(NewWBActivity.this,
				MainControllerActivity.class);
		startActivity(intent);

	}

	void showmessage(String message) {
		Toast.makeText(NewWBActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Validation only: empty text is rejected and text over the limit is rejected, except that an
	 * empty repost first gets the default repost text. Valid input starts SearchBGAsync, which
	 * then calls newSearch and searchSuccessful on this activity.
	 */
	void sendNewTopic() {
		String status = et_content.getText().toString();
		if (type == Globle.WBSENT_FARWORD) {
			if (status == null || "".equals(status)) {
				status = "转发微博";
			}
		}
		if ("".equals(status)) {
			System.out.println("内容部能为空");
			showmessage("内容不能为空");
		} else if (status.length() > Globle.NEWWB_CONTENTS_CNUMS) {
			showmessage("内容不能超过140个字");
		} else {
			new SearchBGAsync(this, this, true).execute();
		}
	}

	/**
	 * Performs the network calls for the current type and reports through its return value whether
	 * they got through. Private messages, comments and reposts go only to the platform being
	 * browsed and return true on the first call that does not throw; new posts fan out to every
	 * checked sync row.
	 */
	boolean send(){
		String status = et_content.getText().toString();
		// The default repost text is applied again because the text is re-read here.
		if (type == Globle.WBSENT_FARWORD) {// 转发微博
			if (status == null || "".equals(status)) {
				status = "转发微博";
			}
		}
		
		// The recipient comes from "idstr" for UU and Sohu and from "name" for 163 and QQ; a
		// thrown exception falls through to return false.
		if (type == Globle.WBSENT_SX) {// 私信
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:// 如果是UU微博
				try {
					UUManager.sendSX(NewWBActivity.this, status,
							getIntent().getStringExtra("idstr"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_163:// 如果是网易微博
				try {
					WeiBoJoineds.tblog.sendDirectMessage(
							getIntent().getStringExtra("name"), status);
					return true;
				} catch (TBlogException e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_QQ:
				try {
					new Private_API().add(WBQQManager.getOAuth(), WBQQManager.FORMAT, status,
							mApp.getIP(), getIntent().getStringExtra("name"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SOHU:
				try {
					Status.sendSX(status,
							getIntent().getStringExtra("idstr"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else if (type == Globle.WBSENT_NEWWB || type == Globle.WBSENT_YIJIAN) {// 新微博或者是UU意见反馈
			
				// The two ifs set the success label for the new-post and feedback cases.
				if(type == Globle.WBSENT_NEWWB){
					 SendType = "发送微博";
				}
				if(type == Globle.WBSENT_YIJIAN ){
					 SendType = "意见反馈";
				}
			// The feedback template skips the sync rows and posts to UU only.
			if (!"#UU微博通意见反馈#".equals(start_content)) {
				// A fresh list each time, so failures from an earlier attempt are not reported
				// again.
				weishouquan = new ArrayList<String>();
				for (int i = 0; i < listCheck.size(); i++) {
					if (listCheck.get(i).isChecked) {
						switch (listCheck.get(i).type) {
						case Globle.WEIBO_TYPE_UU:
							try {
								UUManager.sendWB(NewWBActivity.this, status,
										photoPath);
								Log.d("uu", "send success");
							} catch (Exception e) {
								e.printStackTrace();
								weishouquan.add("UU");
							}

							break;
						case Globle.WEIBO_TYPE_SINA:
							// Configures the shared Weibo instance with this row's access token
							// before posting, and passes this activity as request listener, so
							// onComplete closes the screen when Sina reports completion.
							Weibo weibo = Weibo.getInstance();
							weibo.setupConsumerConfig("YOUR_SINA_APP_KEY",
									"YOUR_SINA_APP_SECRET");
							weibo.setRedirectUrl("http://www.sina.com");
							if (listCheck.get(i).uubd.isShouquaned()) {
								Utility.setAuthorization(new Oauth2AccessTokenHeader());
								AccessToken accessToken = new AccessToken(
										listCheck.get(i).uubd.getAccess_token(),
										"YOUR_SINA_APP_SECRET");
								weibo.setAccessToken(accessToken);
								try {
									System.out.println("photoPath is "
											+ photoPath);

									WBSinaManager.sendNewWB(NewWBActivity.this,
											Weibo.getInstance(), photoPath,
											status, null, null,NewWBActivity.this);

								} catch (WeiboException e) {
									e.printStackTrace();
									weishouquan.add("新浪");
								}
							} else {
								weishouquan.add("新浪");
							}
							break;
						case Globle.WEIBO_TYPE_QQ:
							// QQ restores the saved OAuth token from the binding, then posts with
							// add_pic when a photo path is set and with add otherwise.
							if (!listCheck.get(i).uubd.isShouquaned()) {
								weishouquan.add("QQ");
							} else {
								System.out.println("qq已经授权");

								WBQQManager.getOldOauth(listCheck.get(i).uubd
										.getAccess_token(), listCheck.get(i).uubd
										.getExpires_in(), listCheck.get(i).uubd
										.getVerifier());
								try {
									
									if (photoPath != null && !"".equals(photoPath)) {
										new T_API().add_pic(WBQQManager
												.getOAuth(), WBQQManager.FORMAT, status,
												mApp.getIP(), photoPath);
									} else {
										System.out.println(mApp.getIP());
										new T_API().add(
												WBQQManager.getOAuth(), WBQQManager.FORMAT,
												status, mApp.getIP());
									}

								} catch (Exception e) {
									e.printStackTrace();
									weishouquan.add("QQ");
								}
							}
							break;
						case Globle.WEIBO_TYPE_163:

							// 163 loads the binding's token, uploads the picture first if there is
							// one and appends the returned string to the text after a space, e.g.
							// "hi" and "x" give "hi x". A failed upload is listed as the picture
							// failure and the text is still sent, ending in a space.
							// NullPointerExceptions are printed but not listed.
							if (listCheck.get(i).uubd.isShouquaned()) {
								WeiBoJoineds.setOldTBlogToken(listCheck.get(i).uubd);
								String s ="";
								Log.d("163", "开始检测是否有图片");
								if (photoPath != null && !"".equals(photoPath)) {
									// 先发送图片
									File file = new File(photoPath);
									try {
									  s = WeiBoJoineds.tblog.updateImage(file);
										Log.d("163", "图片上传成功");
									} catch (TBlogException e) {
										e.printStackTrace();
										weishouquan.add("163图片");
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
								}
								Log.d("163", "开始发送微博");
								try {
									WeiBoJoineds.tblog.updateStatus(status+" "+s);
								} catch (TBlogException e) {
									e.printStackTrace();
									weishouquan.add("163");
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								
							} else {
								weishouquan.add("163");
							}
							break;
						case Globle.WEIBO_TYPE_SOHU:
							if (!listCheck.get(i).uubd.isShouquaned()) {
								weishouquan.add("搜狐");
							} else {
								UUBandding uubd = listCheck.get(i).uubd;
								// When Sohu is not the platform being browsed, the OAuth provider
								// and consumer token are set from this row's binding; otherwise
								// the token already held by SohuOAuth.consumer is used.
								if (mApp.getCURRECT_WBTYPE() != Globle.WEIBO_TYPE_SOHU) {
									WeiBoJoineds.provider = new DefaultOAuthProvider(
											"http://api.t.sohu.com/oauth/request_token",
											"http://api.t.sohu.com/oauth/access_token",
											"http://api.t.sohu.com/oauth/authorize?hd=default");
									SohuOAuth.consumer.setTokenWithSecret(uubd
											.getAccess_token(), uubd
											.getToken_password());
									System.out.println("new token");
								} else {
									System.out.println("old token");
									
								}
								System.out.println("photoPath is "+photoPath);
								// Only a null path posts text alone; any set path posts with the
								// picture.
								if (photoPath == null) {

									try {

										Status.update(status);
									
										Log.d("sh", "success");
									} catch (Exception e1) {
										e1.printStackTrace();
										Log.d("sh", "fail");
										weishouquan.add("搜狐");
									}
								} else {
									
									try {
										Status.updateWithPic(status, photoPath, null);
										Log.d("sh", "success");
									} catch (Exception e) {
										e.printStackTrace();
										Log.d("sh", "fail");
										weishouquan.add("搜狐");
									}
								}
							}
							break;
						}
					}
				}
				// Returns true even when some platforms failed; those are reported from
				// weishouquan by searchSuccessful.
				return true;
			} else {
				// 只发送到UU
				try {
					UUManager.sendWB(NewWBActivity.this, status, photoPath);
					Log.d("uu", "send success");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (type == Globle.WBSENT_HUIFU) {// 回复
			SendType = "评论";
			// This local cid shadows the field and is read from the intent per platform.
			String cid;
			// check is 0 or 1 (see resetBox) and is passed as the flag for doing the second action
			// too; Sohu takes it as check != 0.
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				
				 // UU comments on the status when cid is missing or empty and replies to that
				 // comment otherwise.
				 cid = getIntent().getStringExtra("cid");
				try {
					if (cid == null || "".equals(cid)) {
						UUManager.replayWBByID(NewWBActivity.this,
								getIntent().getStringExtra("id"), status, check);
						
					} else {
						UUManager.replayComment(NewWBActivity.this,
								getIntent().getStringExtra("id"), cid, status,
								check);
						
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_163:
				
				try {
					// The id extra must be numeric; a NumberFormatException is caught and the
					// method returns false.
					WeiBoJoineds.tblog.reply(Long.valueOf(getIntent()
							.getStringExtra("id")), status, check);
					return true;
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				} catch (TBlogException e) {
					
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_QQ:
				
				try {
					new T_API().comment(WBQQManager.getOAuth(), WBQQManager.FORMAT, status,
							mApp.getIP(), getIntent().getStringExtra("id"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SINA:
				
				try {
					cid = getIntent().getStringExtra("cid");
					// An empty cid is passed on as null, the same as a missing one.
					if (cid == null || "".equals(cid)) {
						cid = null;
					}
					WBSinaManager.replayWB(NewWBActivity.this, cid,
							getIntent().getStringExtra("id"), status,this);
					
					return true;
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SOHU:
				
				 cid = getIntent().getStringExtra("cid");
				if (cid == null || "".equals(cid)) {
					cid = null;
				}
				Log.d("sh", "cid is " + cid);
				try {

					Comment.comment(status, getIntent().getStringExtra("id"), cid, check != 0);
					return true;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}

		} else if (type == Globle.WBSENT_FARWORD) {// 转发微博
			 SendType = "转发";
			// The status id comes from "idstr"; this local id shadows the field.
			String id = getIntent().getStringExtra("idstr");
			switch (mApp.getCURRECT_WBTYPE()) {
			case Globle.WEIBO_TYPE_UU:
				try {
					UUManager.forwardWB(NewWBActivity.this, id, status, check);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_163:
				
				try {
					WeiBoJoineds.tblog.retweet(Long.valueOf(getIntent()
							.getStringExtra("idstr")), status, check);
					return true;
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				} catch (TBlogException e) {
					
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_QQ:
				
				try {
					Log.d("qq", "status is "+status);
					new T_API().re_add(WBQQManager.getOAuth(), WBQQManager.FORMAT, status,
							mApp.getIP(), getIntent().getStringExtra("idstr"));
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SINA:
				
				try {
					WBSinaManager.forwardWB(NewWBActivity.this, id, status,this,check);
					return true;
				} catch (WeiboException e) {
					
					e.printStackTrace();
				}
				break;
			case Globle.WEIBO_TYPE_SOHU:
				
				try {

					Status.transmit(status, id);
					return true;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}

		}
		// Reached when a platform call threw, when the current platform has no case, or when the
		// type matches no branch; SearchBGAsync gets false through newSearch.
		return false;
	}
	/**
	 * Shows the photo source dialog; each button dismisses it first, then the camera or gallery
	 * button starts its picker.
	 */
	void photoClicked() {
		
			pd = new PhotoDialog(this);
			pd.show();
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
					NewWBActivity.this.gotoPhoto();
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

	/**
	 * Creates the capture folder if needed and names the file by the current time in milliseconds.
	 * The camera writes the image to this URI, so the capture result is read from takePhotoPath
	 * rather than from the returned intent.
	 */
	void gotoPhoto() {
		
		long time = new Date().getTime();
		File carm = new File(Globle.photoTakePath);
		if (!carm.exists()) {
			carm.mkdirs();
		}
		File file = new File(Globle.photoTakePath, time + ".jpg");
		takePhotoPath = file.getAbsolutePath();
		Log.d("qq", "takePhotoPath is" + takePhotoPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

	}

	/**
	 * Opens a picker over the external image store; the chosen URI comes back under
	 * SELECT_PHOTO_REQUEST_CODE.
	 */
	void gotoPhotoFiles() {
		
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);

	}

	/**
	 * Builds a timestamp string by joining year, month, day, hour, minute and second with no
	 * separators and no zero padding.
	 */
	public static String callTime() {

		String time;
		long backTime = new Date().getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(backTime));
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1.
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DAY_OF_MONTH);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// Without padding the length varies: hour 9, minute 5 and second 3 add "953", while hour
		// 19, minute 45 and second 30 add "194530".
		time = year + "" + month + "" + date + hour + minute + second;

		return time;

	}

	/**
	 * Handles every picker started here, keyed by request code: camera and gallery results set
	 * photoPath and show the preview, topic, mention and emoticon results insert text at the
	 * cursor, and a crop result goes to setPicToView.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.d("qq", "takePhotoPath is" + takePhotoPath);
				if (!TextUtils.isEmpty(takePhotoPath)) {
					
					File file = new File(takePhotoPath);
					 // The media store query only checks that the image table has a first row; the
					 // path used is still takePhotoPath, and the cursor is closed in the finally
					 // block. With no row, photoPath stays unchanged.
					 imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					Cursor cursor = null;
					try {

						String[] proj = { MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.SIZE

						};

						cursor = getContentResolver().query(imageUri, proj, // Which columns
																// to return
								null, // WHERE clause; which rows to return (all
										// rows)
								null, // WHERE clause selection arguments (none)
								null); // Order-by clause

						if (cursor == null) {
							Log.i("cursor", "cursor is null");
						}
						if (cursor.getCount() < 1) {
							
							Log.i("cursor", "count == 0");
						}

						int file_ColumnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						
						if (cursor.moveToFirst()) {
							photoPath = takePhotoPath;
							Log.i("cursor", "cursor photopath " + photoPath);

							File f = new File(photoPath);
							
							try {
								FileInputStream fis = new FileInputStream(f);
								// The file size is read only for the log.
								int size = fis.available();
								System.out.println("size is " + size);
								fis.close();
								
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							img4send.setBackgroundDrawable(Drawable
									.createFromPath(photoPath));
							img4send.setVisibility(View.VISIBLE);
							// An empty post gets the default picture text, so sendNewTopic does
							// not reject it as empty.
							if ("".equals(et_content.getText().toString())) {
								et_content.setText("发布图片");
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
			return;
		} else if (requestCode == ChooseTopic) {
			// Topic and mention pickers share the ChooseTopic request code and are told apart by
			// result code; after a topic, et_jia1 steps the cursor past the closing # that
			// topicClicked placed.
			if (resultCode == GC_Topic.BACKTOWBEDIT) {
				Log.d("all", "" + et_content.getSelectionStart());
				String add = data.getExtras().getString("name");
				Log.d("all", "recieve" + add);

				addText(et_content, add);
				et_jia1();
			} else if (resultCode == PlinksAttention.BACKTOWBEDIT) {
				String add = data.getExtras().getString("name");
				Log.d("all", "recieve" + add);
				addText(et_content, add);
			}

		} else if (requestCode == requestToEmoId) {
			if (resultCode == EmoAct.ResultId) {
				Log.d("all", "sfsfdsfsfsfdsfs" + et_content.getSelectionStart());
				String add = data.getExtras().getString("emo");
				addText(et_content, add);
			}
		} else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.d("qq", "choose photo back");

				// The picked image's file path is read from its DATA column; the column loop above
				// only logs.
				Uri uri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.SIZE

				};

				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					System.out.println(i + "-" + cursor.getColumnName(i) + "-"
							+ cursor.getString(i));
					if (i == 1) {
						int size = Integer.valueOf(cursor.getString(i));

					}
				}

				int file_ColumnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				photoPath = cursor.getString(file_ColumnIndex);
				cursor.close();
				img4send.setBackgroundDrawable(Drawable
						.createFromPath(photoPath));
				img4send.setVisibility(View.VISIBLE);
				if ("".equals(et_content.getText().toString())) {
					et_content.setText("发布图片");
				}

			} else {
				return;
			}
		} else {

			Log.d("qq", "caijian hou");
			// Any other request code is only logged; a crop result is applied only when it is OK
			// and carries data.
			if (requestCode == CROP_PHOTO) {
				if (resultCode == RESULT_OK) {
					Log.d("qq", "result is ok");
					if (data != null) {
						setPicToView(data);
						Log.d("qq", "data is " + data);
					} else {
						Log.d("qq",
								"data is null");
					}
				} else {
					Log.d("qq",
							"result is not ok");
				}
			} else {
				Log.d("qq", "request code is " + requestCode);
			}
		}

	}

	/**
	 * Takes the cropped bitmap from the "data" extra (requested by startPhotoZoom through
	 * return-data), previews it, fills empty text with the default picture text and writes it
	 * under the web picture folder, pointing photoPath at the new file.
	 */
	private void setPicToView(Intent picdata) {
		Log.d("qq",
				"set Pic b");
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Log.d("qq", "extras is " + extras.toString());
			Bitmap photo = extras.getParcelable("data");

			Drawable drawable = new BitmapDrawable(photo);
			img4send.setBackgroundDrawable(drawable);
			img4send.setVisibility(View.VISIBLE);

			String status = et_content.getText().toString();
			if (TextUtil.isEmpty(status)) {
				et_content.setText("发布图片");
			}

			// 保存图片到文件
			File file = new File(Globle.getWebPicPath());
			if (!file.exists()) {
				file.mkdir();
			}
			long time = new Date().getTime();
			// Named by the current time in milliseconds, like camera captures.
			File imageFile = new File(file, time + ".jpg");
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			photoPath = imageFile.getAbsolutePath();
			Log.d("all", "photoPath is " + photoPath);

			FileOutputStream outStreamz;
			try {
				outStreamz = new FileOutputStream(photoPath);
				// PNG is lossless, so Bitmap.compress ignores the quality value 50.
				photo.compress(Bitmap.CompressFormat.PNG, 50, outStreamz);
				outStreamz.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Starts the system crop activity with a 1:1 aspect and the output size from Globle; the
	 * result arrives under CROP_PHOTO.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高

		intent.putExtra("outputX", Globle.CROP_WB_IMG_X);
		intent.putExtra("outputY", Globle.CROP_WB_IMG_Y);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * Writes "##" at the cursor and steps back one so the chosen topic lands between the marks: in
	 * empty text the cursor goes to 1, and a topic "t" gives "#t#".
	 */
	void topicClicked() {
		addText(et_content, "##");
		et_jian1();
		Intent intent = new Intent(NewWBActivity.this, GC_Topic.class);
		intent.putExtra("message", true);
		startActivityForResult(intent, ChooseTopic);
	}

	void faceClicked() {
		
		Intent intent = new Intent(NewWBActivity.this, EmoAct.class);
		startActivityForResult(intent, requestToEmoId);
	}

	/**
	 * Writes " @" and opens the contact picker under the same request code as topics; the chosen
	 * name is inserted right after the @.
	 */
	void atClicked() {
		addText(et_content, " @");
		Intent intent = new Intent(NewWBActivity.this, PlinksAttention.class);
		intent.putExtra("message", true);
		startActivityForResult(intent, ChooseTopic);
	}

	void getPosition() {

	}

	/**
	 * For a comment while browsing Sina or QQ, or a repost while browsing Sohu or QQ, only a
	 * notice is shown and check stays unchanged; otherwise check flips between 0 and 1 and the
	 * icon follows.
	 */
	void resetBox() {
		if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SINA && type == Globle.WBSENT_HUIFU) {
			new AlertDialog.Builder(this).setTitle("友情提示")
			.setMessage("新浪微博暂时不支持此功能")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();
		}else if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ && type == Globle.WBSENT_HUIFU) {
			new AlertDialog.Builder(this).setTitle("友情提示")
			.setMessage("腾讯微博暂时不支持此功能")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();
		}else if (mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_SOHU && type == Globle.WBSENT_FARWORD) {
			new AlertDialog.Builder(this).setTitle("友情提示")
			.setMessage("搜狐微博暂时不支持此功能")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();
		}else if (type == Globle.WBSENT_FARWORD && mApp.getCURRECT_WBTYPE() == Globle.WEIBO_TYPE_QQ) {
			new AlertDialog.Builder(this).setTitle("友情提示")
			.setMessage("腾讯微博暂时不支持此功能")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();
		}else{
			// 切换是否同时评论/转发的选中状态
			check++;
			// Example: 0 becomes 1 and shows the checked icon; pressing again gives 2, which wraps
			// to 0 and shows the normal icon.
			if (check > 1) {
				check = 0;
			}

			((ImageView) findViewById(R.id.newwb_img_check))
					.setBackgroundResource(check == 0 ? R.drawable.publish_syn_normal
							: R.drawable.publish_syn_checked);
		}
		
	}

	/**
	 * Sina request callback: completion closes the screen, apart from searchSuccessful; the two
	 * error callbacks below do nothing.
	 */
	@Override
	public void onComplete(String response) {
		finish();
	}

	@Override
	public void onIOException(IOException e) {
	}

	@Override
	public void onError(WeiboException e) {
		
	}
	
	/**
	 * Display name for a platform code; an unknown code gives an empty string.
	 */
	public static String getWbName(int type) {
		String s = "";
		switch (type) {
		case Globle.WEIBO_TYPE_UU:
			s = "UU微博";
			break;
		case Globle.WEIBO_TYPE_163:
			s = "网易微博";
			break;
		case Globle.WEIBO_TYPE_SINA:
			s = "新浪微博";
			break;
		case Globle.WEIBO_TYPE_QQ:
			s = "腾讯微博";
			break;
		case Globle.WEIBO_TYPE_SOHU:
			s = "搜狐微博";
			break;
		case Globle.WEIBO_TYPE_RENREN:
			s = "人人网";
			break;
		case Globle.WEIBO_TYPE_KAIXIN:
			s = "开心网";
			break;
		}
		return s;
	}
	String str_contents;
	/**
	 * Background work step for SearchBGAsync; the network calls happen inside send().
	 */
	@Override
	public boolean newSearch() {
		return send();
	}

	/**
	 * Result step for SearchBGAsync: picks the message for the edit type and closes the screen
	 * unless a new post needs the user again.
	 */
	@Override
	public void searchSuccessful() {
		if(type ==Globle.WBSENT_NEWWB || type == Globle.WBSENT_CGX){
			// Any failed platform keeps the screen open: the names are joined with commas, e.g.
			// "QQ" and "新浪" give "QQ,新浪".
			if(weishouquan != null && weishouquan.size() != 0){
				String s = "";
				for(int i=0;i<weishouquan.size();i++){
					if(i!=0){
						s+=",";
					}
					s+=weishouquan.get(i);
				}
				
				Toast.makeText(this, "您的相关微博未发送成功：" +s, 3000).show();
				return;
			}
			
			// When no row was checked, send() posted nothing yet returned true, so the user is
			// asked to pick a platform and the screen stays.
			int checked = 0;
			for (int i = 0; i < listCheck.size(); i++) {
				if (listCheck.get(i).isChecked) {
					checked++;
				}
			}
			if(checked == 0){
				showmessage("请至少选择一个要发送的微博平台");
			}else{
				// With a single joined account the toast uses SendType; otherwise it shows a
				// general success text.
				if(listCheck.size() == 1){
					showmessage(SendType + "  成功");
				}else{
					Toast.makeText(this, "发送成功", 2000).show();
				}
				// A sent draft is deleted from the draft box.
				if(mApp.getCgx() != null){
					CGX.removeCG(this, mApp.getCgx());
				}
				finish();
			}
		}else if(type == Globle.WBSENT_SX){
			showmessage("发送私信成功");
			finish();
		}else{
		// Comments, reposts and feedback land here; feedback reports with its own label and its
		// weishouquan list is not checked.
		showmessage(SendType + "  成功");
		finish();
		}
	}

	

	
}
