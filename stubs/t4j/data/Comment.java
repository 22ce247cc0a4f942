// Stand-in for the NetEase weibo SDK (t4j): a comment on a status.
package t4j.data;

import static t4j.TBlogResponse.getLong;
import static t4j.TBlogResponse.getString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4j.TBlogException;
import t4j.TBlogResponse;

public class Comment {
    private final long id;
    private final String text;
    private final String source;
    private final Date createdAt;
    private final User user;
    private final Status status;

    public Comment(JSONObject json) throws TBlogException {
        id = getLong(json, "id");
        text = getString(json, "text");
        source = getString(json, "source");
        createdAt = TBlogResponse.getDate(json, "created_at");
        JSONObject author = json.optJSONObject("user");
        user = author == null ? null : new User(author);
        JSONObject commented = json.optJSONObject("status");
        status = commented == null ? null : new Status(commented);
    }

    public static List<Comment> list(JSONArray array) throws TBlogException {
        List<Comment> comments = new ArrayList<Comment>();
        try {
            for (int i = 0; i < array.length(); i++) {
                comments.add(new Comment(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new TBlogException("bad comment list: " + e.getMessage(), e);
        }
        return comments;
    }

    public long getId() { return id; }
    public String getText() { return text; }
    public String getSource() { return source; }
    public Date getCreatedAt() { return createdAt; }
    public User getUser() { return user; }
    /** The commented status when the answer carries it, else null. */
    public Status getStatus() { return status; }
}
