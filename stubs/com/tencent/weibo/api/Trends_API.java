// Stand-in for the Tencent weibo SDK: hot topics and reposts, GET http://open.t.qq.com/api/trends/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Trends_API extends RequestAPI {

    public String ht(OAuth oauth, String format, String type, String reqnum, String pos)
            throws Exception {
        return get("trends/ht", oauth, "format", format, "type", type, "reqnum", reqnum, "pos", pos);
    }

    public String t(OAuth oauth, String format, String reqnum, String pos) throws Exception {
        return get("trends/t", oauth, "format", format, "reqnum", reqnum, "pos", pos);
    }
}
