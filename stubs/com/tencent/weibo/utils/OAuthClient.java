// Stand-in for the Tencent weibo SDK: OAuth 1.0 signing (HMAC-SHA1) and the
// request-token / access-token exchanges.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.beans.QParameter;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthClient {

    private static final String REQUEST_TOKEN_URL = "http://open.t.qq.com/cgi-bin/request_token";
    private static final String ACCESS_TOKEN_URL = "http://open.t.qq.com/cgi-bin/access_token";

    // Step 1: an unauthorised request token for the consumer in oauth.
    public OAuth requestToken(OAuth oauth) throws Exception {
        oauth.setOauth_token("");
        oauth.setOauth_token_secret("");
        List<QParameter> params = oauth.getTokenParams();
        params.add(new QParameter("oauth_callback", oauth.getOauth_callback()));
        String query = getOauthParams(REQUEST_TOKEN_URL, "GET",
                oauth.getOauth_consumer_secret(), "", params);
        readToken(oauth, new QHttpClient().httpGet(REQUEST_TOKEN_URL, query));
        return oauth;
    }

    // Step 3: trade the authorised request token and its verifier for an access token.
    public OAuth accessToken(OAuth oauth) throws Exception {
        List<QParameter> params = oauth.getTokenParams();
        params.add(new QParameter("oauth_verifier", oauth.getOauth_verifier()));
        String query = getOauthParams(ACCESS_TOKEN_URL, "GET",
                oauth.getOauth_consumer_secret(), oauth.getOauth_token_secret(), params);
        readToken(oauth, new QHttpClient().httpGet(ACCESS_TOKEN_URL, query));
        return oauth;
    }

    // Signs params for (httpMethod, url) and returns them, oauth_signature included,
    // as an encoded query string.
    public String getOauthParams(String url, String httpMethod, String consumerSecret,
            String tokenSecret, List<QParameter> params) throws Exception {
        List<QParameter> sorted = new ArrayList<QParameter>(params);
        Collections.sort(sorted);
        String normalized = toQuery(sorted);
        String base = httpMethod.toUpperCase() + "&" + encode(baseUrl(url)) + "&" + encode(normalized);
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        return normalized + "&oauth_signature=" + encode(signature);
    }

    static String toQuery(List<QParameter> params) {
        StringBuilder sb = new StringBuilder();
        for (QParameter p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
        }
        return sb.toString();
    }

    // RFC 3986 percent-encoding, as OAuth 1.0 requires.
    static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20")
                    .replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> decodeForm(String body) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.trim().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    // scheme://host[:port]/path: lower-case scheme and host, no default port, no query.
    private static String baseUrl(String url) throws Exception {
        URL u = new URL(url.trim());
        String scheme = u.getProtocol().toLowerCase();
        int port = u.getPort();
        boolean defaultPort = port == -1 || ("http".equals(scheme) && port == 80)
                || ("https".equals(scheme) && port == 443);
        return scheme + "://" + u.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + u.getPath();
    }

    private static void readToken(OAuth oauth, String body) throws Exception {
        Map<String, String> map = decodeForm(body);
        String token = map.get("oauth_token");
        String secret = map.get("oauth_token_secret");
        if (token == null || token.length() == 0 || secret == null) {
            throw new Exception("no token in answer: " + body);
        }
        oauth.setOauth_token(token);
        oauth.setOauth_token_secret(secret);
    }
}
