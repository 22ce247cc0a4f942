// Stand-in for the NetEase weibo SDK (t4j): a status (weibo) as the API describes it.
package t4j.data;

import static t4j.TBlogResponse.getBoolean;
import static t4j.TBlogResponse.getInt;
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

public class Status {
    private final long id;
    private final String cursorId;
    private final String text;
    private final String source;
    private final Date createdAt;
    private final boolean favorited;
    private final int retweetCount;
    private final int commentsCount;
    private final String thumbnailPic;
    private final String bmiddlePic;
    private final String originalPic;
    private final User user;
    private final Status retweetedStatus;
    private final long inReplyToStatusId;
    private final String inReplyToStatusText;
    private final long inReplyToUserId;
    private final String inReplyToScreenName;
    private final String inReplyToUserName;

    public Status(JSONObject json) throws TBlogException {
        id = getLong(json, "id");
        String cursor = getString(json, "cursor_id");
        cursorId = cursor != null ? cursor : String.valueOf(id);
        text = getString(json, "text");
        source = getString(json, "source");
        createdAt = TBlogResponse.getDate(json, "created_at");
        favorited = getBoolean(json, "favorited");
        retweetCount = getInt(json, "retweet_count");
        commentsCount = getInt(json, "comments_count");
        thumbnailPic = getString(json, "thumbnail_pic");
        bmiddlePic = getString(json, "bmiddle_pic");
        originalPic = getString(json, "original_pic");
        JSONObject author = json.optJSONObject("user");
        user = author == null ? null : new User(author);
        JSONObject origin = json.optJSONObject("retweeted_status");
        retweetedStatus = origin == null ? null : new Status(origin);
        inReplyToStatusId = getLong(json, "in_reply_to_status_id");
        inReplyToStatusText = getString(json, "in_reply_to_status_text");
        inReplyToUserId = getLong(json, "in_reply_to_user_id");
        inReplyToScreenName = getString(json, "in_reply_to_screen_name");
        inReplyToUserName = getString(json, "in_reply_to_user_name");
    }

    public static List<Status> list(JSONArray array) throws TBlogException {
        List<Status> statuses = new ArrayList<Status>();
        try {
            for (int i = 0; i < array.length(); i++) {
                statuses.add(new Status(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new TBlogException("bad status list: " + e.getMessage(), e);
        }
        return statuses;
    }

    public long getId() { return id; }
    /** Paging cursor of this status ("cursor_id", or the id when the answer has none). */
    public String getCursorId() { return cursorId; }
    public String getText() { return text; }
    public String getSource() { return source; }
    public Date getCreatedAt() { return createdAt; }
    public boolean isFavorited() { return favorited; }
    public int getRetweetCount() { return retweetCount; }
    public int getCommentsCount() { return commentsCount; }
    public String getThumbnailPic() { return thumbnailPic; }
    public String getBmiddlePic() { return bmiddlePic; }
    public String getOriginalPic() { return originalPic; }
    public User getUser() { return user; }
    public Status getRetweetedStatus() { return retweetedStatus; }
    public long getInReplyToStatusId() { return inReplyToStatusId; }
    public String getInReplyToStatusText() { return inReplyToStatusText; }
    public long getInReplyToUserId() { return inReplyToUserId; }
    public String getInReplyToScreenName() { return inReplyToScreenName; }
    public String getInReplyToUserName() { return inReplyToUserName; }
}
