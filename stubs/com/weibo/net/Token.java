// Stand-in for the Sina weibo SDK: base of the token types handed to requests.
package com.weibo.net;

public class Token {
    protected String token;

    public String getToken() {
        return token;
    }
}
