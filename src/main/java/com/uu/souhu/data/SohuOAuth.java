/*
 * Sends OAuth 1.0 signed requests to the Sohu microblog API over HttpURLConnection and returns
 * each response body as a string. Every request goes through open, then sign on the single shared
 * consumer, then an optional body write, then read, which also disconnects. get puts parameters in
 * the query, post in a url-encoded form and upload in a multipart body. The caller classes build
 * paths with path and parameter lists with params.
 */
package com.uu.souhu.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import com.weibo.net.WeiboParameters;

/**
 * 搜狐微博的OAuth帐号，以及用它签名访问 http://api.t.sohu.com/ 的方法。
 * consumer 里的令牌由授权流程(AccountActivity、WeiBoJoineds)或 uu_binding 中保存的记录放入。
 */
public class SohuOAuth {

    public static final String CONSUMER_KEY = "YOUR_SOHU_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_SOHU_CONSUMER_SECRET";

    /** 用户在搜狐授权页同意后跳转到的地址，授权网页见到它即结束 */
    public static String oauth_callback = "uumicroblog://sohu_oauth";

    /**
     * Shared by every request and every thread; sign locks it because its additional parameters
     * are set and then used in two separate steps.
     */
    public static OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

    static final String API = "http://api.t.sohu.com/";
    static final int TIMEOUT = 30000;

    /** base + "/" + id + ".json"；id 为空时为 base + ".json"（当前用户） */
    static String path(String base, String id) {
        if (id == null || id.length() == 0) {
            return base + ".json";
        }
        // Example: ("statuses/comments", "42") gives statuses/comments/42.json; the id is
        // percent-encoded so a slash or space in it cannot change the path.
        return base + "/" + OAuth.percentEncode(id) + ".json";
    }

    /** 由键值对组成参数，值为 null 的不加 */
    static WeiboParameters params(String... keyValues) {
        WeiboParameters p = new WeiboParameters();
        // Reads the arguments in pairs. An odd trailing key is ignored and a null value drops its
        // key, so params("id", "5", "reply_user_id", null) holds only id.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                p.add(keyValues[i], keyValues[i + 1]);
            }
        }
        return p;
    }

    static String get(String path, WeiboParameters params) throws Exception {
        String query = encode(params);
        HttpURLConnection conn = open(API + path + (query.length() > 0 ? "?" + query : ""), "GET");
        // The query parameters still get signed because signpost reads them from the connection's
        // URL; passing null clears any extras left by an earlier POST.
        sign(conn, null);
        return read(conn, path);
    }

    static String post(String path, WeiboParameters params) throws Exception {
        HttpURLConnection conn = open(API + path, "POST");
        // 表单参数也参与签名。signpost 读不到 HttpURLConnection 的正文，所以把它们交给
        // consumer，Content-Type 签名后再设
        HttpParameters signed = new HttpParameters();
        for (int i = 0; params != null && i < params.size(); i++) {
            // Empty values are skipped here exactly as encode skips them, so the signed set
            // matches the sent form; a mismatch would make the server reject the signature.
            if (!isEmpty(params.getValue(i))) {
                signed.put(params.getKey(i), params.getValue(i), true);
            }
        }
        sign(conn, signed);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        write(conn, encode(params).getBytes("UTF-8"));
        return read(conn, path);
    }

    /** multipart/form-data 上传，文件放在 fileField 部分 */
    static String upload(String path, WeiboParameters params, String fileField, String filePath)
            throws Exception {
        // Built from the current time so the boundary differs for each request.
        String boundary = "----uumicroblog" + System.currentTimeMillis();
        HttpURLConnection conn = open(API + path, "POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Signed without any body parameters, because OAuth 1.0 signs form fields only in
        // url-encoded bodies, so multipart fields stay out of the signature.
        sign(conn, null);

        // The whole body, file included, is built in memory first because write needs its exact
        // length.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; params != null && i < params.size(); i++) {
            if (isEmpty(params.getValue(i))) {
                continue;
            }
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + params.getKey(i) + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            body.write(params.getValue(i).getBytes("UTF-8"));
            body.write("\r\n".getBytes("UTF-8"));
        }
        File file = new File(filePath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // The file part's type falls back to image/jpeg when the file name's extension gives no
        // guess.
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                + file.getName() + "\"\r\n"
                + "Content-Type: " + (type == null ? "image/jpeg" : type) + "\r\n\r\n")
                .getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, body);
        } finally {
            in.close();
        }
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

        write(conn, body.toByteArray());
        return read(conn, path);
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /** 用 consumer 当前的令牌签名；extra 是不在网址里的参数(表单) */
    private static void sign(HttpURLConnection conn, HttpParameters extra) throws Exception {
        synchronized (consumer) {
            // Extras are always replaced, never added to, so parameters from a previous call
            // cannot leak into this signature.
            consumer.setAdditionalParameters(extra == null ? new HttpParameters() : extra);
            consumer.sign(conn);
        }
    }

    private static void write(HttpURLConnection conn, byte[] body) throws IOException {
        // Both calls must come before getOutputStream: setDoOutput switches the connection to
        // sending a body, and the fixed length sets Content-Length instead of chunked transfer.
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /** 返回应答正文；不是 2xx 时抛出异常 */
    private static String read(HttpURLConnection conn, String path) throws IOException {
        try {
            int code = conn.getResponseCode();
            // For 4xx and 5xx responses getInputStream would throw, so the error stream is read to
            // put the server's message into the exception; that stream may be null, which gives an
            // empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                body = out.toString("UTF-8");
            }
            // A 3xx response is read from the normal stream and still ends in the exception.
            if (code < 200 || code >= 300) {
                throw new IOException("sohu " + path + " HTTP " + code + ": " + body);
            }
            return body;
        } finally {
            // Runs on success and on every exception, so each request releases its connection.
            conn.disconnect();
        }
    }

    private static String encode(WeiboParameters params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; params != null && i < params.size(); i++) {
            if (isEmpty(params.getValue(i))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(OAuth.percentEncode(params.getKey(i))).append('=')
                    .append(OAuth.percentEncode(params.getValue(i)));
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
