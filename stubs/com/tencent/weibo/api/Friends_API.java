// Stand-in for the Tencent weibo SDK: follows, http://open.t.qq.com/api/friends/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Friends_API extends RequestAPI {

    public String add(OAuth oauth, String format, String name, String clientip) throws Exception {
        return post("friends/add", oauth, "format", format, "name", name, "clientip", clientip);
    }

    public String del(OAuth oauth, String format, String name) throws Exception {
        return post("friends/del", oauth, "format", format, "name", name);
    }

    public String idollist(OAuth oauth, String format, String reqnum, String startindex)
            throws Exception {
        return get("friends/idollist", oauth, "format", format, "reqnum", reqnum,
                "startindex", startindex);
    }

    public String user_idollist(OAuth oauth, String format, String reqnum, String startindex,
            String name) throws Exception {
        return get("friends/user_idollist", oauth, "format", format, "reqnum", reqnum,
                "startindex", startindex, "name", name);
    }

    public String user_fanslist(OAuth oauth, String format, String reqnum, String startindex,
            String name) throws Exception {
        return get("friends/user_fanslist", oauth, "format", format, "reqnum", reqnum,
                "startindex", startindex, "name", name);
    }
}
