// Stand-in for the Tencent weibo SDK: unread counts, http://open.t.qq.com/api/info/update.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Info_API extends RequestAPI {

    // op 1 clears the count of the given type (5 home, 6 @me, 7 private, 8 fans).
    public String update(OAuth oauth, String format, String op, String type) throws Exception {
        return post("info/update", oauth, "format", format, "op", op, "type", type);
    }
}
