/*
 * Opens the URL from the "webViewUrl" extra in a WebView with JavaScript and zoom on and caching
 * off, showing load progress in the window title. The inner WebViewClient keeps navigation inside
 * the view and cancels on certificate errors. It closes the activity on the second finished page
 * load. Globle.isBack records whether the activity closed that way or through the back key.
 */
package com.uu.microblog.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uu.microblog.Data.Globle;
import com.weibo.android.R;

/**
 * 网页
 */
public class WebViewActivity163 extends Activity {
	public static WebViewActivity163 webInstance = null;
	private WebView webView;
	private Intent intent = null;
	private String url = null;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature has to be requested before setContentView for setProgress to show
		// anything.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web);
		setTitle("载入授权页面");
		webView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				webView.requestFocus();
				// Returning false lets the WebView still handle the touch after taking focus.
				return false;
			}
		});
		webView.setWebViewClient(new WebViewC());

		intent = getIntent();

		if (!intent.equals(null)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("webViewUrl")) {
					webView.loadUrl(extras.getString("webViewUrl"));
					url = extras.getString("webViewUrl");
					webView.setWebChromeClient(new WebChromeClient() {
						public void onProgressChanged(WebView view, int progress) {
							setTitle("加载网易认证页面.." + progress + "%");
							// Window progress runs from 0 to 10000, so 45% becomes 4500.
							setProgress(progress * 100);
							if (progress == 100) {
								setTitle(R.string.app_name);
							}
						}
					});
				}
			}
		}
	}
	class WebViewC extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Loading in the same view and returning true keeps every link inside this activity.
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("all", "163 be ");
			super.onPageFinished(view, url);
			// The first finished page only raises index to 1. Every later finish records the close
			// in Globle.isBack and ends the activity, and index is never reset.
			if (index == 0)
				index++;
			else {
				Globle.isBack = "WebViewAcrivity";
				finish();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled; repeats and other keys fall through to
		// the default.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Globle.isBack = "this";
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
