// Stand-in for the NetEase weibo SDK (t4j): one page of a cursored list.
package t4j.data;

import java.util.ArrayList;

public class PagableResponseList<T> extends ArrayList<T> {
    private final long nextCursor;

    public PagableResponseList(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    /** Cursor of the following page as the server sent it (0 when there is none). */
    public long getNextCursor() {
        return nextCursor;
    }
}
