/*
 * Follows or unfollows user id with a signed POST that carries no form fields, returning the raw
 * response body.
 */
package com.uu.souhu.data;

/**
 * 搜狐微博的关注与取消关注
 */
public class Relationship {

    public static String createFocus(String id) throws Exception {
        return SohuOAuth.post(SohuOAuth.path("friendships/create", id), null);
    }

    public static String destroyFocus(String id) throws Exception {
        return SohuOAuth.post(SohuOAuth.path("friendships/destroy", id), null);
    }
}
