/*
 * Sends GET and POST requests to the UU server over HttpURLConnection and returns the response
 * text. Every public call first checks connectivity and answers Connection.NONET when there is no
 * network. open joins getServer with the path and sets timeouts; read returns the UTF-8 body, or
 * FAIL for any status other than 200. encode builds URL-encoded name=value pairs for both query
 * strings and form bodies, and the POST overloads chain down to the five-argument one, which picks
 * form or multipart encoding.
 */
package com.uu.microblog.UU;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uu.microblog.Data.Connection;
import com.weibo.net.WeiboParameters;

/**
 * HTTP client of the UU server. The base URL is the system property "uu.server"
 * (default: the local stand-in server). Returns the body, "fail" on an HTTP error and
 * Connection.NONET when there is no network.
 */
public class UUConnectionCLient {
	public static final String FAIL = "fail";

	public static String getServer() {
		// A value without a trailing slash gets one, so paths are joined without a leading slash.
		String server = System.getProperty("uu.server", "http://127.0.0.1:8800/");
		return server.endsWith("/") ? server : server + "/";
	}

	public static String doGetMethod(Context context, String path, WeiboParameters params) throws Exception {
		if (!hasNetwork(context)) {
			return Connection.NONET;
		}
		String query = encode(params, null);
		// With no parameters the query is empty and no question mark is added.
		HttpURLConnection conn = open(path + (query.length() > 0 ? "?" + query : ""));
		return read(conn);
	}

	/** The parameters go as the form body, out of the URL and its logs (credentials). */
	public static String doPostMethod(Context context, String path, WeiboParameters params) throws Exception {
		JSONObject body = new JSONObject();
		// The parameters are copied into a JSON body and passed on with null params, so they go in
		// the body while the query stays empty.
		for (int i = 0; i < params.size(); i++) {
			body.put(params.getKey(i), params.getValue(i));
		}
		return doPostMethod(context, path, null, body);
	}

	public static String doPostMethod(Context context, String path, WeiboParameters params, JSONObject body) throws Exception {
		return doPostMethod(context, path, params, body, null);
	}

	/** The JSON fields go as the form body; a local picture goes as the multipart part "pic". */
	public static String doPostMethod(Context context, String path, WeiboParameters params, JSONObject body, String localPicPath) throws Exception {
		if (!hasNetwork(context)) {
			return Connection.NONET;
		}
		String query = encode(params, null);
		HttpURLConnection conn = open(path + (query.length() > 0 ? "?" + query : ""));
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		byte[] data;
		// A missing picture file falls back to a plain form post without the picture.
		if (localPicPath == null || !new File(localPicPath).exists()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			data = encode(null, body).getBytes("UTF-8");
		} else {
			// The boundary must not appear in the content; the time in milliseconds makes each
			// request's boundary different.
			String boundary = "----uu" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Iterator<?> it = body.keys(); it.hasNext();) {
				String key = (String) it.next();
				// A "content-type" key is never sent as a field, in either encoding.
				if (!"content-type".equals(key)) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
							+ body.get(key) + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ new File(localPicPath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(localPicPath);
			copy(in, out);
			in.close();
			// The closing boundary ends with two extra dashes, as multipart/form-data requires.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			data = out.toByteArray();
		}
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.close();
		return read(conn);
	}

	private static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + path).openConnection();
		// Connecting waits up to 15 s and each read up to 30 s before an exception ends the call.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// Any other status, even 201 or 204, returns FAIL instead of throwing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAIL;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including after FAIL or an exception.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream; a zero-length read cannot happen with this
		// non-empty buffer.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	private static String encode(WeiboParameters params, JSONObject body) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				append(sb, params.getKey(i), params.getValue(i));
			}
		}
		if (body != null) {
			for (Iterator<?> it = body.keys(); it.hasNext();) {
				String key = (String) it.next();
				if (!"content-type".equals(key)) {
					append(sb, key, String.valueOf(body.get(key)));
				}
			}
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) throws Exception {
		// Null values are left out entirely rather than sent as empty.
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		// Both the name and the value are encoded as UTF-8 form data: key "a b" with value "x&y"
		// becomes a+b=x%26y.
		sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
