// Stand-in for the Sina weibo SDK: the API entry point holding app key, token and sign-in.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
    public static String SERVER = "http://api.weibo.com/2/";
    public static String SERVERV1 = "http://api.t.sina.com.cn/";
    public static String URL_OAUTH2_ACCESS_TOKEN = "http://api.weibo.com/oauth2/access_token";

    private static Weibo instance;
    private static String appKey = "";
    private static String appSecret = "";

    private String redirectUrl;
    private AccessToken accessToken;

    private Weibo() {
    }

    public static synchronized Weibo getInstance() {
        if (instance == null) {
            instance = new Weibo();
        }
        return instance;
    }

    public static String getAppKey() {
        return appKey;
    }

    public void setupConsumerConfig(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public void setRedirectUrl(String url) {
        redirectUrl = url;
    }

    public void setAccessToken(AccessToken token) {
        accessToken = token;
    }

    public Token getAccessToken() {
        return accessToken;
    }

    /** Blocking request; returns the answer's body. */
    public String request(Context context, String url, WeiboParameters params, String httpMethod, Token token)
            throws WeiboException {
        return Utility.openUrl(context, url, httpMethod, params, token);
    }

    /**
     * Signs in at once: asks the token endpoint for a token on a background thread, keeps it, and
     * reports access_token, expires_in, remind_in and uid to the listener on the UI thread.
     */
    public void authorize(final Activity activity, final WeiboDialogListener listener) {
        Utility.setAuthorization(new Oauth2AccessTokenHeader());
        // The stub signs in without any user step: it opens no web sign-in dialog and posts the
        // app key and secret straight to the token endpoint with grant_type authorization_code but
        // no code parameter. The SDK's authorize instead opens a web sign-in dialog where the user
        // logs in before any token is kept or reported.
        final WeiboParameters params = new WeiboParameters();
        params.add("client_id", appKey);
        params.add("client_secret", appSecret);
        params.add("grant_type", "authorization_code");
        params.add("redirect_uri", redirectUrl);
        new Thread("weibo-authorize") {
            @Override
            public void run() {
                try {
                    String body = Utility.openUrl(activity, URL_OAUTH2_ACCESS_TOKEN, "POST", params, null);
                    final Bundle values = new Bundle();
                    try {
                        JSONObject o = new JSONObject(body);
                        for (String key : new String[] {"access_token", "expires_in", "remind_in", "uid"}) {
                            if (!o.isNull(key)) {
                                values.putString(key, o.get(key).toString());
                            }
                        }
                    } catch (JSONException e) {
                        throw new WeiboException(e);
                    }
                    String token = values.getString("access_token");
                    if (token == null || token.length() == 0) {
                        throw new WeiboException("no access_token in: " + body);
                    }
                    AccessToken accessToken = new AccessToken(token, appSecret);
                    accessToken.setExpiresIn(values.getString("expires_in"));
                    setAccessToken(accessToken);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                } catch (final WeiboException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(e);
                        }
                    });
                }
            }
        }.start();
    }
}
