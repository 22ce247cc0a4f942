/*
 * Both calls send a signed GET to the user's list path, leave out page or count when null, and
 * return the raw body.
 */
package com.uu.souhu.data;

/**
 * 搜狐微博的关注列表和粉丝列表，page 从 1 开始；id 为空时是当前用户
 */
public class SocialGraph {

    public static String friends(String id, String page, String count) throws Exception {
        return SohuOAuth.get(SohuOAuth.path("statuses/friends", id),
                SohuOAuth.params("page", page, "count", count));
    }

    public static String followers(String id, String page, String count) throws Exception {
        return SohuOAuth.get(SohuOAuth.path("statuses/followers", id),
                SohuOAuth.params("page", page, "count", count));
    }
}
