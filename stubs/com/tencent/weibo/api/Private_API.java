// Stand-in for the Tencent weibo SDK: private messages, http://open.t.qq.com/api/private/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Private_API extends RequestAPI {

    public String recv(OAuth oauth, String format, String pageflag, String pagetime,
            String reqnum) throws Exception {
        return get("private/recv", oauth, "format", format, "pageflag", pageflag,
                "pagetime", pagetime, "reqnum", reqnum);
    }

    public String add(OAuth oauth, String format, String content, String clientip, String name)
            throws Exception {
        return post("private/add", oauth, "format", format, "content", content,
                "clientip", clientip, "name", name);
    }
}
