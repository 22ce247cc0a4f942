/*
 * Shows the Sohu authorization page from the "webViewUrl" extra and closes when the WebView
 * reaches a URL that starts with SohuOAuth.oauth_callback. The outcome is passed through
 * Globle.isBack, not setResult: the callback sets it to "WebViewAcrivity" and the back key sets it
 * to "this", so the caller can tell a completed authorization from a cancel. isCallback is checked
 * on URL override, page start and page finish.
 */
package com.uu.microblog.Activities;

import android.app.Activity;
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
import com.uu.souhu.data.SohuOAuth;

/**
 * 搜狐微博授权页面。extra "webViewUrl"；跳转到SohuOAuth.oauth_callback时授权完成，关闭页面，
 * 调用者在onResume中完成授权。
 */
public class WebViewActivitySh extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.web);
        setTitle("载入授权页面");
        webView = (WebView) findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestFocus();
                return false;
            }
        });
        webView.setWebViewClient(new WebViewC());

        String url = getIntent().getStringExtra("webViewUrl");
        // Without a URL the page stays blank, and only the back key leaves it.
        if (url != null) {
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    setTitle("加载搜狐认证页面.." + progress + "%");
                    setProgress(progress * 100);
                    if (progress == 100) {
                        setTitle(R.string.app_name);
                    }
                }
            });
            webView.loadUrl(url);
        }
    }

    /**
     * 到达回调地址即授权完成
     */
    boolean isCallback(String url) {
        // A null oauth_callback never matches, so the page can then only be left with the back
        // key.
        if (url != null && SohuOAuth.oauth_callback != null
                && url.startsWith(SohuOAuth.oauth_callback)) {
            Log.d("sh", "sohu callback " + url);
            // Several callbacks can report the same callback URL; this check makes sure isBack is
            // set and finish is called only once.
            if (!isFinishing()) {
                Globle.isBack = "WebViewAcrivity";
                finish();
            }
            return true;
        }
        return false;
    }

    class WebViewC extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigations stay inside this WebView, and the callback URL itself is not loaded.
            if (!isCallback(url))
                view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of continuing.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (isCallback(url))
                view.stopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isCallback(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
