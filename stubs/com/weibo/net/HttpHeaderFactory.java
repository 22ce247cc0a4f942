// Stand-in for the Sina weibo SDK: makes the Authorization header value for a token.
package com.weibo.net;

public interface HttpHeaderFactory {
    String getAuthorization(Token token);
}
