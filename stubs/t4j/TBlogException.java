// Stand-in for the NetEase weibo SDK (t4j): the checked error of every TBlog call.
package t4j;

public class TBlogException extends Exception {
    private final int statusCode;

    public TBlogException(String message) {
        this(message, -1, null);
    }

    public TBlogException(String message, Throwable cause) {
        this(message, -1, cause);
    }

    public TBlogException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    private TBlogException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /** HTTP status of the failed answer, or -1 when the failure was not an HTTP answer. */
    public int getStatusCode() {
        return statusCode;
    }
}
