// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): the Sohu facade, i.e. the
// Sohu weibo API under api.t.sohu.com (OAuth 1.0 token endpoints under /oauth/, the authorisation
// page and the .json paths of com.uu.souhu.data), answered from the shared Store in the JSON shapes
// WBSHManage parses.
// Every store user is a Sohu user (id = store uid, screen_name = nick). Every call must be signed
// (HMAC-SHA1, OAuth parameters in the Authorization header) by the registered app, with a token this
// facade issued. OAuth is 1.0 without a verifier: the request token is not confirmed for 1.0a, and an
// approved request token is exchanged as it is.
// The authorisation page approves at once, for a new Sohu-side account, as a new person signing in on
// Sohu's page would, and redirects the browser to the callback with oauth_token.
// Lists are newest first; since_id = newer than that id, max_id = older than that id (both exclusive);
// page (1-based) and count (or rpp) page the rest.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToLongFunction;

import standin.Http.Failure;
import standin.Store.Comment;
import standin.Store.Pm;
import standin.Store.Status;
import standin.Store.User;

public final class SohuFacade implements StandinServer.Facade {
    /** A request token: its app, secret and callback; once approved, its account. */
    private static final class RequestToken {
        final String consumer;
        final String secret;
        final String callback;
        long uid;

        RequestToken(String consumer, String secret, String callback) {
            this.consumer = consumer;
            this.secret = secret;
            this.callback = callback;
        }
    }

    static final String HOST = "api.t.sohu.com";
    /** The app registered with this stand-in: consumer key and secret (the ones the app ships). */
    private static final Map<String, String> APPS = Map.of("YOUR_SOHU_CONSUMER_KEY", "YOUR_SOHU_CONSUMER_SECRET");
    private static final String FROM = "搜狐微博";

    private final Store store;
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    /** Access token -> its secret and app. */
    private final Map<String, String[]> accessTokens = new HashMap<>();

    public SohuFacade(Store store) {
        this.store = store;
    }

    @Override
    public Http.Reply handle(Http.Request r) throws Exception {
        String path = r.path.substring(1);
        synchronized (store) {
            try {
                switch (path) {
                    case "oauth/request_token":
                        return Http.Reply.text(200, requestToken(r));
                    case "oauth/authorize":
                        return authorize(r);
                    case "oauth/access_token":
                        return Http.Reply.text(200, accessToken(r));
                    default:
                        return Http.Reply.json(call(path, r, me(r)));
                }
            } catch (Failure f) {
                return Http.Reply.json(f.status, Json.obj("code", f.status, "error", f.getMessage(), "request", "/" + path));
            }
        }
    }

    // ---------------------------------------------------------------- OAuth 1.0

    private String requestToken(Http.Request r) throws Failure {
        Map<String, String> o = oauth(r);
        String consumer = o.getOrDefault("oauth_consumer_key", "");
        verify(r, o, consumer, "");
        String token = store.hex(16);
        requestTokens.put(token, new RequestToken(consumer, store.hex(16), o.getOrDefault("oauth_callback", "")));
        return "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token).secret;
    }

    /** Approves the request token for a new Sohu account and redirects the browser to the callback. */
    private Http.Reply authorize(Http.Request r) throws Failure {
        String token = r.param("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        if (rt == null) {
            throw new Failure(400, "invalid request token");
        }
        if (rt.uid == 0) {
            User u = store.thirdPartyUser("sohu", token);
            u.nick = "sohu" + u.uid;
            rt.uid = u.uid;
        }
        String cb = r.param("oauth_callback", rt.callback);
        if (cb.isEmpty() || cb.equals("oob")) {
            return new Http.Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>搜狐微博授权</title></head><body><p>已授权 " + store.user(rt.uid).nick + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return Http.Reply.redirect(cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + token);
    }

    /** Exchanges an approved request token (OAuth 1.0: no verifier) for an access token, once. */
    private String accessToken(Http.Request r) throws Failure {
        Map<String, String> o = oauth(r);
        String token = o.getOrDefault("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        if (rt == null) {
            throw new Failure(401, "invalid request token");
        }
        verify(r, o, rt.consumer, rt.secret);
        if (rt.uid == 0) {
            throw new Failure(401, "request token not authorized");
        }
        requestTokens.remove(token);
        Store.Token t = store.issueToken(rt.uid);
        accessTokens.put(t.token(), new String[] {t.refresh(), rt.consumer});
        return "oauth_token=" + t.token() + "&oauth_token_secret=" + t.refresh();
    }

    private User me(Http.Request r) throws Failure {
        Map<String, String> o = oauth(r);
        String token = o.getOrDefault("oauth_token", "");
        String[] t = accessTokens.get(token);
        User me = store.userForToken(token);
        if (t == null || me == null) {
            throw new Failure(401, "invalid access token");
        }
        verify(r, o, t[1], t[0]);
        return me;
    }

    /** The oauth_* parameters of the request's "Authorization: OAuth ..." header, decoded. */
    private static Map<String, String> oauth(Http.Request r) {
        // Only the Authorization header is read here, while RFC 5849 also lets a client send the
        // oauth_* parameters in the urlencoded form body or the query string; a request that does
        // so ends up with no consumer key or token in this map and is refused.
        Map<String, String> out = new LinkedHashMap<>();
        String auth = r.headers.getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            for (String part : auth.substring(6).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && !kv[0].equals("realm")) {
                    out.put(kv[0], Http.decode(kv[1].replace("\"", "")));
                }
            }
        }
        return out;
    }

    /**
     * Checks oauth_signature: HMAC-SHA1 over method, URL and the sorted header, query and urlencoded
     * form parameters (a multipart body is not signed).
     */
    private void verify(Http.Request r, Map<String, String> o, String consumer, String tokenSecret) throws Failure {
        String secret = APPS.get(consumer);
        if (secret == null) {
            throw new Failure(401, "unknown app " + consumer);
        }
        // Parameters are collected in a map keyed by name, so a name sent more than once keeps
        // only its last value and is signed once, whereas RFC 5849 signs every name=value pair and
        // sorts them by name and then by value.
        Map<String, String> signed = new LinkedHashMap<>();
        Http.parseForm(r.rawQuery, signed);
        String ct = r.headers.getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            Http.parseForm(new String(r.body, StandardCharsets.UTF_8), signed);
        }
        signed.putAll(o);
        TreeMap<String, String> sorted = new TreeMap<>();
        signed.forEach((k, v) -> {
            if (!k.equals("oauth_signature")) {
                sorted.put(Http.oauthEncode(k) + "=" + Http.oauthEncode(v), "");
            }
        });
        // The base string URI always uses the http scheme and the bare HOST with no port. RFC 5849
        // takes the scheme and authority of the actual request, so a client that signed an https
        // URL will not match here.
        String base = r.method + "&" + Http.oauthEncode("http://" + HOST + r.path) + "&" + Http.oauthEncode(String.join("&", sorted.keySet()));
        // Only the signature itself is checked. oauth_signature_method is never read, so a
        // PLAINTEXT or RSA-SHA1 request is still checked as HMAC-SHA1. oauth_timestamp and
        // oauth_nonce are not checked for age or reuse either, although RFC 5849 has the server
        // make sure a nonce, timestamp and token combination has not been used before.
        if (!Http.hmacSha1Matches(base, secret, tokenSecret, o.getOrDefault("oauth_signature", ""))) {
            throw new Failure(401, "signature does not match");
        }
    }

    // ---------------------------------------------------------------- paths

    private Object call(String path, Http.Request r, User me) throws Failure {
        if (!path.endsWith(".json")) {
            throw new Failure(404, "no such path /" + path);
        }
        String[] p = path.substring(0, path.length() - 5).split("/");
        String base = p.length == 3 ? p[0] + "/" + p[1] : path.substring(0, path.length() - 5);
        String id = p.length == 3 ? p[2] : null;
        boolean write = base.equals("statuses/update") || base.equals("statuses/upload") || base.equals("statuses/transmit")
                || base.equals("statuses/destroy") || base.equals("statuses/comment") || base.equals("direct_messages/new")
                || base.equals("favourites/create") || base.startsWith("friendships/");
        if (write && !r.method.equals("POST")) {
            throw new Failure(405, "POST only");
        }
        switch (base) {
            // lists of statuses
            case "statuses/friends_timeline": {
                Object out = statuses(page(store.homeTimeline(me.uid), Status::id, r), me);
                store.readHome(me.uid);
                return out;
            }
            case "statuses/public_timeline":
                return statuses(page(store.statuses(), Status::id, r), me);
            case "statuses/mentions_timeline": {
                Object out = statuses(page(store.mentionsOf(me.uid), Status::id, r), me);
                store.readMentions(me.uid);
                return out;
            }
            case "statuses/user_timeline":
                return statuses(page(store.statusesOf(user(id, me).uid), Status::id, r), me);
            case "favourites":
                return statuses(page(store.favouritesOf(me.uid), s -> store.favouriteSeq(me.uid, s.id()), r), me);
            case "statuses/search":
                return statuses(page(store.search(r.param("q", "")), Status::id, r), me);
            case "statuses/counts": {
                List<Object> out = new ArrayList<>();
                for (String s : r.param("ids", "").split(",")) {
                    long sid = s.trim().matches("\\d+") ? Long.parseLong(s.trim()) : 0;
                    boolean known = store.status(sid) != null;
                    out.add(Json.obj("id", s.trim(), "comments_count", known ? store.replyCount(sid) : 0,
                            "transmit_count", known ? store.copyCount(sid) : 0));
                }
                return out;
            }
            // writing statuses
            case "statuses/update":
                return status(store.post(me.uid, text(r, "status"), FROM, ""), me);
            case "statuses/upload": {
                Http.Part pic = r.files.get("pic");
                if (pic == null || pic.data().length == 0) {
                    throw new Failure(400, "no pic");
                }
                String text = text(r, "status");
                return status(store.post(me.uid, text, FROM, store.putPicture(pic.filename(), pic.contentType(), pic.data())), me);
            }
            case "statuses/transmit": {
                Status s = status(id);
                return status(store.repost(me.uid, s.id(), r.param("status", ""), FROM), me);
            }
            case "statuses/destroy": {
                Status s = status(id);
                Map<String, Object> out = status(s, me);
                if (!store.deleteStatus(me.uid, s.id())) {
                    throw new Failure(403, "not your status");
                }
                return out;
            }
            case "favourites/create": {
                Status s = status(id);
                if (!store.favourite(me.uid, s.id())) {
                    throw new Failure(400, "already a favourite");
                }
                return status(s, me);
            }
            // comments
            case "statuses/comments_timeline": {
                List<Object> out = new ArrayList<>();
                for (Comment c : page(store.commentsTo(me.uid), Comment::id, r)) {
                    out.add(commentAsStatus(c, me));
                }
                store.readComments(me.uid);
                return out;
            }
            case "statuses/comments": {
                List<Object> out = new ArrayList<>();
                for (Comment c : page(store.commentsOn(status(id).id()), Comment::id, r)) {
                    out.add(comment(c, me));
                }
                return out;
            }
            case "statuses/comment": {
                Status s = status(r.param("id"));
                long replyTo = 0;
                String to = r.param("reply_user_id", "");
                for (Comment c : store.commentsOn(s.id())) {
                    if (String.valueOf(c.uid()).equals(to)) {
                        replyTo = c.id();
                        break;
                    }
                }
                return comment(store.comment(me.uid, s.id(), replyTo, text(r, "comment"), FROM), me);
            }
            // private messages
            case "direct_messages": {
                List<Object> out = new ArrayList<>();
                for (Pm m : page(store.received(me.uid), Pm::id, r)) {
                    out.add(dm(m, me));
                    store.readConversation(me.uid, m.from());
                }
                return out;
            }
            case "direct_messages/new": {
                User to = user(r.param("user", ""), me);
                if (to.uid == me.uid) {
                    throw new Failure(400, "cannot write to oneself");
                }
                return dm(store.sendPm(me.uid, to.uid, text(r, "text")), me);
            }
            // users
            case "users/show": {
                String nick = r.param("nick", "");
                if (nick.isEmpty()) {
                    return user(user(id != null ? id : r.param("id", ""), me), me);
                }
                for (User u : store.users()) {
                    if (nick.equals(u.nick)) {
                        return user(u, me);
                    }
                }
                throw new Failure(404, "no such user");
            }
            case "users/search": {
                String q = r.param("q", "").toLowerCase(Locale.ROOT);
                List<Object> out = new ArrayList<>();
                for (User u : numbered(store.users().stream().filter(u -> !q.isEmpty()
                        && (u.nick.toLowerCase(Locale.ROOT).contains(q) || u.name.toLowerCase(Locale.ROOT).contains(q))).toList(), r)) {
                    out.add(user(u, me));
                }
                return out;
            }
            case "statuses/friends":
            case "statuses/followers": {
                User u = user(id, me);
                List<Long> ids = base.equals("statuses/friends") ? store.friendIds(u.uid) : store.fanIds(u.uid);
                List<Object> out = new ArrayList<>();
                for (long uid : numbered(ids, r)) {
                    out.add(user(store.user(uid), me));
                }
                if (base.equals("statuses/followers") && u.uid == me.uid) {
                    store.readFans(me.uid);
                }
                return out;
            }
            case "friendships/create": {
                User u = user(id, me);
                if (u.uid == me.uid) {
                    throw new Failure(400, "cannot follow oneself");
                }
                store.follow(me.uid, u.uid);
                return user(u, me);
            }
            case "friendships/destroy": {
                User u = user(id, me);
                store.unfollow(me.uid, u.uid);
                return user(u, me);
            }
            default:
                throw new Failure(404, "no such path /" + path);
        }
    }

    // ---------------------------------------------------------------- lookups and paging

    /** A user by id; no id = the one asking. */
    private User user(String id, User me) throws Failure {
        if (id == null || id.isEmpty()) {
            return me;
        }
        User u = id.matches("\\d+") ? store.user(Long.parseLong(id)) : null;
        if (u == null) {
            throw new Failure(404, "no such user");
        }
        return u;
    }

    private Status status(String id) throws Failure {
        Status s = id != null && id.matches("\\d+") ? store.status(Long.parseLong(id)) : null;
        if (s == null) {
            throw new Failure(404, "no such status");
        }
        return s;
    }

    private static String text(Http.Request r, String name) throws Failure {
        String t = r.param(name, "");
        if (t.isBlank()) {
            throw new Failure(400, "empty " + name);
        }
        return t;
    }

    /** A newest-first list after since_id (newer, exclusive) and max_id (older, exclusive), then paged. */
    private static <T> List<T> page(List<T> list, ToLongFunction<T> cursor, Http.Request r) {
        long since = r.longParam("since_id", 0), max = r.longParam("max_id", 0);
        List<T> l = list;
        if (since > 0) {
            l = l.stream().filter(x -> cursor.applyAsLong(x) > since).toList();
        }
        if (max > 0) {
            l = l.stream().filter(x -> cursor.applyAsLong(x) < max).toList();
        }
        return numbered(l, r);
    }

    /** Page number "page" (1-based) of "count" (or "rpp") entries, 20 by default. */
    private static <T> List<T> numbered(List<T> list, Http.Request r) {
        int count = (int) Math.max(1, Math.min(200, r.longParam("count", r.longParam("rpp", 20))));
        long page = Math.max(1, r.longParam("page", 1));
        int from = (int) Math.min(list.size(), (page - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    // ---------------------------------------------------------------- JSON shapes

    /** User object as WBSHManage.getUserWithJSON reads it; following is from the viewer's side. */
    private Map<String, Object> user(User u, User viewer) {
        return Json.obj("id", String.valueOf(u.uid), "screen_name", u.nick, "name", u.nick, "location", u.location,
                "description", u.note, "profile_image_url", u.avatar, "followers_count", store.followersCount(u.uid),
                "created_at", UuFacade.date(u.created), "favourites_count", store.favouritesCount(u.uid), "geo_enabled", false,
                "statuses_count", store.statusCount(u.uid), "following", store.isFollowing(viewer.uid, u.uid),
                "verified", u.verified == 1, "friends_count", store.friendsCount(u.uid),
                "followed_by", store.isFollowing(u.uid, viewer.uid));
    }

    /** Status object as WBSHManage.getStatusWithJSON reads it; a repost carries its root original. */
    private Map<String, Object> status(Status s, User viewer) {
        Map<String, Object> m = Json.obj("id", String.valueOf(s.id()), "created_at", UuFacade.date(s.created()),
                "text", s.message(), "source", s.from(), "in_reply_to_status_id", "", "in_reply_to_user_id", "",
                "in_reply_to_screen_name", "");
        if (!s.picUrl().isEmpty()) {
            m.put("small_pic", s.picUrl());
            m.put("middle_pic", s.picUrl());
            m.put("original_pic", s.picUrl());
        }
        Status orig = s.rootOf() == 0 ? null : store.status(s.rootOf());
        if (orig != null) {
            m.put("retweeted_status", status(orig, viewer));
        }
        m.put("favorited", store.isFavourite(viewer.uid, s.id()));
        m.put("user", user(store.user(s.uid()), viewer));
        return m;
    }

    private List<Object> statuses(List<Status> l, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Status s : l) {
            out.add(status(s, viewer));
        }
        return out;
    }

    /** Comment object (statuses/comments/{id}, statuses/comment). */
    private Map<String, Object> comment(Comment c, User viewer) {
        Map<String, Object> m = Json.obj("id", String.valueOf(c.id()), "created_at", UuFacade.date(c.created()),
                "source", c.from(), "text", c.message(), "user", user(store.user(c.uid()), viewer));
        Comment to = c.replyTo() == 0 ? null : store.commentById(c.replyTo());
        if (to != null) {
            m.put("in_reply_to_user_id", String.valueOf(to.uid()));
            m.put("in_reply_to_screen_name", store.user(to.uid()).nick);
        }
        return m;
    }

    /** A comment to the user as a status replying to the status it is on (comments_timeline). */
    private Map<String, Object> commentAsStatus(Comment c, User viewer) {
        Status on = store.status(c.doid());
        User author = store.user(on.uid());
        Map<String, Object> m = Json.obj("id", String.valueOf(c.id()), "created_at", UuFacade.date(c.created()),
                "text", c.message(), "source", c.from(), "in_reply_to_status_id", String.valueOf(on.id()),
                "in_reply_to_user_id", String.valueOf(author.uid), "in_reply_to_screen_name", author.nick,
                "in_reply_to_status_text", on.message());
        if (!on.picUrl().isEmpty()) {
            m.put("small_pic", on.picUrl());
            m.put("middle_pic", on.picUrl());
            m.put("original_pic", on.picUrl());
        }
        m.put("favorited", false);
        m.put("user", user(store.user(c.uid()), viewer));
        return m;
    }

    private Map<String, Object> dm(Pm m, User viewer) {
        User from = store.user(m.from()), to = store.user(m.to());
        return Json.obj("id", String.valueOf(m.id()), "sender_id", String.valueOf(from.uid), "text", m.message(),
                "created_at", UuFacade.date(m.created()), "sender_screen_name", from.nick, "sender", user(from, viewer),
                "recipient_id", String.valueOf(to.uid), "recipient_screen_name", to.nick, "recipient", user(to, viewer));
    }
}
