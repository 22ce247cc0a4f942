// Stand-in for the Sina weibo SDK: an OAuth2 access token held by Weibo and sent with requests.
package com.weibo.net;

public class AccessToken extends Token {
    private final String secret;
    /** When the token expires, in ms since the epoch; 0 when unknown. */
    private long expiresAt;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /** Takes the lifetime in seconds as text; null, "" and "0" leave it unknown. */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn == null || expiresIn.length() == 0 || expiresIn.equals("0")) {
            return;
        }
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
        } catch (NumberFormatException e) {
            // not a number: lifetime stays unknown
        }
    }
}
