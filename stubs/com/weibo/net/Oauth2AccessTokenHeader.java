// Stand-in for the Sina weibo SDK: the "OAuth2 <token>" Authorization header.
package com.weibo.net;

public class Oauth2AccessTokenHeader implements HttpHeaderFactory {
    @Override
    public String getAuthorization(Token token) {
        if (token == null || token.getToken() == null) {
            return null;
        }
        return "OAuth2 " + token.getToken();
    }
}
