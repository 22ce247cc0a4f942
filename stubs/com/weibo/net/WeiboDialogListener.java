// Stand-in for the Sina weibo SDK: receives the result of Weibo.authorize.
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
    void onComplete(Bundle values);

    void onError(DialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
