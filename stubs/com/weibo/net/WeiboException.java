// Stand-in for the Sina weibo SDK: a failed request (non-200 answer or I/O error).
package com.weibo.net;

public class WeiboException extends Exception {
    private static final long serialVersionUID = 1L;

    private int statusCode = -1;

    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public WeiboException(Exception cause) {
        super(cause);
    }

    /** The HTTP status of the answer, or -1 when there was none. */
    public int getStatusCode() {
        return statusCode;
    }
}
