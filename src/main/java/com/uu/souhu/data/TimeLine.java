/*
 * Fetches the microblog's list endpoints and hands back each server reply as raw JSON text,
 * leaving all parsing to the caller. Every method is a single SohuOAuth.get call with a fixed
 * relative path and the caller's WeiboParameters, so paging and query keys such as count, max_id
 * or q pass through untouched. Any exception from the request goes straight to the caller.
 */
package com.uu.souhu.data;

import com.weibo.net.WeiboParameters;

/**
 * 搜狐微博的各种列表，返回服务器的 JSON 原文
 */
public class TimeLine {

    /** 首页：关注的人的微博 (max_id, count) */
    public static String getHomeTimeLine(WeiboParameters params) throws Exception {
        return SohuOAuth.get("statuses/friends_timeline.json", params);
    }

    public static String getPublicTimeLine() throws Exception {
        // Sends no parameters, so the server's defaults for this list apply.
        return SohuOAuth.get("statuses/public_timeline.json", null);
    }

    /** 提到我的微博 (count, since_id / max_id) */
    public static String getMentionsTimeLine(WeiboParameters params) throws Exception {
        return SohuOAuth.get("statuses/mentions_timeline.json", params);
    }

    /** 某个用户的微博 (count, max_id)；userId 为空时是当前用户 */
    public static String getUserTimeLine(String userId, WeiboParameters params) throws Exception {
        return SohuOAuth.get(SohuOAuth.path("statuses/user_timeline", userId), params);
    }

    /** 收藏的微博 */
    public static String getCollects(WeiboParameters params) throws Exception {
        return SohuOAuth.get("favourites.json", params);
    }

    /** 私信 (count, since_id / max_id) */
    public static String getSXs(WeiboParameters params) throws Exception {
        return SohuOAuth.get("direct_messages.json", params);
    }

    /** 搜索微博 (q, page, rpp) */
    public static String getStatusSearch(WeiboParameters params) throws Exception {
        return SohuOAuth.get("statuses/search.json", params);
    }

    /** 搜索用户 (q, page, count) */
    public static String getUsersSearch(WeiboParameters params) throws Exception {
        return SohuOAuth.get("users/search.json", params);
    }
}
