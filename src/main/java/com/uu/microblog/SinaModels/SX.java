/*
 * Builds one private-message row for a list. The constructor stores the sender and message data,
 * and initView inflates the row layout, fills its views and wires its clicks. Tapping the avatar
 * opens the sender's profile. Tapping the row opens an SXDialog whose buttons start a reply in
 * NewWBActivity or open the profile. The public view and renzheng fields stay null until initView
 * has run, so callers must call it before adding view to a layout.
 */
package com.uu.microblog.SinaModels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.microblog.Activities.CrashApplication;
import com.uu.microblog.Activities.NewWBActivity;
import com.uu.microblog.Activities.PersonalInfoActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.Models.UserImage;
import com.uu.microblog.utils.IMGDownAsyc;
import com.uu.microblog.utils.SXDialog;
import com.uu.microblog.utils.TextUtil;
import com.weibo.android.R;

public class SX {
	String sxId;
	String sender_Id;
	String sender_headUrl;
	String sender_screen_name;
	public boolean vip;
	String text;
	String sender_time;
	CrashApplication mApp;
	Context context;
	SXDialog sd;

	TextView tv_content;
	TextView tv_name;
	TextView tv_time;
	ImageButton headimg;
	public LinearLayout view;
	public ImageView renzheng;

	public SX(Context context, String sxid, String senderid,
			String senderHeadUrl, String sendername, String text, String time,
			boolean vip) {
		super();
		this.context = context;
		this.sxId = sxid;
		this.sender_Id = senderid;
		this.sender_headUrl = senderHeadUrl;
		this.sender_screen_name = sendername;
		this.text = text;
		this.sender_time = time;
		this.vip = vip;
		// The application object must be a CrashApplication, or this cast throws
		// ClassCastException. It supplies the current weibo type used when formatting the time.
		mApp = (CrashApplication) this.context.getApplicationContext();
	}

	public void initView() {
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listitem_sx, null);
		headimg = (ImageButton) view.findViewById(R.id.sx_ibtn_headimg);
		tv_name = (TextView) view.findViewById(R.id.sx_name);
		tv_time = (TextView) view.findViewById(R.id.sx_time);
		tv_content = (TextView) view.findViewById(R.id.sx_content);
		renzheng = (ImageView) view.findViewById(R.id.renzhengsx);
		// Locally stored avatar record for this sender, or null if there is none. It is reused
		// only while its URL still matches sender_headUrl, so a changed avatar URL takes the
		// network path.
		UserImage ui = UserImage.getImgByUid(context, sender_Id);
		UserImage newui = new UserImage();
		newui.setUid(sender_Id);
		newui.setUrl(sender_headUrl);
		renzheng.setVisibility(vip == true ? View.VISIBLE : View.GONE);

		if (ui != null && ui.getUrl().equals(sender_headUrl)) {
			System.out.println("应用数据库头像");
			headimg.setBackgroundDrawable(Drawable.createFromPath(ui.getPath()));
		} else {
			// An empty URL shows the bundled default avatar and starts no download.
			if (TextUtil.isEmpty(sender_headUrl)) {
				headimg.setBackgroundResource(R.drawable.index_head_sign_bg);
			} else {
				System.out.println("应用网络头像" + sender_headUrl);
				// Runs on the calling thread. If it yields null, the image at Globle.HEADURL is
				// used instead.
				Bitmap bm = Globle.loadImageFromUrl(sender_headUrl);
				Drawable d = new BitmapDrawable(bm);
				if (bm == null) {
					d = new BitmapDrawable(Globle.loadImageFromUrl(Globle.HEADURL));
				}
				headimg.setBackgroundDrawable(d);
				// Starts IMGDownAsyc with newui, which carries this sender's uid and current
				// avatar URL.
				new IMGDownAsyc(context, newui).execute();
			}
		}
		headimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				// Passes ifForUser as false plus the sender's uid. The dialog's profile button
				// sends uid and qqname instead.
				intent.putExtra("ifForUser", false);
				intent.putExtra("uid", sender_Id);
				context.startActivity(intent);
			}
		});
		tv_name.setText(sender_screen_name);
		tv_content.setText(text);
		// Formats the raw time string using the weibo type the application reports at the moment
		// initView runs.
		tv_time.setText(Globle.getMTime(this.sender_time,
				mApp.getCURRECT_WBTYPE()));

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on every row click and stored in sd, which the button
				// listeners below dismiss.
				sd = new SXDialog(context);
				sd.show();
				sd.btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sd.dismiss();
					}
				});
				sd.btn_replay.setText("回复" + sender_screen_name);
				sd.btn_replay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sd.dismiss();
						Intent intent = new Intent(context,
								NewWBActivity.class);
						// Passes WBSENT_SX as the type, along with the sender's id and screen
						// name.
						intent.putExtra("type", Globle.WBSENT_SX);
						intent.putExtra("message", "回复私信");
						intent.putExtra("idstr", sender_Id);
						intent.putExtra("name", sender_screen_name);
						context.startActivity(intent);
					}
				});
				sd.btn_look.setText("查看个人资料");
				sd.btn_look.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sd.dismiss();
						Intent i = new Intent(context,
								PersonalInfoActivity.class);
						i.putExtra("uid", sender_Id);
						i.putExtra("qqname", sender_screen_name);
						context.startActivity(i);
					}
				});
			}
		});
	}

	public String getSxId() {
		return sxId;
	}

	public void setSxId(String sxId) {
		this.sxId = sxId;
	}

	public String getSender_Id() {
		return sender_Id;
	}

	public void setSender_Id(String sender_Id) {
		this.sender_Id = sender_Id;
	}

	public String getSender_headUrl() {
		return sender_headUrl;
	}

	public void setSender_headUrl(String sender_headUrl) {
		this.sender_headUrl = sender_headUrl;
	}

	public String getSender_screen_name() {
		return sender_screen_name;
	}

	public void setSender_screen_name(String sender_screen_name) {
		this.sender_screen_name = sender_screen_name;
	}

	public String getText() {
		return text;
	}

	/**
	 * Setters only change fields. A row already built by initView keeps showing the old values
	 * until initView runs again.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getSender_time() {
		return sender_time;
	}

	public void setSender_time(String sender_time) {
		this.sender_time = sender_time;
	}

}
