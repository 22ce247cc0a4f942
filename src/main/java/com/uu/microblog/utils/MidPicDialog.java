/*
 * Title-less dialog that loads a medium-size image from url and opens BigImageActivity with bigUrl
 * when the image is touched. onCreate inflates the layout and starts a SearchBGAsync with this
 * dialog as delegate and no progress dialog. newSearch runs off the UI thread and stores the
 * bitmap. searchSuccessful runs back on the UI thread, displays the bitmap and installs the touch
 * listener.
 */
package com.uu.microblog.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.uu.microblog.Activities.BigImageActivity;
import com.uu.microblog.Data.Globle;
import com.uu.microblog.implement.SearchBGAsyncInterface;
import com.weibo.android.R;

public class MidPicDialog extends Dialog implements SearchBGAsyncInterface {

	Bitmap bitmap;
	Context context;
	ImageView imgview;
	String url;
	// 大图连接
	String bigUrl;

	public MidPicDialog(Context context, String url, String bigUrl) {
		super(context);
		this.context = context;
		this.url = url;
		this.bigUrl = bigUrl;

		// Must come before the content view is set, which happens later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mid_img);

		imgview = (ImageView) findViewById(R.id.mid_img_imgview);
		SearchBGAsync searchBG = new SearchBGAsync(context, this, false);
		searchBG.execute();

	}

	@Override
	public boolean newSearch() {
		bitmap = Globle.loadImageFromUrl(url);

		// Returns true whatever loadImageFromUrl produced, so searchSuccessful always runs and
		// shows that bitmap.
		return true;
	}

	@Override
	public void searchSuccessful() {

		imgview.setImageBitmap(bitmap);

		imgview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-up event starts the activity. Returning true for every event
				// consumes the whole gesture.
				if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					Intent i = new Intent(context, BigImageActivity.class);
					// The extra key "url" carries the big image address to BigImageActivity.
					i.putExtra("url", bigUrl);
					context.startActivity(i);
				}
				return true;
			}
		});

	}
}
