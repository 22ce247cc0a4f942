// Stand-in for the Tencent weibo SDK: the OAuth 1.0 state of one grant
// (consumer key/secret, callback, token/secret, verifier).
package com.tencent.weibo.beans;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class OAuth {

    private static final SecureRandom RANDOM = new SecureRandom();

    private String oauth_callback;
    private String oauth_consumer_key = "";
    private String oauth_consumer_secret = "";
    private String oauth_token = "";
    private String oauth_token_secret = "";
    private String oauth_verifier = "";

    // callback "null" means out-of-band: the user is shown the verifier.
    public OAuth(String callback) {
        this.oauth_callback = callback;
    }

    // The protocol parameters of one signed request: consumer key, token (once there is one),
    // a fresh nonce and timestamp, signature method and version.
    public List<QParameter> getTokenParams() {
        List<QParameter> list = new ArrayList<QParameter>();
        list.add(new QParameter("oauth_consumer_key", oauth_consumer_key));
        list.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
        list.add(new QParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        list.add(new QParameter("oauth_nonce", Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE)));
        list.add(new QParameter("oauth_version", "1.0"));
        if (oauth_token != null && oauth_token.length() > 0) {
            list.add(new QParameter("oauth_token", oauth_token));
        }
        return list;
    }

    public String getOauth_callback() {
        return oauth_callback;
    }

    public String getOauth_consumer_key() {
        return oauth_consumer_key;
    }

    public void setOauth_consumer_key(String oauth_consumer_key) {
        this.oauth_consumer_key = oauth_consumer_key;
    }

    public String getOauth_consumer_secret() {
        return oauth_consumer_secret;
    }

    public void setOauth_consumer_secret(String oauth_consumer_secret) {
        this.oauth_consumer_secret = oauth_consumer_secret;
    }

    public String getOauth_token() {
        return oauth_token;
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    public String getOauth_verifier() {
        return oauth_verifier;
    }

    public void setOauth_verifier(String oauth_verifier) {
        this.oauth_verifier = oauth_verifier;
    }
}
