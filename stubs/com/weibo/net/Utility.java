// Stand-in for the Sina weibo SDK: HTTP calls to the API and cookie clearing.
package com.weibo.net;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Utility {
    private static final String UPLOAD_PARAM = "pic";

    private static HttpHeaderFactory authorization = new Oauth2AccessTokenHeader();

    public static void setAuthorization(HttpHeaderFactory factory) {
        authorization = factory;
    }

    /** Removes the cookies of the sign-in web pages. */
    public static void clearCookies(Context context) {
        // The context argument is not used here: this stub only calls removeAllCookies(null),
        // while the Sina SDK passes the context to CookieSyncManager.createInstance and then calls
        // removeAllCookie.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Sends the request and returns the answer's body. GET puts the params in the query string,
     * POST sends them form-encoded, or as multipart/form-data when a "pic" param names a file to
     * upload. Params with a null value are left out.
     */
    public static String openUrl(Context context, String url, String method, WeiboParameters params,
            Token token) throws WeiboException {
        boolean post = "POST".equalsIgnoreCase(method);
        String pic = params == null ? null : params.getValue(UPLOAD_PARAM);
        HttpURLConnection conn = null;
        try {
            if (!post) {
                String query = encodeUrl(params, null);
                if (query.length() > 0) {
                    url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(post ? "POST" : "GET");
            String auth = authorization == null ? null : authorization.getAuthorization(token);
            if (auth != null) {
                conn.setRequestProperty("Authorization", auth);
            }
            if (post) {
                conn.setDoOutput(true);
                byte[] body;
                if (pic != null) {
                    String boundary = "----weibo" + Long.toHexString(System.nanoTime());
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(params, boundary, new File(pic));
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    body = encodeUrl(params, null).getBytes("UTF-8");
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String error = read(conn.getErrorStream());
                throw new WeiboException("HTTP " + status + " " + conn.getResponseMessage()
                        + (error.length() > 0 ? ": " + error : ""), status);
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            throw new WeiboException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** key=value pairs joined by '&', URL-encoded in UTF-8, in insertion order, skipping nulls and the key given. */
    static String encodeUrl(WeiboParameters params, String skip) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (int i = 0; i < params.size(); i++) {
            String key = params.getKey(i);
            String value = params.getValue(i);
            if (value == null || key.equals(skip)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] multipart(WeiboParameters params, String boundary, File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < params.size(); i++) {
            String key = params.getKey(i);
            String value = params.getValue(i);
            if (value == null || key.equals(UPLOAD_PARAM)) {
                continue;
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
                    + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + UPLOAD_PARAM
                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
