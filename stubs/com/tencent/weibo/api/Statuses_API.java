// Stand-in for the Tencent weibo SDK: timelines, GET http://open.t.qq.com/api/statuses/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Statuses_API extends RequestAPI {

    public String home_timeline(OAuth oauth, String format, String pageflag, String pagetime,
            String reqnum) throws Exception {
        return get("statuses/home_timeline", oauth, "format", format, "pageflag", pageflag,
                "pagetime", pagetime, "reqnum", reqnum);
    }

    public String public_timeline(OAuth oauth, String format, String pos, String reqnum)
            throws Exception {
        return get("statuses/public_timeline", oauth, "format", format, "pos", pos, "reqnum", reqnum);
    }

    public String user_timeline(OAuth oauth, String format, String pageflag, String pagetime,
            String reqnum, String name) throws Exception {
        return get("statuses/user_timeline", oauth, "format", format, "pageflag", pageflag,
                "pagetime", pagetime, "reqnum", reqnum, "name", name);
    }

    public String ht_timeline(OAuth oauth, String format, String httext, String pageflag,
            String pageinfo, String reqnum) throws Exception {
        return get("statuses/ht_timeline", oauth, "format", format, "httext", httext,
                "pageflag", pageflag, "pageinfo", pageinfo, "reqnum", reqnum);
    }
}
