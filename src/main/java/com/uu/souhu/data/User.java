/*
 * Fetches user profiles as raw JSON through SohuOAuth.get: with no argument, by an id put into the
 * path, or by a nickname sent as the nick parameter.
 */
package com.uu.souhu.data;

/**
 * 搜狐微博的用户资料
 */
public class User {

    /** 当前授权的用户 */
    public static String show() throws Exception {
        return SohuOAuth.get("users/show.json", null);
    }

    public static String show(String id) throws Exception {
        return SohuOAuth.get(SohuOAuth.path("users/show", id), null);
    }

    public static String showByNick(String nick) throws Exception {
        return SohuOAuth.get("users/show.json", SohuOAuth.params("nick", nick));
    }
}
