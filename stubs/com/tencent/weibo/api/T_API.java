// Stand-in for the Tencent weibo SDK: single tweets, http://open.t.qq.com/api/t/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class T_API extends RequestAPI {

    public String add(OAuth oauth, String format, String content, String clientip)
            throws Exception {
        return post("t/add", oauth, "format", format, "content", content, "clientip", clientip);
    }

    // multipart/form-data with the picture file as part "pic".
    public String add_pic(OAuth oauth, String format, String content, String clientip,
            String picpath) throws Exception {
        return postFile(API + "t/add_pic",
                params("format", format, "content", content, "clientip", clientip),
                params("pic", picpath), oauth);
    }

    public String comment(OAuth oauth, String format, String content, String clientip,
            String reid) throws Exception {
        return post("t/comment", oauth, "format", format, "content", content,
                "clientip", clientip, "reid", reid);
    }

    public String re_add(OAuth oauth, String format, String content, String clientip,
            String reid) throws Exception {
        return post("t/re_add", oauth, "format", format, "content", content,
                "clientip", clientip, "reid", reid);
    }

    public String del(OAuth oauth, String format, String id) throws Exception {
        return post("t/del", oauth, "format", format, "id", id);
    }

    public String re_list(OAuth oauth, String format, String flag, String rootid,
            String pageflag, String pagetime, String reqnum, String twitterid) throws Exception {
        return get("t/re_list", oauth, "format", format, "flag", flag, "rootid", rootid,
                "pageflag", pageflag, "pagetime", pagetime, "reqnum", reqnum,
                "twitterid", twitterid);
    }

    public String show(OAuth oauth, String format, String id) throws Exception {
        return get("t/show", oauth, "format", format, "id", id);
    }
}
