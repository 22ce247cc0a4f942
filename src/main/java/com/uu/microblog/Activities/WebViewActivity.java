/*
 * Shows the Tencent authorization page for the request token in the "accessToken" extra and
 * watches every URL the WebView reaches. checkVerifier is called on URL override, page start and
 * page finish. The first URL whose query holds a non-empty oauth_verifier ends the screen with
 * RESULT_VERIFIER and that value, and the done flag makes every later call do nothing.
 */
package com.uu.microblog.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 腾讯微博授权页面。extra "accessToken"为request token；授权后从跳转地址中取得oauth_verifier，
 * 以RESULT_VERIFIER返回（extra "verifier"）。
 */
public class WebViewActivity extends Activity {

    public static final int RESULT_VERIFIER = 19685654;
    public static final String AUTHORIZE_URL = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=";

    private WebView webView;
    /**
     * Becomes true once a verifier has been returned; every later checkVerifier call then returns
     * true at once.
     */
    private boolean done = false;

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
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                setTitle("加载腾讯认证页面.." + progress + "%");
                // Window progress runs from 0 to 10000, so the WebView's 0 to 100 percent is
                // scaled by 100: 45% becomes 4500.
                setProgress(progress * 100);
                if (progress == 100) {
                    setTitle(R.string.app_name);
                }
            }
        });

        String token = getIntent().getStringExtra("accessToken");
        webView.loadUrl(AUTHORIZE_URL + token);
    }

    /**
     * 地址中带有oauth_verifier时返回它并关闭
     */
    boolean checkVerifier(String url) {
        // URLs without the parameter return done: false before success, and true after it, which
        // stops further loading.
        if (done || url == null || !url.contains("oauth_verifier="))
            return done;
        String verifier = null;
        try {
            // For example, a redirect whose query holds oauth_verifier=123 gives 123; a parse
            // failure leaves null.
            verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parameter that is present but empty is not a verifier, so loading goes on.
        if (verifier == null || "".equals(verifier))
            return false;
        Log.d("qq", "verifier is " + verifier);
        done = true;
        setResult(RESULT_VERIFIER, new Intent().putExtra("verifier", verifier));
        finish();
        return true;
    }

    class WebViewC extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this WebView rather than in an outside browser, except
            // once the verifier has been found.
            if (!checkVerifier(url))
                view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Stops the page from loading further once its URL has yielded the verifier.
            if (checkVerifier(url))
                view.stopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            checkVerifier(url);
        }
    }
}
