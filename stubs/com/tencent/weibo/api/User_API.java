// Stand-in for the Tencent weibo SDK: user profiles, GET http://open.t.qq.com/api/user/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class User_API extends RequestAPI {

    public String info(OAuth oauth, String format) throws Exception {
        return get("user/info", oauth, "format", format);
    }

    public String other_info(OAuth oauth, String format, String name) throws Exception {
        return get("user/other_info", oauth, "format", format, "name", name);
    }
}
