// Stand-in for the NetEase weibo SDK (t4j): a private (direct) message.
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

public class DirectMessage {
    private final long id;
    private final String text;
    private final Date createdAt;
    private final long senderId;
    private final User sender;

    /** "sender" and "created_at" are required: the app reads both of every message. */
    public DirectMessage(JSONObject json) throws TBlogException {
        try {
            id = getLong(json, "id");
            text = getString(json, "text");
            createdAt = TBlogResponse.parseDate(json.getString("created_at"), TBlogResponse.DATE_FORMAT);
            sender = new User(json.getJSONObject("sender"));
            senderId = json.has("sender_id") ? getLong(json, "sender_id") : sender.getId();
        } catch (JSONException e) {
            throw new TBlogException("bad direct message: " + e.getMessage(), e);
        }
    }

    public static List<DirectMessage> list(JSONArray array) throws TBlogException {
        List<DirectMessage> messages = new ArrayList<DirectMessage>();
        try {
            for (int i = 0; i < array.length(); i++) {
                messages.add(new DirectMessage(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new TBlogException("bad direct message list: " + e.getMessage(), e);
        }
        return messages;
    }

    public long getId() { return id; }
    public String getText() { return text; }
    public Date getCreatedAt() { return createdAt; }
    public long getSenderId() { return senderId; }
    public User getSender() { return sender; }
}
