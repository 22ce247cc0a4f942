// Stand-in for the Tencent weibo SDK: search, GET http://open.t.qq.com/api/search/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Search_API extends RequestAPI {

    public String t(OAuth oauth, String format, String keyword, String pagesize, String page)
            throws Exception {
        return get("search/t", oauth, "format", format, "keyword", keyword,
                "pagesize", pagesize, "page", page);
    }
}
