// Stand-in for the Sina weibo SDK: a token read from an access_token JSON answer.
package com.weibo.net;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken extends Token {
    private String refreshToken;
    private long expiresIn;

    /** Reads access_token, refresh_token and expires_in (seconds); a body that is not JSON leaves them empty. */
    public Oauth2AccessToken(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            token = o.isNull("access_token") ? null : o.optString("access_token");
            refreshToken = o.isNull("refresh_token") ? null : o.optString("refresh_token");
            expiresIn = o.optLong("expires_in", 0);
        } catch (JSONException e) {
            // not JSON: no token
        }
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
