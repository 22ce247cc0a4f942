// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): the NetEase 163 facade, i.e.
// the 163 weibo API under api.t.163.com (OAuth 1.0 token endpoints, the authorisation page and the
// .json paths the t4j stand-in calls), answered from the shared Store in the JSON shapes t4j parses.
// Every store user is a 163 user (id = store uid, screen_name = nick, name = account name or nick).
// The authorisation page approves at once, for a new 163-side account, as a new person signing in
// on 163's page would; it then moves on to a second page, oauth/authorized.
// Cursors (cursor_id) follow the 163 rule the app relies on: since_id = older than that cursor,
// max_id = that cursor and newer.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToLongFunction;

import standin.Http.Failure;
import standin.Store.Comment;
import standin.Store.Pm;
import standin.Store.Status;
import standin.Store.Topic;
import standin.Store.User;

public final class NeteaseFacade implements StandinServer.Facade {
    /** A request token: its secret and, once approved on the authorisation page, its account. */
    private static final class RequestToken {
        final String secret;
        long uid;

        RequestToken(String secret) {
            this.secret = secret;
        }
    }

    static final String HOST = "api.t.163.com";
    private static final String FROM = "网易微博";

    private final Store store;
    private final Map<String, RequestToken> requestTokens = new HashMap<>();

    public NeteaseFacade(Store store) {
        this.store = store;
    }

    @Override
    public Http.Reply handle(Http.Request r) throws Exception {
        String path = r.path.substring(1);
        synchronized (store) {
            try {
                switch (path) {
                    case "oauth/request_token":
                        return form(requestToken());
                    case "oauth/authenticate":
                        return authenticate(r);
                    case "oauth/authorized":
                        return html("授权成功", "<p>已授权，可以返回应用。</p>");
                    case "oauth/access_token":
                        return form(accessToken(r));
                    default:
                        return Http.Reply.json(call(path, r, me(r)));
                }
            } catch (Failure f) {
                return Http.Reply.json(f.status, Json.obj("error", f.getMessage(), "request", "/" + path));
            }
        }
    }

    // ---------------------------------------------------------------- OAuth

    private String requestToken() {
        String token = store.hex(12);
        requestTokens.put(token, new RequestToken(store.hex(16)));
        return "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token).secret;
    }

    /** Approves the request token for a new 163 account and moves the browser on to oauth/authorized. */
    private Http.Reply authenticate(Http.Request r) throws Failure {
        String token = r.param("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        if (rt == null) {
            throw new Failure(400, "invalid_request_token");
        }
        if (rt.uid == 0) {
            User u = store.thirdPartyUser("163", token);
            u.nick = "wy" + u.uid;
            rt.uid = u.uid;
        }
        String next = "http://" + HOST + "/oauth/authorized?oauth_token=" + token;
        return html("网易微博授权", "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\">"
                + "<p>已授权 " + store.user(rt.uid).nick + "，<a href=\"" + next + "\">继续</a></p>");
    }

    /** Exchanges an approved request token (in the Authorization header) for an access token, once. */
    private String accessToken(Http.Request r) throws Failure {
        String token = oauth(r, "oauth_token");
        RequestToken rt = token == null ? null : requestTokens.get(token);
        if (rt == null || rt.uid == 0) {
            throw new Failure(401, "request_token_not_authorized");
        }
        requestTokens.remove(token);
        Store.Token t = store.issueToken(rt.uid);
        return "oauth_token=" + t.token() + "&oauth_token_secret=" + t.refresh();
    }

    private User me(Http.Request r) throws Failure {
        User me = store.userForToken(oauth(r, "oauth_token"));
        if (me == null) {
            throw new Failure(401, "invalid_access_token");
        }
        return me;
    }

    /** A parameter of the request's "Authorization: OAuth ..." header, or of its query/form. */
    private static String oauth(Http.Request r, String key) {
        String auth = r.headers.getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            for (String part : auth.substring(6).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(key)) {
                    return Http.decode(kv[1].replace("\"", ""));
                }
            }
        }
        return r.param(key);
    }

    // ---------------------------------------------------------------- paths

    private Object call(String path, Http.Request r, User me) throws Failure {
        String[] p = path.replaceAll("\\.json$", "").split("/");
        switch (path) {
            case "account/verify_credentials.json":
                return user(me.uid, me);
            case "users/show.json":
                return user(r.param("id") != null ? other(r.param("id")).uid : other(r.param("screen_name")).uid, me);
            case "users/search.json": {
                String q = r.param("q", "").toLowerCase(Locale.ROOT);
                return users(numbered(store.users().stream().filter(u -> u.nick.toLowerCase(Locale.ROOT).contains(q)
                        || u.name.toLowerCase(Locale.ROOT).contains(q)).toList(), r), me);
            }
            case "users/location.json": {
                double lat = num(r, "latitude"), lon = num(r, "longitude");
                store.setLocation(me.uid, lat, lon);
                List<Object> out = new ArrayList<>();
                for (User u : store.nearby(lat, lon, r.doubleParam("range", 10000), me.uid)) {
                    Map<String, Object> m = user(u.uid, me);
                    m.put("latitude", String.valueOf(u.lat));
                    m.put("longitude", String.valueOf(u.lon));
                    m.put("distance", String.valueOf(Math.round(Store.distance(lat, lon, u.lat, u.lon))));
                    out.add(m);
                }
                return out;
            }
            case "statuses/home_timeline.json": {
                Object out = statuses(page(store.homeTimeline(me.uid), Status::id, r), me);
                store.readHome(me.uid);
                return out;
            }
            case "statuses/mentions.json": {
                Object out = statuses(page(store.mentionsOf(me.uid), Status::id, r), me);
                store.readMentions(me.uid);
                return out;
            }
            case "statuses/comments_to_me.json": {
                List<Object> out = new ArrayList<>();
                for (Comment c : page(store.commentsTo(me.uid), Comment::id, r)) {
                    out.add(commentAsStatus(c, me));
                }
                store.readComments(me.uid);
                return out;
            }
            case "statuses/public_timeline.json":
                return statuses(page(store.statuses(), Status::id, r), me);
            case "statuses/topRetweets/oneWeek.json":
                return statuses(page(store.hot(Store.weekAgo(), store::copyCount), Status::id, r), me);
            case "statuses/topComments/oneWeek.json":
                return statuses(page(store.hot(Store.weekAgo(), store::replyCount), Status::id, r), me);
            case "search.json":
                return statuses(numbered(store.search(r.param("q", "")), r), me);
            case "trends/recommended.json": {
                List<Object> out = new ArrayList<>();
                for (Topic t : store.hotTopics()) {
                    out.add(Json.obj("id", String.valueOf(t.id()), "name", t.name(), "count", store.topicUses(t.id())));
                }
                return Json.obj("trends", out);
            }
            case "direct_messages.json": {
                List<Object> out = new ArrayList<>();
                for (Pm m : page(store.received(me.uid), Pm::id, r)) {
                    out.add(dm(m, me));
                    store.readConversation(me.uid, m.from());
                }
                return out;
            }
            case "direct_messages/new.json": {
                User to = other(r.param("user"));
                if (r.param("text", "").isBlank()) {
                    throw new Failure(400, "empty_text");
                }
                return dm(store.sendPm(me.uid, to.uid, r.param("text")), me);
            }
            case "statuses/update.json": {
                String text = r.param("status", "").trim();
                if (text.isBlank()) {
                    throw new Failure(400, "empty_status");
                }
                return status(store.post(me.uid, text, FROM, pictureIn(text)), me);
            }
            case "statuses/upload.json": {
                Http.Part pic = r.file();
                if (pic == null) {
                    throw new Failure(400, "no_pic");
                }
                return Json.obj("upload_image_url", store.putPicture(pic.filename(), pic.contentType(), pic.data()));
            }
            case "statuses/reply.json": {
                Status s = status(r.param("id"));
                String text = r.param("status", "");
                if (text.isBlank()) {
                    throw new Failure(400, "empty_status");
                }
                Comment c = store.comment(me.uid, s.id(), 0, text, FROM);
                if (r.longParam("is_retweet", 0) == 1) {
                    store.repost(me.uid, s.id(), text, FROM);
                }
                return commentAsStatus(c, me);
            }
            default:
                break;
        }
        if (p.length == 3 && p[0].equals("statuses") && p[1].equals("retweet")) {
            Status s = status(p[2]);
            String text = r.param("status", "");
            Status out = store.repost(me.uid, s.id(), text, FROM);
            if (r.longParam("is_comment", 0) == 1 && !text.isBlank()) {
                store.comment(me.uid, s.id(), 0, text, FROM);
            }
            return status(out, me);
        }
        if (p.length == 3 && p[0].equals("statuses") && p[1].equals("destroy")) {
            Status s = status(p[2]);
            Map<String, Object> out = status(s, me);
            if (!store.deleteStatus(me.uid, s.id())) {
                throw new Failure(403, "not_your_status");
            }
            return out;
        }
        if (p.length == 3 && p[0].equals("statuses") && p[1].equals("comments")) {
            List<Object> out = new ArrayList<>();
            for (Comment c : page(store.commentsOn(status(p[2]).id()), Comment::id, r)) {
                out.add(comment(c, me));
            }
            return out;
        }
        if (p.length == 3 && p[0].equals("statuses") && p[1].equals("user_timeline")) {
            return statuses(page(store.statusesOf(other(p[2]).uid), Status::id, r), me);
        }
        if (p.length == 3 && p[0].equals("statuses") && (p[1].equals("friends") || p[1].equals("followers"))) {
            User u = other(p[2]);
            List<Long> ids = p[1].equals("friends") ? store.friendIds(u.uid) : store.fanIds(u.uid);
            int from = (int) Math.min(ids.size(), Math.max(0, r.longParam("cursor", 0)));
            int to = Math.min(ids.size(), from + size(r, 30));
            List<Object> out = new ArrayList<>();
            for (long id : ids.subList(from, to)) {
                out.add(user(id, me));
            }
            if (p[1].equals("followers") && u.uid == me.uid) {
                store.readFans(me.uid);
            }
            return Json.obj("users", out, "next_cursor", to < ids.size() ? to : 0);
        }
        if (p.length == 3 && p[0].equals("friendships") && (p[1].equals("create") || p[1].equals("destroy"))) {
            User u = other(p[2]);
            if (p[1].equals("create")) {
                if (u.uid == me.uid) {
                    throw new Failure(400, "cannot_follow_self");
                }
                store.follow(me.uid, u.uid);
            } else {
                store.unfollow(me.uid, u.uid);
            }
            return user(u.uid, me);
        }
        if (p.length == 3 && p[0].equals("favorites") && p[1].equals("create")) {
            Status s = status(p[2]);
            store.favourite(me.uid, s.id());
            return status(s, me);
        }
        if (p.length == 2 && p[0].equals("favorites")) {
            User u = other(p[1]);
            List<Object> out = new ArrayList<>();
            for (Status s : page(store.favouritesOf(u.uid), s -> store.favouriteSeq(u.uid, s.id()), r)) {
                Map<String, Object> m = status(s, me);
                m.put("cursor_id", String.valueOf(store.favouriteSeq(u.uid, s.id())));
                out.add(m);
            }
            return out;
        }
        throw new Failure(404, "no such path /" + path);
    }

    // ---------------------------------------------------------------- lookups and paging

    /** A user by numeric id or by name (screen name or account name). */
    private User other(String idOrName) throws Failure {
        User u = null;
        if (idOrName != null && idOrName.matches("\\d+")) {
            u = store.user(Long.parseLong(idOrName));
        }
        if (u == null && idOrName != null) {
            for (User x : store.users()) {
                if (idOrName.equals(x.nick) || idOrName.equals(x.name)) {
                    u = x;
                    break;
                }
            }
        }
        if (u == null) {
            throw new Failure(404, "no_such_user");
        }
        return u;
    }

    private Status status(String id) throws Failure {
        Status s = id != null && id.matches("\\d+") ? store.status(Long.parseLong(id)) : null;
        if (s == null) {
            throw new Failure(404, "no_such_status");
        }
        return s;
    }

    private static double num(Http.Request r, String name) throws Failure {
        double d = r.doubleParam(name, Double.NaN);
        if (Double.isNaN(d)) {
            throw new Failure(400, "missing_" + name);
        }
        return d;
    }

    private static int size(Http.Request r, int def) {
        return (int) Math.max(1, Math.min(200, r.longParam("count", def)));
    }

    /**
     * A page of a newest-first list by cursor: since_id = entries older than that cursor; max_id = that
     * cursor and newer, the count nearest to it.
     */
    static <T> List<T> page(List<T> list, ToLongFunction<T> cursor, Http.Request r) {
        long since = r.longParam("since_id", 0), max = r.longParam("max_id", 0);
        int count = size(r, 20);
        List<T> l = list;
        if (since > 0) {
            l = l.stream().filter(x -> cursor.applyAsLong(x) < since).toList();
        }
        if (max > 0) {
            l = l.stream().filter(x -> cursor.applyAsLong(x) >= max).toList();
            return new ArrayList<>(l.subList(Math.max(0, l.size() - count), l.size()));
        }
        return new ArrayList<>(l.subList(0, Math.min(count, l.size())));
    }

    /** Page number "page" (1-based) of "count" entries. */
    static <T> List<T> numbered(List<T> list, Http.Request r) {
        int count = size(r, 20);
        long page = Math.max(1, r.longParam("page", 1));
        int from = (int) Math.min(list.size(), (page - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    /** The first URL in the text of a picture this server stores, else "". */
    private String pictureIn(String text) {
        String files = store.baseUrl() + "files/";
        for (String word : text.split("\\s+")) {
            if (word.startsWith(files) && store.file(word.substring(files.length())) != null) {
                return word;
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- JSON shapes

    /** User object as t4j.data.User reads it; following/followed_by are from the viewer's side. */
    private Map<String, Object> user(long uid, User viewer) throws Failure {
        return user(uid, viewer, true);
    }

    private Map<String, Object> user(long uid, User viewer, boolean withStatus) throws Failure {
        User u = store.user(uid);
        if (u == null) {
            throw new Failure(404, "no_such_user");
        }
        Map<String, Object> m = Json.obj("id", u.uid, "screen_name", u.nick, "name", u.name.isEmpty() ? u.nick : u.name,
                "profile_image_url", u.avatar, "profile_image_url_large", u.avatarBig, "verified", u.verified == 1,
                "gender", u.sex, "location", u.location, "description", u.note, "email", u.email == null ? "" : u.email,
                "url", "http://" + HOST.substring(4) + "/" + u.nick, "followers_count", store.followersCount(uid),
                "friends_count", store.friendsCount(uid), "statuses_count", store.statusCount(uid),
                "favourites_count", store.favouritesCount(uid), "following", store.isFollowing(viewer.uid, uid),
                "followed_by", store.isFollowing(uid, viewer.uid), "created_at", UuFacade.date(u.created));
        List<Status> latest = store.statusesOf(uid);
        if (withStatus && !latest.isEmpty()) {
            m.put("status", status(latest.get(0), viewer, false));
        }
        return m;
    }

    private List<Object> users(List<User> l, User viewer) throws Failure {
        List<Object> out = new ArrayList<>();
        for (User u : l) {
            out.add(user(u.uid, viewer));
        }
        return out;
    }

    private Map<String, Object> status(Status s, User viewer) throws Failure {
        return status(s, viewer, true);
    }

    /** Status object as t4j.data.Status reads it; a repost carries its root original as retweeted_status. */
    private Map<String, Object> status(Status s, User viewer, boolean withUser) throws Failure {
        Map<String, Object> m = Json.obj("id", s.id(), "cursor_id", String.valueOf(s.id()), "text", s.message(),
                "source", s.from(), "created_at", UuFacade.date(s.created()), "favorited", store.isFavourite(viewer.uid, s.id()),
                "retweet_count", store.copyCount(s.id()), "comments_count", store.replyCount(s.id()));
        if (!s.picUrl().isEmpty()) {
            m.put("thumbnail_pic", s.picUrl());
            m.put("bmiddle_pic", s.picUrl());
            m.put("original_pic", s.picUrl());
        }
        if (withUser) {
            m.put("user", user(s.uid(), viewer, false));
        }
        Status orig = s.rootOf() == 0 ? null : store.status(s.rootOf());
        if (orig != null) {
            m.put("retweeted_status", status(orig, viewer, withUser));
        }
        return m;
    }

    private List<Object> statuses(List<Status> l, User viewer) throws Failure {
        List<Object> out = new ArrayList<>();
        for (Status s : l) {
            out.add(status(s, viewer));
        }
        return out;
    }

    /** Comment object (statuses/comments/{id}): its author and the status it is on. */
    private Map<String, Object> comment(Comment c, User viewer) throws Failure {
        return Json.obj("id", c.id(), "text", c.message(), "source", c.from(), "created_at", UuFacade.date(c.created()),
                "user", user(c.uid(), viewer, false), "status", status(store.status(c.doid()), viewer));
    }

    /** A comment as a status replying to the commented one (comments_to_me, reply). */
    private Map<String, Object> commentAsStatus(Comment c, User viewer) throws Failure {
        Status on = store.status(c.doid());
        User author = store.user(on.uid());
        return Json.obj("id", c.id(), "cursor_id", String.valueOf(c.id()), "text", c.message(), "source", c.from(),
                "created_at", UuFacade.date(c.created()), "retweet_count", 0, "comments_count", 0, "favorited", false,
                "user", user(c.uid(), viewer, false), "in_reply_to_status_id", on.id(), "in_reply_to_status_text", on.message(),
                "in_reply_to_user_id", author.uid, "in_reply_to_screen_name", author.nick,
                "in_reply_to_user_name", author.name.isEmpty() ? author.nick : author.name);
    }

    private Map<String, Object> dm(Pm m, User viewer) throws Failure {
        return Json.obj("id", m.id(), "text", m.message(), "created_at", UuFacade.date(m.created()), "sender_id", m.from(),
                "sender", user(m.from(), viewer, false), "recipient_id", m.to(), "recipient", user(m.to(), viewer, false));
    }

    // ---------------------------------------------------------------- replies

    private static Http.Reply form(String body) {
        return Http.Reply.text(200, body);
    }

    private static Http.Reply html(String title, String body) {
        return new Http.Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
