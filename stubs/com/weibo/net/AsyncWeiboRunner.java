// Stand-in for the Sina weibo SDK: runs a request and reports to a listener instead of throwing.
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
    private final Weibo weibo;

    public AsyncWeiboRunner(Weibo weibo) {
        this.weibo = weibo;
    }

    /** Runs on the caller's thread; the listener is called on that thread too. */
    public void request(Context context, String url, WeiboParameters params, String httpMethod,
            RequestListener listener) {
        String response;
        try {
            response = weibo.request(context, url, params, httpMethod, weibo.getAccessToken());
        } catch (WeiboException e) {
            if (e.getCause() instanceof IOException) {
                listener.onIOException((IOException) e.getCause());
            } else {
                listener.onError(e);
            }
            return;
        }
        listener.onComplete(response);
    }

    public static interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }
}
