// Stand-in for the Tencent weibo SDK: favourites, http://open.t.qq.com/api/fav/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Fav_API extends RequestAPI {

    public String list_t(OAuth oauth, String format, String pageflag, String pagetime,
            String reqnum, String lastid) throws Exception {
        return get("fav/list_t", oauth, "format", format, "pageflag", pageflag,
                "pagetime", pagetime, "reqnum", reqnum, "lastid", lastid);
    }

    // Note: reqnum comes before pageflag here, unlike list_t.
    public String list_ht(OAuth oauth, String format, String reqnum, String pageflag,
            String pagetime, String lastid) throws Exception {
        return get("fav/list_ht", oauth, "format", format, "reqnum", reqnum,
                "pageflag", pageflag, "pagetime", pagetime, "lastid", lastid);
    }

    public String addt(OAuth oauth, String format, String id) throws Exception {
        return post("fav/addt", oauth, "format", format, "id", id);
    }
}
