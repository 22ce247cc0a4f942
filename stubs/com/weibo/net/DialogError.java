// Stand-in for the Sina weibo SDK: an error of the sign-in step.
package com.weibo.net;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
