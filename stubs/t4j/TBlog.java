// Stand-in for the NetEase weibo SDK (t4j): the API client (OAuth 1.0 with HMAC-SHA1, plain HTTP)
// and the converters from its data objects to the app's models.
package t4j;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.uu.microblog.SinaModels.SinaStatuses;
import com.uu.microblog.SinaModels.SinaUser;
import com.uu.microblog.SinaModels.Talk;
import com.uu.microblog.SinaModels.Topic;

import t4j.data.Comment;
import t4j.data.DirectMessage;
import t4j.data.PagableResponseList;
import t4j.data.Paging;
import t4j.data.Status;
import t4j.data.Trend;
import t4j.data.User;
import t4j.http.AccessToken;
import t4j.http.RequestToken;

/**
 * Each public API method builds a path and key-value pairs, sends them through get or post into
 * send, and parses the answer into t4j data objects with object, array, statuses or users. send
 * signs every request with OAuth 1.0 HMAC-SHA1. The signing key joins the consumer secret, read
 * from system properties, with the token secret, which comes from setToken or is passed in by the
 * two token-exchange calls. send turns any HTTP code other than 200, and any IOException, into a
 * TBlogException. In get, paging adds count only when it is positive, and since_id or max_id only
 * when the value is not empty, "0" or "-1"; params drops any pair whose value is null. The static
 * converters map statuses, users, comments and trends into the app's models: they format dates as
 * yyyy.MM.dd HH:mm, strip tags from sources, take an image URL from the text when no picture field
 * is set, and build a quoted original from the in-reply-to fields when there is no retweeted
 * status.
 */
public class TBlog {
    /** The most recently created client (the app clears it at start). */
    public static TBlog mTBInstance;

    private static final String API = "http://api.t.163.com/";
    private static final String REQUEST_TOKEN_URL = API + "oauth/request_token";
    private static final String ACCESS_TOKEN_URL = API + "oauth/access_token";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String consumerKey;
    private final String consumerSecret;
    private final boolean debug;
    private String token;
    private String tokenSecret;

    /** Reads the consumer from the system properties tblog4j.oauth.consumerKey / consumerSecret. */
    public TBlog() {
        consumerKey = System.getProperty("tblog4j.oauth.consumerKey", "");
        consumerSecret = System.getProperty("tblog4j.oauth.consumerSecret", "");
        debug = Boolean.getBoolean("tblog4j.debug");
        mTBInstance = this;
    }

    public void setToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    // ---------------------------------------------------------------- OAuth

    public RequestToken getOAuthRequestToken() throws TBlogException {
        Map<String, String> answer = parseForm(send("POST", REQUEST_TOKEN_URL,
                new ArrayList<String[]>(), null, null, null));
        return new RequestToken(required(answer, "oauth_token"), required(answer, "oauth_token_secret"));
    }

    /** Exchanges an approved request token; no verifier is sent. */
    public AccessToken getOAuthAccessToken(RequestToken requestToken) throws TBlogException {
        if (requestToken == null) {
            throw new TBlogException("no request token to exchange");
        }
        Map<String, String> answer = parseForm(send("POST", ACCESS_TOKEN_URL, new ArrayList<String[]>(),
                requestToken.getToken(), requestToken.getTokenSecret(), null));
        return new AccessToken(required(answer, "oauth_token"), required(answer, "oauth_token_secret"));
    }

    // ---------------------------------------------------------------- users

    public User verifyCredentials() throws TBlogException {
        return new User(object(get("account/verify_credentials.json", null)));
    }

    public User showUser(long userId) throws TBlogException {
        return new User(object(get("users/show.json", null, "id", String.valueOf(userId))));
    }

    public User showUserByName(String screenName) throws TBlogException {
        return new User(object(get("users/show.json", null, "screen_name", screenName)));
    }

    /** The keyword arrives URL-encoded from the app; it is decoded once so it is not encoded twice. */
    public List<User> getSearchUsers(String keyword, String page, String count) throws TBlogException {
        return User.list(array(get("users/search.json", null, "q", decoded(keyword), "page", page,
                "count", count), "users"));
    }

    public List<User> getLocationUsers(double longitude, double latitude) throws TBlogException {
        return User.list(array(get("users/location.json", null, "longitude", String.valueOf(longitude),
                "latitude", String.valueOf(latitude)), "users"));
    }

    /** Users the given user follows; cursor is the item offset the app computes. */
    public PagableResponseList<User> friends(long userId, long cursor) throws TBlogException {
        return users(get("statuses/friends/" + userId + ".json", null, "cursor", String.valueOf(cursor)));
    }

    /** Followers of the given user; cursor is the item offset the app computes. */
    public PagableResponseList<User> followers(long userId, long cursor) throws TBlogException {
        return users(get("statuses/followers/" + userId + ".json", null, "cursor", String.valueOf(cursor)));
    }

    public User createFriendship(String userId) throws TBlogException {
        return new User(object(post("friendships/create/" + segment(userId) + ".json")));
    }

    public User destroyFriendship(String userId) throws TBlogException {
        return new User(object(post("friendships/destroy/" + segment(userId) + ".json")));
    }

    // ---------------------------------------------------------------- timelines

    public List<Status> getHomeTimeline(Paging paging) throws TBlogException {
        return statuses(get("statuses/home_timeline.json", paging));
    }

    public List<Status> getMentions(Paging paging) throws TBlogException {
        return statuses(get("statuses/mentions.json", paging));
    }

    public List<Status> getCommentsToMe(Paging paging) throws TBlogException {
        return statuses(get("statuses/comments_to_me.json", paging));
    }

    public List<Status> getUserTimeline(String userId, Paging paging) throws TBlogException {
        return statuses(get("statuses/user_timeline/" + segment(userId) + ".json", paging));
    }

    public List<Status> getPublicTimeline() throws TBlogException {
        return statuses(get("statuses/public_timeline.json", null));
    }

    public List<Status> getFavorites(long userId, Paging paging) throws TBlogException {
        return statuses(get("favorites/" + userId + ".json", paging));
    }

    /** Most reposted statuses of the past week. */
    public List<Status> getHotWeek(int count) throws TBlogException {
        return statuses(get("statuses/topRetweets/oneWeek.json", null, "count", String.valueOf(count)));
    }

    /** Most commented statuses of the past week. */
    public List<Status> getHotWeekComments(int count) throws TBlogException {
        return statuses(get("statuses/topComments/oneWeek.json", null, "count", String.valueOf(count)));
    }

    /** The keyword arrives URL-encoded from the app; it is decoded once so it is not encoded twice. */
    public List<Status> search(String keyword, int page, int count) throws TBlogException {
        return statuses(get("search.json", null, "q", decoded(keyword), "page", String.valueOf(page),
                "count", String.valueOf(count)));
    }

    public List<Comment> getComments(long statusId, Paging paging) throws TBlogException {
        return Comment.list(array(get("statuses/comments/" + statusId + ".json", paging), "comments"));
    }

    public List<Trend> getRecommendedTopics() throws TBlogException {
        return Trend.list(array(get("trends/recommended.json", null), "trends"));
    }

    public List<DirectMessage> getDirectMessages(Paging paging) throws TBlogException {
        return DirectMessage.list(array(get("direct_messages.json", paging), "direct_messages"));
    }

    // ---------------------------------------------------------------- writes

    public Status updateStatus(String text) throws TBlogException {
        return new Status(object(post("statuses/update.json", "status", text)));
    }

    /** Uploads a picture (multipart part "pic") and returns its URL, to be put into a status text. */
    public String updateImage(File picture) throws TBlogException {
        if (picture == null) {
            throw new TBlogException("no picture to upload");
        }
        String url = TBlogResponse.getString(object(send("POST", API + "statuses/upload.json",
                new ArrayList<String[]>(), token, tokenSecret, picture)), "upload_image_url");
        if (url == null) {
            throw new TBlogException("upload answer has no upload_image_url");
        }
        return url;
    }

    /** Comments on a status; isRetweet 1 also reposts it. */
    public Status reply(long statusId, String text, int isRetweet) throws TBlogException {
        return new Status(object(post("statuses/reply.json", "id", String.valueOf(statusId), "status", text,
                "is_retweet", String.valueOf(isRetweet))));
    }

    /** Reposts a status; isComment 1 also comments on it. */
    public Status retweet(long statusId, String text, int isComment) throws TBlogException {
        return new Status(object(post("statuses/retweet/" + statusId + ".json", "status", text,
                "is_comment", String.valueOf(isComment))));
    }

    public Status destroy(long statusId) throws TBlogException {
        return new Status(object(post("statuses/destroy/" + statusId + ".json")));
    }

    public Status createFavorite(long statusId) throws TBlogException {
        return new Status(object(post("favorites/create/" + statusId + ".json")));
    }

    /** Sends a private message to the user with this name. */
    public DirectMessage sendDirectMessage(String name, String text) throws TBlogException {
        return new DirectMessage(object(post("direct_messages/new.json", "user", name, "text", text)));
    }

    // ---------------------------------------------------------------- converters to the app's models

    public static List<SinaStatuses> getStatusesWithSta163(List<Status> statuses) {
        List<SinaStatuses> result = new ArrayList<SinaStatuses>();
        if (statuses != null) {
            for (Status status : statuses) {
                result.add(toSinaStatus(status));
            }
        }
        return result;
    }

    public static SinaUser getSianUserWithUser(User user) {
        if (user == null) {
            return null;
        }
        SinaUser su = new SinaUser();
        su.id = String.valueOf(user.getId());
        su.screen_name = user.getScreenName() != null ? user.getScreenName() : user.getName();
        su.name = user.getName() != null ? user.getName() : user.getScreenName();
        su.profile_image_url = user.getProfileImageURL();
        su.avatar_big_url = user.getLargeImageURL();
        su.avatar_large = user.getLargeImageURL();
        su.verified = user.isVerified() ? 1 : 0;
        su.gender = user.getGender();
        su.location = user.getLocation();
        su.description = user.getDescription();
        su.email = user.getEmail();
        su.url = user.getURL();
        su.followers_count = user.getFollowersCount();
        su.friends_count = user.getFriendsCount();
        su.statuses_count = user.getStatusesCount();
        su.favourites_count = user.getFavouritesCount();
        su.following = user.isFollowing();
        su.follow_me = user.isFollowedBy() ? 1 : 0;
        su.created_at = display(user.getCreatedAt());
        su.geo = user.getGeo();
        su.distance = user.getDistance();
        su.status = user.getStatus() == null ? null : toSinaStatus(user.getStatus());
        return su;
    }

    public static List<SinaUser> getSinaUsersWithUsers(List<User> users) {
        List<SinaUser> result = new ArrayList<SinaUser>();
        if (users != null) {
            for (User user : users) {
                result.add(getSianUserWithUser(user));
            }
        }
        return result;
    }

    public static List<Talk> getListCommentsWithList(List<Comment> comments) {
        List<Talk> result = new ArrayList<Talk>();
        if (comments != null) {
            for (Comment comment : comments) {
                Talk talk = new Talk();
                talk.id = String.valueOf(comment.getId());
                talk.mid = talk.id;
                talk.created_at = display(comment.getCreatedAt());
                talk.text = comment.getText();
                talk.source = plain(comment.getSource());
                talk.user = getSianUserWithUser(comment.getUser());
                talk.status = comment.getStatus() == null ? null : toSinaStatus(comment.getStatus());
                result.add(talk);
            }
        }
        return result;
    }

    public static List<Topic> getTopicsWith163(List<Trend> trends) {
        List<Topic> result = new ArrayList<Topic>();
        if (trends != null) {
            for (Trend trend : trends) {
                Topic topic = new Topic();
                topic.id = trend.getId();
                topic.hot_words = trend.getName();
                topic.count = trend.getCount();
                result.add(topic);
            }
        }
        return result;
    }

    private static SinaStatuses toSinaStatus(Status status) {
        SinaStatuses ss = new SinaStatuses();
        ss.idstr = String.valueOf(status.getId());
        ss.mid = ss.idstr;
        ss.statuTime = status.getCursorId();
        ss.created_at = display(status.getCreatedAt());
        ss.text = status.getText();
        ss.source = plain(status.getSource());
        ss.thumbnail_pic = status.getThumbnailPic();
        ss.bmiddle_pic = status.getBmiddlePic();
        ss.original_pic = status.getOriginalPic();
        if (ss.thumbnail_pic == null && ss.bmiddle_pic == null && ss.original_pic == null) {
            // A picture posted through updateImage travels as its URL inside the text.
            String picture = pictureIn(status.getText());
            ss.thumbnail_pic = picture;
            ss.bmiddle_pic = picture;
            ss.original_pic = picture;
        }
        ss.reposts_count = status.getRetweetCount();
        ss.comments_count = status.getCommentsCount();
        ss.favorited = status.isFavorited() ? 1 : 0;
        ss.user = getSianUserWithUser(status.getUser());
        if (status.getInReplyToStatusId() != 0) {
            ss.in_reply_to_status_id = String.valueOf(status.getInReplyToStatusId());
            ss.in_reply_to_user_id = String.valueOf(status.getInReplyToUserId());
            ss.in_reply_to_screen_name = status.getInReplyToScreenName();
        }
        if (status.getRetweetedStatus() != null) {
            ss.retweeted_status = toSinaStatus(status.getRetweetedStatus());
        } else if (status.getInReplyToStatusId() != 0) {
            // A comment or reply: its original status is shown as the quoted one.
            SinaStatuses origin = new SinaStatuses();
            origin.idstr = String.valueOf(status.getInReplyToStatusId());
            origin.mid = origin.idstr;
            origin.statuTime = origin.idstr;
            origin.created_at = "";
            origin.text = status.getInReplyToStatusText();
            SinaUser author = new SinaUser();
            author.id = String.valueOf(status.getInReplyToUserId());
            author.screen_name = status.getInReplyToScreenName();
            author.name = status.getInReplyToUserName() != null
                    ? status.getInReplyToUserName() : status.getInReplyToScreenName();
            origin.user = author;
            ss.retweeted_status = origin;
        }
        return ss;
    }

    private static String display(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(date);
    }

    /** Drops markup such as the link around a client name. */
    private static String plain(String text) {
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }

    /** The first http URL in the text whose path names an image file, else null. */
    private static String pictureIn(String text) {
        if (text == null) {
            return null;
        }
        for (String word : text.split("\\s+")) {
            if (word.startsWith("http://") || word.startsWith("https://")) {
                String path = word.split("[?#]")[0].toLowerCase(Locale.US);
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                        || path.endsWith(".gif")) {
                    return word;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP and signing

    private String get(String path, Paging paging, String... keyValues) throws TBlogException {
        List<String[]> params = params(keyValues);
        if (paging != null) {
            if (paging.getCount() > 0) {
                params.add(new String[] {"count", String.valueOf(paging.getCount())});
            }
            addCursor(params, "since_id", paging.getSinceId());
            addCursor(params, "max_id", paging.getMaxId());
        }
        return send("GET", API + path, params, token, tokenSecret, null);
    }

    private String post(String path, String... keyValues) throws TBlogException {
        return send("POST", API + path, params(keyValues), token, tokenSecret, null);
    }

    /** Pairs with a null value are left out. */
    private static List<String[]> params(String... keyValues) {
        List<String[]> params = new ArrayList<String[]>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.add(new String[] {keyValues[i], keyValues[i + 1]});
            }
        }
        return params;
    }

    /** The app starts its cursors at "0" (and "-1"): those mean no bound. */
    private static void addCursor(List<String[]> params, String key, String value) {
        if (value != null && value.length() > 0 && !"0".equals(value) && !"-1".equals(value)) {
            params.add(new String[] {key, value});
        }
    }

    /**
     * One signed request. GET parameters go into the query, POST parameters into a form body; with
     * a picture the body is multipart and only the oauth_* parameters are signed. Any answer other
     * than 200 is a TBlogException.
     */
    private String send(String method, String url, List<String[]> params, String oauthToken,
            String oauthSecret, File picture) throws TBlogException {
        List<String[]> oauth = new ArrayList<String[]>();
        oauth.add(new String[] {"oauth_consumer_key", consumerKey});
        oauth.add(new String[] {"oauth_nonce", Long.toHexString(RANDOM.nextLong())});
        oauth.add(new String[] {"oauth_signature_method", "HMAC-SHA1"});
        oauth.add(new String[] {"oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)});
        if (oauthToken != null) {
            oauth.add(new String[] {"oauth_token", oauthToken});
        }
        oauth.add(new String[] {"oauth_version", "1.0"});
        List<String[]> signed = new ArrayList<String[]>(oauth);
        if (picture == null) {
            signed.addAll(params);
        }
        oauth.add(new String[] {"oauth_signature", sign(method, url, signed, oauthSecret)});
        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauth.size(); i++) {
            header.append(i == 0 ? "" : ", ").append(oauth.get(i)[0]).append("=\"")
                    .append(encode(oauth.get(i)[1])).append('"');
        }

        boolean isGet = "GET".equals(method);
        String target = isGet && !params.isEmpty() ? url + "?" + form(params) : url;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Authorization", header.toString());
            if (!isGet) {
                byte[] body;
                String type;
                if (picture != null) {
                    String boundary = "----t4j" + Long.toHexString(RANDOM.nextLong());
                    body = multipart(params, picture, boundary);
                    type = "multipart/form-data; boundary=" + boundary;
                } else {
                    body = form(params).getBytes("UTF-8");
                    type = "application/x-www-form-urlencoded";
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String answer = in == null ? "" : read(in);
            if (debug) {
                System.out.println("t4j " + method + " " + target + " -> " + code + " " + answer);
            }
            if (code != 200) {
                throw new TBlogException(method + " " + url + " answered " + code + ": " + answer, code);
            }
            return answer;
        } catch (IOException e) {
            throw new TBlogException(method + " " + url + " failed: " + e, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String sign(String method, String url, List<String[]> params, String secret)
            throws TBlogException {
        List<String[]> pairs = new ArrayList<String[]>();
        for (String[] param : params) {
            pairs.add(new String[] {encode(param[0]), encode(param[1])});
        }
        // Sorted by encoded name, then by encoded value.
        Collections.sort(pairs, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                int byName = a[0].compareTo(b[0]);
                return byName != 0 ? byName : a[1].compareTo(b[1]);
            }
        });
        StringBuilder normalized = new StringBuilder();
        for (String[] pair : pairs) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(pair[0]).append('=').append(pair[1]);
        }
        String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(consumerSecret) + "&" + encode(secret == null ? "" : secret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new TBlogException("cannot sign request: " + e, e);
        } catch (UnsupportedEncodingException e) {
            throw new TBlogException("cannot sign request: " + e, e);
        }
    }

    private static byte[] multipart(List<String[]> params, File picture, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] param : params) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
                    + "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
        }
        String type = URLConnection.guessContentTypeFromName(picture.getName());
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
                + picture.getName() + "\"\r\nContent-Type: " + (type != null ? type : "image/jpeg")
                + "\r\n\r\n").getBytes("UTF-8"));
        out.write(Files.readAllBytes(picture.toPath()));
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String form(List<String[]> params) {
        StringBuilder form = new StringBuilder();
        for (String[] param : params) {
            form.append(form.length() == 0 ? "" : "&").append(encode(param[0])).append('=')
                    .append(encode(param[1]));
        }
        return form.toString();
    }

    /** RFC 3986 percent-encoding, as OAuth requires. */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String segment(String pathPart) throws TBlogException {
        if (pathPart == null || pathPart.length() == 0) {
            throw new TBlogException("missing id");
        }
        return encode(pathPart);
    }

    private static String decoded(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : body.trim().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(decoded(kv[0]), decoded(kv[1]));
            }
        }
        return values;
    }

    private static String required(Map<String, String> values, String key) throws TBlogException {
        String value = values.get(key);
        if (value == null || value.length() == 0) {
            throw new TBlogException("token answer has no " + key);
        }
        return value;
    }

    private static JSONObject object(String body) throws TBlogException {
        try {
            return new JSONObject(body.trim());
        } catch (JSONException e) {
            throw new TBlogException("answer is not a JSON object: " + body, e);
        }
    }

    /** A JSON array answer, or the array under key when the answer is an object. */
    private static JSONArray array(String body, String key) throws TBlogException {
        String trimmed = body.trim();
        try {
            return trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed).getJSONArray(key);
        } catch (JSONException e) {
            throw new TBlogException("answer is not a JSON list: " + body, e);
        }
    }

    private static List<Status> statuses(String body) throws TBlogException {
        return Status.list(array(body, "statuses"));
    }

    /** Cursored user list: {"users": [...], "next_cursor": n} or a plain array. */
    private static PagableResponseList<User> users(String body) throws TBlogException {
        String trimmed = body.trim();
        try {
            if (trimmed.startsWith("[")) {
                return User.list(new JSONArray(trimmed), 0);
            }
            JSONObject page = new JSONObject(trimmed);
            return User.list(page.getJSONArray("users"), TBlogResponse.getLong(page, "next_cursor"));
        } catch (JSONException e) {
            throw new TBlogException("answer is not a user list: " + body, e);
        }
    }
}
