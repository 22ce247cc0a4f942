/*
 * Wraps the Sohu comment calls as signed requests through SohuOAuth, each returning the raw
 * response body.
 */
package com.uu.souhu.data;

import com.weibo.net.WeiboParameters;

/**
 * 搜狐微博的评论
 */
public class Comment {

    /** 我收到的评论 (count, since_id / max_id) */
    public static String comments_timeline(WeiboParameters params) throws Exception {
        return SohuOAuth.get("statuses/comments_timeline.json", params);
    }

    /** 某条微博的评论 (count, page) */
    public static String comments_status(String id, WeiboParameters params) throws Exception {
        return SohuOAuth.get(SohuOAuth.path("statuses/comments", id), params);
    }

    /**
     * 评论微博 id；replyUserId 不为 null 时是回复该用户的评论；transmit 为 true 时同时转发
     */
    public static String comment(String comment, String id, String replyUserId, boolean transmit)
            throws Exception {
        // reply_user_id is left out of the form when replyUserId is null, since params skips null
        // values.
        String rlt = SohuOAuth.post("statuses/comment.json",
                SohuOAuth.params("id", id, "comment", comment, "reply_user_id", replyUserId));
        if (transmit) {
            // The transmit runs only after the comment has succeeded. If the transmit fails, its
            // exception propagates and rlt is not returned, although the comment is already
            // posted.
            Status.transmit(comment, id);
        }
        return rlt;
    }
}
