// Stand-in for the NetEase weibo SDK (t4j): paging bounds of a timeline request.
package t4j.data;

public class Paging {
    private int count;
    private String sinceId;
    private String maxId;

    public Paging() {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public int getCount() {
        return count;
    }

    public String getSinceId() {
        return sinceId;
    }

    public String getMaxId() {
        return maxId;
    }
}
