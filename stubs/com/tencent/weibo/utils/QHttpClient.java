// Stand-in for the Tencent weibo SDK: HTTP GET / form POST / multipart POST with
// java.net.HttpURLConnection, returning the answer body.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.QParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class QHttpClient {

    private static final int TIMEOUT = 20000;

    public String httpGet(String url, String queryString) throws Exception {
        url = url.trim();
        if (queryString != null && queryString.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + queryString;
        }
        HttpURLConnection conn = open(url, "GET");
        return read(conn);
    }

    public String httpPost(String url, String queryString) throws Exception {
        HttpURLConnection conn = open(url.trim(), "POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        byte[] body = (queryString == null ? "" : queryString).getBytes("UTF-8");
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        return read(conn);
    }

    // multipart/form-data: every field of queryString as a text part, every file
    // (name = part name, value = file path) as a file part.
    public String httpPostWithFile(String url, String queryString, List<QParameter> files)
            throws Exception {
        String boundary = "----qq" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, String> fields = OAuthClient.decodeForm(queryString == null ? "" : queryString);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
        }
        for (QParameter f : files) {
            File file = new File(f.getValue());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getName()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            copy(in, body);
            in.close();
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");

        HttpURLConnection conn = open(url.trim(), "POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(body.size());
        OutputStream out = conn.getOutputStream();
        body.writeTo(out);
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    // The body of a 2xx answer; any other status is an error.
    private static String read(HttpURLConnection conn) throws Exception {
        try {
            int code = conn.getResponseCode();
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, buf);
                in.close();
            }
            String body = buf.toString("UTF-8");
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code + " from " + conn.getURL() + ": " + body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static void write(ByteArrayOutputStream out, String s) throws Exception {
        out.write(s.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }
}
