// Stand-in for the NetEase weibo SDK (t4j): a user as the API describes it.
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

public class User {
    private final long id;
    private final String name;
    private final String screenName;
    private final String profileImageURL;
    private final String largeImageURL;
    private final boolean verified;
    private final String gender;
    private final String location;
    private final String description;
    private final String email;
    private final String url;
    private final int followersCount;
    private final int friendsCount;
    private final int statusesCount;
    private final int favouritesCount;
    private final boolean following;
    private final boolean followedBy;
    private final Date createdAt;
    private final String geo;
    private final String distance;
    private final Status status;

    public User(JSONObject json) throws TBlogException {
        id = getLong(json, "id");
        name = getString(json, "name");
        screenName = getString(json, "screen_name");
        profileImageURL = getString(json, "profile_image_url");
        String large = getString(json, "profile_image_url_large");
        largeImageURL = large != null ? large : profileImageURL;
        verified = getBoolean(json, "verified");
        String sex = getString(json, "gender");
        gender = "1".equals(sex) || "m".equals(sex) ? "m" : "2".equals(sex) || "f".equals(sex) ? "f" : "";
        location = getString(json, "location");
        description = getString(json, "description");
        email = getString(json, "email");
        url = getString(json, "url");
        followersCount = getInt(json, "followers_count");
        friendsCount = getInt(json, "friends_count");
        statusesCount = getInt(json, "statuses_count");
        favouritesCount = getInt(json, "favourites_count");
        following = getBoolean(json, "following");
        followedBy = getBoolean(json, "followed_by");
        createdAt = TBlogResponse.getDate(json, "created_at");
        String lat = getString(json, "latitude");
        String lng = getString(json, "longitude");
        geo = lat != null && lng != null ? lat + "," + lng : null;
        distance = getString(json, "distance");
        JSONObject latest = json.optJSONObject("status");
        status = latest == null ? null : new Status(latest);
    }

    public static PagableResponseList<User> list(JSONArray array, long nextCursor) throws TBlogException {
        PagableResponseList<User> users = new PagableResponseList<User>(nextCursor);
        try {
            for (int i = 0; i < array.length(); i++) {
                users.add(new User(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new TBlogException("bad user list: " + e.getMessage(), e);
        }
        return users;
    }

    public static List<User> list(JSONArray array) throws TBlogException {
        return new ArrayList<User>(list(array, 0));
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getScreenName() { return screenName; }
    public String getProfileImageURL() { return profileImageURL; }
    public String getLargeImageURL() { return largeImageURL; }
    public boolean isVerified() { return verified; }
    /** "m", "f" or "". */
    public String getGender() { return gender; }
    public String getLocation() { return location; }
    public String getDescription() { return description; }
    public String getEmail() { return email; }
    public String getURL() { return url; }
    public int getFollowersCount() { return followersCount; }
    public int getFriendsCount() { return friendsCount; }
    public int getStatusesCount() { return statusesCount; }
    public int getFavouritesCount() { return favouritesCount; }
    public boolean isFollowing() { return following; }
    public boolean isFollowedBy() { return followedBy; }
    public Date getCreatedAt() { return createdAt; }
    /** "latitude,longitude" when the answer placed the user, else null. */
    public String getGeo() { return geo; }
    public String getDistance() { return distance; }
    /** The user's latest status when the answer carries one. */
    public Status getStatus() { return status; }
}
