/*
 * Wraps the Sohu posting actions as signed calls through SohuOAuth: updates and picture uploads,
 * transmits, deletes, favourites, direct messages and batch counts. Each call returns the raw
 * response body.
 */
package com.uu.souhu.data;

import com.weibo.net.WeiboParameters;

/**
 * 搜狐微博的发布、转发、删除、收藏、私信和计数
 */
public class Status {

    /** 多条微博的评论数和转发数，ids 用逗号隔开，按 ids 的顺序返回 */
    public static String counts(String ids) throws Exception {
        return SohuOAuth.get("statuses/counts.json", SohuOAuth.params("ids", ids));
    }

    public static String update(String status) throws Exception {
        return SohuOAuth.post("statuses/update.json", SohuOAuth.params("status", status));
    }

    /** 发带图片的微博，图片作为 "pic" 部分上传；params 是另外的参数，可为 null */
    public static String updateWithPic(String status, String filePath, WeiboParameters params)
            throws Exception {
        // status comes first, then the extra pairs in their order. Unlike in params, a null extra
        // value is still added here, and upload then leaves it out along with the empty ones.
        WeiboParameters p = SohuOAuth.params("status", status);
        for (int i = 0; params != null && i < params.size(); i++) {
            p.add(params.getKey(i), params.getValue(i));
        }
        return SohuOAuth.upload("statuses/upload.json", p, "pic", filePath);
    }

    /** 转发微博 id，status 是转发时说的话 */
    public static String transmit(String status, String id) throws Exception {
        // A null status sends the transmit with no comment text.
        return SohuOAuth.post(SohuOAuth.path("statuses/transmit", id),
                SohuOAuth.params("status", status));
    }

    /** 给用户 userId 发私信 */
    public static String sendSX(String text, String userId) throws Exception {
        return SohuOAuth.post("direct_messages/new.json",
                SohuOAuth.params("user", userId, "text", text));
    }

    public static String delete(String id) throws Exception {
        // Delete, and collect below, send a POST with an empty form, signed only with the OAuth
        // fields.
        return SohuOAuth.post(SohuOAuth.path("statuses/destroy", id), null);
    }

    /** 收藏微博 */
    public static String collect(String id) throws Exception {
        return SohuOAuth.post(SohuOAuth.path("favourites/create", id), null);
    }
}
