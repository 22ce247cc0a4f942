// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): the QQ (Tencent) facade, i.e.
// the Tencent weibo open API under open.t.qq.com (OAuth 1.0 token endpoints under /cgi-bin/, the
// authorisation page and /api/<module>/<method> with format=json), answered from the shared Store in
// the shapes WBQQManager parses, and the picture hosts app.qlogo.cn (heads) and app.qpic.cn (pictures),
// which serve the store's files with QQ's size suffix ("/40", "/120", ...).
// Every store user is a QQ user: openid = store uid, name (the account) = the user's name or else nick.
// Every call must be signed (HMAC-SHA1) by the registered app, with a token this facade issued.
// The authorisation page approves at once, for a new QQ-side account, as a new person signing in on
// QQ's page would, and moves the browser on with oauth_verifier (to the callback, or for "null" = out
// of band to a page showing the code).
// Tweets are statuses (type 1 original, 2 repost, "source" = the original) and comments (type 7, or 4
// answering a comment; "source" = the status commented on); "timestamp" is in seconds.
// Paging: pageflag 0 = first page, 1 = older than pagetime (ties: lastid), 2 = newer.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import standin.Store.Comment;
import standin.Store.Pm;
import standin.Store.Status;
import standin.Store.Topic;
import standin.Store.User;

/**
 * Answers the requests routed to this facade: those for the two picture hosts are served straight
 * from the store's files, and every other request runs while holding the store's lock, so calls
 * never interleave. Any Failure thrown on the way becomes a JSON body carrying its HTTP status,
 * ret and errcode. The token endpoints must be used in order. request_token is signed with the app
 * secret alone, and authorize ties that token to a freshly made account and a verifier.
 * access_token is signed with the request token's secret, checks the verifier and then forgets the
 * request token, so each one can be exchanged only once. Every api/ call first finds the caller
 * through me(), which needs a token known both here and in the store and a signature made with
 * that token's secret. Tweet lists are then gathered as Items sorted newest first, cut by page,
 * offsetTweets or numbered, and rendered by tweets(), which also collects the account-to-nick map
 * of every author and mentioned user.
 */
public final class QqFacade implements StandinServer.Facade {
    /** A failed call: HTTP status, QQ's ret and errcode, and the message. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final int ret;
        final int errcode;

        Failure(int status, int ret, int errcode, String msg) {
            super(msg);
            this.status = status;
            this.ret = ret;
            this.errcode = errcode;
        }
    }

    /** A request token: its app, secret and callback; once approved, its account and verifier. */
    private static final class RequestToken {
        final String consumer;
        final String secret;
        final String callback;
        long uid;
        String verifier;

        RequestToken(String consumer, String secret, String callback) {
            this.consumer = consumer;
            this.secret = secret;
            this.callback = callback;
        }
    }

    /** One row of a tweet list: a status or a comment, with its id and time (ms). */
    private record Item(long id, long time, Object value) {
    }

    static final String HOST = "open.t.qq.com";
    static final String HEADS = "app.qlogo.cn";
    static final String PICS = "app.qpic.cn";
    static final String[] HOSTS = {HOST, HEADS, PICS};
    /** The app registered with this stand-in: consumer key and secret (the ones the app ships). */
    private static final Map<String, String> APPS = Map.of("YOUR_QQ_APP_KEY", "YOUR_QQ_APP_SECRET");
    private static final String FROM = "腾讯微博";
    private static final double NEAR = 10000;

    private final Store store;
    private final Map<String, RequestToken> requestTokens = new HashMap<>();
    /** Access token -> its secret and app. */
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public QqFacade(Store store) {
        this.store = store;
    }

    @Override
    public Http.Reply handle(Http.Request r) throws Exception {
        if (r.host.equals(HEADS) || r.host.equals(PICS)) {
            return picture(r);
        }
        String path = r.path.substring(1);
        synchronized (store) {
            try {
                switch (path) {
                    case "cgi-bin/request_token":
                        return form(requestToken(r));
                    case "cgi-bin/authorize":
                        return authorize(r);
                    case "cgi-bin/authorized":
                        return html("授权成功", "<p>授权码：" + r.param("oauth_verifier", "") + "</p>");
                    case "cgi-bin/access_token":
                        return form(accessToken(r));
                    default:
                        if (!path.startsWith("api/")) {
                            throw new Failure(404, 1, 0, "no such path");
                        }
                        User me = me(r);
                        return Http.Reply.json(Json.obj("ret", 0, "msg", "ok", "errcode", 0, "data", call(path.substring(4), r, me)));
                }
            } catch (Failure f) {
                return Http.Reply.json(f.status, Json.obj("ret", f.ret, "msg", f.getMessage(), "errcode", f.errcode, "data", null));
            }
        }
    }

    // ---------------------------------------------------------------- OAuth 1.0

    private String requestToken(Http.Request r) throws Failure {
        String consumer = r.param("oauth_consumer_key", "");
        verify(r, consumer, "");
        String token = store.hex(16);
        requestTokens.put(token, new RequestToken(consumer, store.hex(16), r.param("oauth_callback", "null")));
        return "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token).secret + "&oauth_callback_confirmed=true";
    }

    /** Approves the request token for a new QQ account and moves the browser on with the verifier. */
    private Http.Reply authorize(Http.Request r) throws Failure {
        String token = r.param("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        if (rt == null) {
            throw new Failure(400, 3, 1, "invalid request token");
        }
        if (rt.uid == 0) {
            User u = store.thirdPartyUser("qq", token);
            u.nick = "qq" + u.uid;
            u.name = "qq" + u.uid;
            rt.uid = u.uid;
            rt.verifier = String.valueOf(100000 + random.nextInt(900000));
        }
        String cb = rt.callback;
        String next = cb.isEmpty() || cb.equals("null") || cb.equals("oob") ? "http://" + HOST + "/cgi-bin/authorized" : cb;
        return Http.Reply.redirect(next + (next.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + rt.verifier);
    }

    /** Exchanges an approved request token and its verifier for an access token, once. */
    private String accessToken(Http.Request r) throws Failure {
        String token = r.param("oauth_token", "");
        RequestToken rt = requestTokens.get(token);
        if (rt == null) {
            throw new Failure(401, 3, 1, "invalid request token");
        }
        verify(r, rt.consumer, rt.secret);
        if (rt.uid == 0 || !rt.verifier.equals(r.param("oauth_verifier"))) {
            throw new Failure(401, 3, 2, "request token not authorized");
        }
        requestTokens.remove(token);
        Store.Token t = store.issueToken(rt.uid);
        accessTokens.put(t.token(), new String[] {t.refresh(), rt.consumer});
        return "oauth_token=" + t.token() + "&oauth_token_secret=" + t.refresh() + "&name=" + account(store.user(rt.uid));
    }

    private User me(Http.Request r) throws Failure {
        String token = r.param("oauth_token", "");
        String[] t = accessTokens.get(token);
        User me = store.userForToken(token);
        if (t == null || me == null) {
            throw new Failure(401, 3, 3, "invalid access token");
        }
        verify(r, t[1], t[0]);
        return me;
    }

    /** Checks the request's oauth_signature (HMAC-SHA1 over method, URL and sorted parameters). */
    private void verify(Http.Request r, String consumer, String tokenSecret) throws Failure {
        String secret = APPS.get(consumer);
        if (secret == null) {
            throw new Failure(401, 3, 4, "unknown app " + consumer);
        }
        List<String[]> pairs = new ArrayList<>();
        r.params.forEach((k, v) -> {
            if (!k.equals("oauth_signature")) {
                pairs.add(new String[] {Http.oauthEncode(k), Http.oauthEncode(v)});
            }
        });
        pairs.sort(Comparator.comparing((String[] p) -> p[0]).thenComparing(p -> p[1]));
        StringJoiner normalized = new StringJoiner("&");
        pairs.forEach(p -> normalized.add(p[0] + "=" + p[1]));
        String base = r.method + "&" + Http.oauthEncode("http://" + HOST + r.path) + "&" + Http.oauthEncode(normalized.toString());
        if (!Http.hmacSha1Matches(base, secret, tokenSecret, r.param("oauth_signature", ""))) {
            throw new Failure(401, 3, 5, "check sign error");
        }
    }

    // ---------------------------------------------------------------- paths

    private Object call(String path, Http.Request r, User me) throws Failure {
        switch (path) {
            // timelines
            case "statuses/home_timeline":
                return tweets(page(statusItems(store.homeTimeline(me.uid)), r), me);
            case "statuses/user_timeline":
                return tweets(page(statusItems(store.statusesOf(other(r.param("name")).uid)), r), me);
            case "statuses/mentions_timeline":
                return tweets(page(mentions(me, (int) r.longParam("type", 0)), r), me);
            case "statuses/public_timeline":
                return offsetTweets(statusItems(store.statuses()), r, me);
            case "statuses/ht_timeline":
                return topicTimeline(r, me);
            case "trends/t":
                return offsetTweets(statusItems(store.hot(Store.weekAgo(), store::copyCount)), r, me);
            case "search/t": {
                List<Status> l = store.search(r.param("keyword", ""));
                Page p = numbered(statusItems(l), r);
                Map<String, Object> d = tweets(p, me);
                d.put("totalnum", l.size());
                d.put("pos", String.valueOf(l.indexOf(p.items.isEmpty() ? null : p.items.get(p.items.size() - 1).value()) + 1));
                return d;
            }
            case "fav/list_t":
                return tweets(page(favourites(me), r), me);
            // single tweets
            case "t/show": {
                Status s = status(r.param("id"));
                Map<String, Map<String, Object>> users = new LinkedHashMap<>();
                Map<String, Object> d = tweet(s, me, users);
                d.put("user", nicks(users));
                return d;
            }
            case "t/re_list": {
                Status s = status(r.param("rootid"));
                int flag = (int) r.longParam("flag", 0);
                List<Item> l = new ArrayList<>();
                if (flag != 0) {
                    store.commentsOn(s.id()).forEach(c -> l.add(new Item(c.id(), c.created(), c)));
                }
                if (flag != 1) {
                    store.statuses().stream().filter(x -> x.repostOf() == s.id() || x.rootOf() == s.id())
                            .forEach(x -> l.add(new Item(x.id(), x.created(), x)));
                }
                l.sort(NEWEST);
                return tweets(page(l, r, "twitterid"), me);
            }
            case "t/add":
                return posted(store.post(me.uid, content(r), FROM, ""));
            case "t/add_pic": {
                Http.Part pic = r.files.get("pic");
                if (pic == null || pic.data().length == 0) {
                    throw new Failure(400, 1, 0, "no pic");
                }
                return posted(store.post(me.uid, content(r), FROM, store.putPicture(pic.filename(), pic.contentType(), pic.data())));
            }
            case "t/re_add": {
                Status s = store.repost(me.uid, status(r.param("reid")).id(), content(r), FROM);
                return posted(s);
            }
            case "t/comment": {
                Comment c = store.comment(me.uid, status(r.param("reid")).id(), 0, content(r), FROM);
                return Json.obj("id", c.id(), "time", c.created() / 1000);
            }
            case "t/del": {
                Status s = status(r.param("id"));
                if (!store.deleteStatus(me.uid, s.id())) {
                    throw new Failure(403, 4, 0, "not your tweet");
                }
                return Json.obj("id", s.id());
            }
            case "fav/addt": {
                Status s = status(r.param("id"));
                store.favourite(me.uid, s.id());
                return Json.obj("id", s.id());
            }
            case "fav/delt": {
                Status s = status(r.param("id"));
                store.unfavourite(me.uid, s.id());
                return Json.obj("id", s.id());
            }
            // topics
            case "trends/ht": {
                List<Topic> l = store.hotTopics();
                int pos = (int) Math.max(0, r.longParam("pos", 0)), n = size(r, "reqnum", 20);
                List<Object> out = new ArrayList<>();
                for (Topic t : l.subList(Math.min(pos, l.size()), Math.min(pos + n, l.size()))) {
                    out.add(Json.obj("id", String.valueOf(t.id()), "name", t.name(), "keywords", t.name(), "favnum", 0,
                            "tweetnum", store.topicUses(t.id())));
                }
                return Json.obj("info", out, "pos", String.valueOf(Math.min(pos + n, l.size())), "hasnext", pos + n < l.size() ? 0 : 1);
            }
            case "fav/list_ht": {
                List<Item> l = new ArrayList<>();
                for (Topic t : store.topicsOf(me.uid)) {
                    l.add(new Item(t.id(), t.created(), t));
                }
                l.sort(NEWEST);
                Page p = page(l, r);
                List<Object> out = new ArrayList<>();
                for (Item i : p.items) {
                    Topic t = (Topic) i.value();
                    out.add(Json.obj("id", String.valueOf(t.id()), "text", t.name(), "timestamp", t.created() / 1000,
                            "tweetnum", store.topicUses(t.id())));
                }
                return Json.obj("info", out, "hasnext", p.more ? 0 : 1);
            }
            // people
            case "user/info":
                return user(me, me, true);
            case "user/other_info":
                return user(other(r.param("name")), me, true);
            case "friends/idollist":
                return users(ids(store.friendIds(me.uid)), r, me);
            case "friends/user_idollist":
                return users(ids(store.friendIds(other(r.param("name")).uid)), r, me);
            case "friends/fanslist":
                return users(ids(store.fanIds(me.uid)), r, me);
            case "friends/user_fanslist":
                return users(ids(store.fanIds(other(r.param("name")).uid)), r, me);
            case "friends/add": {
                User u = other(r.param("name"));
                if (u.uid == me.uid) {
                    throw new Failure(400, 1, 0, "cannot follow yourself");
                }
                store.follow(me.uid, u.uid);
                return null;
            }
            case "friends/del":
                store.unfollow(me.uid, other(r.param("name")).uid);
                return null;
            case "search/user": {
                String k = r.param("keyword", "").toLowerCase(Locale.ROOT);
                List<User> l = store.users().stream().filter(u -> !k.isEmpty()
                        && (u.nick.toLowerCase(Locale.ROOT).contains(k) || account(u).toLowerCase(Locale.ROOT).contains(k))).toList();
                return usersNumbered(l, r, me);
            }
            case "trends/famouslist": {
                List<User> l = new ArrayList<>(store.users());
                l.removeIf(u -> u.verified != 1);
                l.sort(Comparator.comparingInt((User u) -> store.followersCount(u.uid)).reversed().thenComparingLong(u -> u.uid));
                List<Object> out = new ArrayList<>();
                for (User u : l) {
                    out.add(user(u, me, false));
                }
                return Json.obj("info", out);
            }
            case "lbs/get_around_people": {
                double lat = num(r, "latitude"), lon = num(r, "longitude");
                store.setLocation(me.uid, lat, lon);
                List<User> l = store.nearby(lat, lon, NEAR, me.uid);
                int pos = (int) Math.max(0, r.longParam("pageinfo", 0)), n = size(r, "pagesize", 15);
                List<Object> out = new ArrayList<>();
                for (User u : l.subList(Math.min(pos, l.size()), Math.min(pos + n, l.size()))) {
                    Map<String, Object> m = user(u, me, false);
                    m.put("latitude", String.valueOf(u.lat));
                    m.put("longitude", String.valueOf(u.lon));
                    m.put("distance", Math.round(Store.distance(lat, lon, u.lat, u.lon)));
                    out.add(m);
                }
                return Json.obj("info", out, "pageinfo", String.valueOf(Math.min(pos + n, l.size())), "hasnext", pos + n < l.size() ? 0 : 1);
            }
            // private messages
            case "private/recv": {
                List<Item> l = new ArrayList<>();
                for (Long other : store.correspondents(me.uid)) {
                    store.conversation(me.uid, other).stream().filter(p -> p.to() == me.uid).forEach(p -> l.add(new Item(p.id(), p.created(), p)));
                }
                l.sort(NEWEST);
                Page p = page(l, r);
                List<Object> out = new ArrayList<>();
                for (Item i : p.items) {
                    Pm m = (Pm) i.value();
                    User from = store.user(m.from());
                    Map<String, Object> o = author(from);
                    o.put("id", String.valueOf(m.id()));
                    o.put("text", m.message());
                    o.put("origtext", m.message());
                    o.put("timestamp", m.created() / 1000);
                    o.put("type", 3);
                    o.put("toname", account(me));
                    o.put("tonick", me.nick);
                    out.add(o);
                }
                return Json.obj("info", out, "hasnext", p.more ? 0 : 1, "timestamp", System.currentTimeMillis() / 1000);
            }
            case "private/add": {
                User to = other(r.param("name"));
                Pm m = store.sendPm(me.uid, to.uid, content(r));
                return Json.obj("id", String.valueOf(m.id()), "time", m.created() / 1000);
            }
            // unread counts
            case "info/update":
                return update(r, me);
            default:
                throw new Failure(404, 1, 0, "no such api " + path);
        }
    }

    /** op 0 reads the counts; op 1 clears the one of type 5 home, 6 mentions, 7 private, 8 fans. */
    private Object update(Http.Request r, User me) throws Failure {
        if (r.longParam("op", 0) == 1) {
            switch ((int) r.longParam("type", 0)) {
                case 5 -> store.readHome(me.uid);
                case 6 -> {
                    store.readMentions(me.uid);
                    store.readComments(me.uid);
                }
                case 7 -> store.correspondents(me.uid).forEach(o -> store.readConversation(me.uid, o));
                case 8 -> store.readFans(me.uid);
                default -> throw new Failure(400, 1, 0, "bad type");
            }
        }
        Map<String, Integer> u = store.unread(me.uid);
        return Json.obj("home", u.get("status"), "private", u.get("dm"), "fans", u.get("follower"),
                "mentions", u.get("mention_status") + u.get("mention_cmt") + u.get("cmt"), "create", 0);
    }

    /** Topic timeline: pageflag 4 (or 0) first page, 1 the page after pageinfo (the last id shown). */
    private Object topicTimeline(Http.Request r, User me) throws Failure {
        String name = r.param("httext", "");
        List<Status> l = new ArrayList<>();
        for (Topic t : store.hotTopics()) {
            if (t.name().equals(name)) {
                l = store.statusesWithTopic(t.id());
            }
        }
        long after = r.param("pageflag", "4").equals("1") ? r.longParam("pageinfo", Long.MAX_VALUE) : Long.MAX_VALUE;
        List<Item> items = new ArrayList<>(statusItems(l));
        items.removeIf(i -> i.id() >= after);
        int n = size(r, "reqnum", 20);
        Page p = new Page(items.subList(0, Math.min(n, items.size())), items.size() > n);
        Map<String, Object> d = tweets(p, me);
        d.put("pageinfo", p.items.isEmpty() ? "" : String.valueOf(p.items.get(p.items.size() - 1).id()));
        return d;
    }

    /** @me (type bits 0x1 original, 0x2 repost, 0x20 mention) and comments to me (0x8 reply, 0x40 comment). */
    private List<Item> mentions(User me, int type) {
        List<Item> l = new ArrayList<>();
        if (type == 0 || (type & 0x23) != 0) {
            store.mentionsOf(me.uid).forEach(s -> l.add(new Item(s.id(), s.created(), s)));
        }
        for (Comment c : store.commentsTo(me.uid)) {
            Comment to = c.replyTo() == 0 ? null : store.commentById(c.replyTo());
            boolean reply = to != null && to.uid() == me.uid;
            if (c.uid() != me.uid && (type == 0 || (type & (reply ? 0x08 : 0x40)) != 0)) {
                l.add(new Item(c.id(), c.created(), c));
            }
        }
        l.sort(NEWEST);
        return l;
    }

    private List<Item> favourites(User me) {
        List<Item> l = statusItems(store.favouritesOf(me.uid));
        l.sort(NEWEST);
        return l;
    }

    // ---------------------------------------------------------------- paging

    private static final Comparator<Item> NEWEST = Comparator.comparingLong(Item::time).thenComparingLong(Item::id).reversed();

    private record Page(List<Item> items, boolean more) {
    }

    private static List<Item> statusItems(List<Status> l) {
        List<Item> out = new ArrayList<>();
        l.forEach(s -> out.add(new Item(s.id(), s.created(), s)));
        return out;
    }

    private static Page page(List<Item> newestFirst, Http.Request r) {
        return page(newestFirst, r, "lastid");
    }

    /** pageflag 0 the newest reqnum; 1 the reqnum after the cursor (pagetime s, lastid); 2 the reqnum before it. */
    private static Page page(List<Item> newestFirst, Http.Request r, String lastidName) {
        String flag = r.param("pageflag", "0");
        long t = r.longParam("pagetime", 0), last = r.longParam(lastidName, 0);
        int n = size(r, "reqnum", 20);
        List<Item> l = new ArrayList<>(newestFirst);
        if (flag.equals("1")) {
            l.removeIf(i -> !(i.time() / 1000 < t || (i.time() / 1000 == t && last > 0 && i.id() < last)));
            return new Page(l.subList(0, Math.min(n, l.size())), l.size() > n);
        }
        if (flag.equals("2")) {
            l.removeIf(i -> !(i.time() / 1000 > t || (i.time() / 1000 == t && last > 0 && i.id() > last)));
            return new Page(l.subList(Math.max(0, l.size() - n), l.size()), l.size() > n);
        }
        return new Page(l.subList(0, Math.min(n, l.size())), l.size() > n);
    }

    /** Offset paging: reqnum rows from position pos (0, or the "pos" this facade gave for the next page). */
    private Map<String, Object> offsetTweets(List<Item> l, Http.Request r, User me) {
        int pos = Math.min((int) Math.max(0, r.longParam("pos", 0)), l.size()), end = Math.min(pos + size(r, "reqnum", 20), l.size());
        Map<String, Object> d = tweets(new Page(l.subList(pos, end), end < l.size()), me);
        d.put("pos", String.valueOf(end));
        return d;
    }

    /** Page numbers from 1, pagesize rows. */
    private static Page numbered(List<Item> l, Http.Request r) {
        int n = size(r, "pagesize", 20), page = (int) Math.max(1, r.longParam("page", 1));
        int from = Math.min((page - 1) * n, l.size());
        return new Page(l.subList(from, Math.min(from + n, l.size())), from + n < l.size());
    }

    private static int size(Http.Request r, String name, int def) {
        return (int) Math.max(1, Math.min(100, r.longParam(name, def)));
    }

    private static double num(Http.Request r, String name) throws Failure {
        String v = r.param(name);
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            throw new Failure(400, 1, 0, "bad " + name);
        }
    }

    // ---------------------------------------------------------------- lookups

    /** The account name a user has on QQ. */
    static String account(User u) {
        return u.name == null || u.name.isEmpty() ? u.nick : u.name;
    }

    /** The user of an account name (or, failing that, of a nick). */
    private User other(String name) throws Failure {
        if (name != null && !name.isEmpty()) {
            for (User u : store.users()) {
                if (account(u).equals(name)) {
                    return u;
                }
            }
            for (User u : store.users()) {
                if (name.equals(u.nick)) {
                    return u;
                }
            }
        }
        throw new Failure(404, 4, 0, "no such user " + name);
    }

    private Status status(String id) throws Failure {
        Status s = null;
        try {
            s = store.status(Long.parseLong(id == null ? "" : id.trim()));
        } catch (NumberFormatException e) {
            throw new Failure(400, 1, 0, "bad id " + id);
        }
        if (s == null) {
            throw new Failure(404, 4, 0, "no such tweet " + id);
        }
        return s;
    }

    private static String content(Http.Request r) throws Failure {
        String c = r.param("content", "");
        if (c.isBlank()) {
            throw new Failure(400, 1, 0, "empty content");
        }
        return c;
    }

    private List<User> ids(List<Long> ids) {
        List<User> out = new ArrayList<>();
        ids.forEach(id -> out.add(store.user(id)));
        return out;
    }

    // ---------------------------------------------------------------- shapes

    private static Object posted(Status s) {
        return Json.obj("id", s.id(), "time", s.created() / 1000);
    }

    /** The author fields every tweet, user and message carries. */
    private Map<String, Object> author(User u) {
        return Json.obj("openid", String.valueOf(u.uid), "name", account(u), "nick", u.nick, "head", head(u.avatar),
                "isvip", u.verified == 1 ? 1 : 0, "location", u.location == null ? "" : u.location);
    }

    private Map<String, Object> user(User u, User me, boolean withTweet) {
        Map<String, Object> m = author(u);
        m.put("sex", u.sex);
        m.put("introduction", u.note == null ? "" : u.note);
        m.put("verifyinfo", u.vinfo == null ? "" : u.vinfo);
        m.put("isent", u.enterprise ? 1 : 0);
        m.put("email", u.email == null ? "" : u.email);
        m.put("regtime", u.created / 1000);
        m.put("tweetnum", store.statusCount(u.uid));
        m.put("fansnum", store.followersCount(u.uid));
        m.put("idolnum", store.friendsCount(u.uid));
        m.put("favnum", store.favouritesCount(u.uid));
        m.put("ismyidol", store.isFollowing(me.uid, u.uid) ? 1 : 0);
        m.put("ismyfans", store.isFollowing(u.uid, me.uid) ? 1 : 0);
        // Both codes are always 0 here, whereas QQ gives the codes of the province and city set on
        // the user's profile.
        m.put("city_code", 0);
        m.put("province_code", 0);
        if (withTweet) {
            List<Object> t = new ArrayList<>();
            List<Status> own = store.statusesOf(u.uid);
            if (!own.isEmpty()) {
                Status s = own.get(0);
                t.add(Json.obj("id", String.valueOf(s.id()), "text", s.message(), "from", s.from(), "timestamp", s.created() / 1000));
            }
            m.put("tweet", t);
        }
        return m;
    }

    private Object users(List<User> l, Http.Request r, User me) {
        int start = (int) Math.max(0, r.longParam("startindex", 0)), n = size(r, "reqnum", 30);
        List<Object> out = new ArrayList<>();
        for (User u : l.subList(Math.min(start, l.size()), Math.min(start + n, l.size()))) {
            out.add(user(u, me, true));
        }
        return Json.obj("info", out, "hasnext", start + n < l.size() ? 0 : 1, "nextstartpos", Math.min(start + n, l.size()));
    }

    private Object usersNumbered(List<User> l, Http.Request r, User me) {
        int n = size(r, "pagesize", 20), page = (int) Math.max(1, r.longParam("page", 1));
        int from = Math.min((page - 1) * n, l.size());
        List<Object> out = new ArrayList<>();
        for (User u : l.subList(from, Math.min(from + n, l.size()))) {
            out.add(user(u, me, true));
        }
        return Json.obj("info", out, "totalnum", l.size(), "hasnext", from + n < l.size() ? 0 : 1);
    }

    /** data of a tweet list: info, user (account -> nick of everyone named), hasnext, timestamp. */
    private Map<String, Object> tweets(Page p, User me) {
        Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        List<Object> out = new ArrayList<>();
        for (Item i : p.items) {
            out.add(i.value() instanceof Status s ? tweet(s, me, users) : comment((Comment) i.value(), me, users));
        }
        Map<String, Object> d = Json.obj("info", out, "user", nicks(users), "hasnext", p.more ? 0 : 1,
                "timestamp", System.currentTimeMillis() / 1000, "totalnum", out.size());
        return d;
    }

    private Map<String, Object> tweet(Status s, User me, Map<String, Map<String, Object>> users) {
        Map<String, Object> m = tweetOf(s.uid(), s.id(), s.message(), s.from(), s.created(), s.repostOf() != 0 ? 2 : 1, users);
        Status src = s.rootOf() == 0 ? null : store.status(s.rootOf());
        m.put("source", src == null ? null : tweet(src, me, users));
        m.put("image", s.picUrl().isEmpty() ? null : List.of(picture(s.picUrl())));
        m.put("count", store.copyCount(s.id()));
        m.put("mcount", store.replyCount(s.id()));
        m.put("self", s.uid() == me.uid ? 1 : 0);
        s.mentions().forEach(id -> users.put(account(store.user(id)), Json.obj("nick", store.user(id).nick)));
        return m;
    }

    private Map<String, Object> comment(Comment c, User me, Map<String, Map<String, Object>> users) {
        Map<String, Object> m = tweetOf(c.uid(), c.id(), c.message(), c.from(), c.created(), c.replyTo() != 0 ? 4 : 7, users);
        Status src = store.status(c.doid());
        m.put("source", src == null ? null : tweet(src, me, users));
        m.put("image", null);
        m.put("count", 0);
        m.put("mcount", 0);
        m.put("self", c.uid() == me.uid ? 1 : 0);
        c.mentions().forEach(id -> users.put(account(store.user(id)), Json.obj("nick", store.user(id).nick)));
        return m;
    }

    private Map<String, Object> tweetOf(long uid, long id, String text, String from, long created, int type,
            Map<String, Map<String, Object>> users) {
        User a = store.user(uid);
        Map<String, Object> m = Json.obj("id", String.valueOf(id), "text", text, "origtext", text, "from", from == null ? "" : from,
                "timestamp", created / 1000, "type", type, "status", 0);
        m.putAll(author(a));
        users.put(account(a), Json.obj("nick", a.nick));
        return m;
    }

    private static Map<String, Object> nicks(Map<String, Map<String, Object>> users) {
        Map<String, Object> out = new LinkedHashMap<>();
        users.forEach((k, v) -> out.put(k, v.get("nick")));
        return out;
    }

    // ---------------------------------------------------------------- pictures

    /** A head's URL prefix on app.qlogo.cn for a store file URL ("" = no head). */
    private String head(String url) {
        return prefixed(url, "http://" + HEADS + "/mbloghead/");
    }

    private String picture(String url) {
        return prefixed(url, "http://" + PICS + "/mblogpic/");
    }

    private String prefixed(String url, String prefix) {
        String files = store.baseUrl() + "files/";
        return url == null || url.isEmpty() ? "" : url.startsWith(files) ? prefix + url.substring(files.length()) : url;
    }

    /** GET /mbloghead/<file>/<size> or /mblogpic/<file>/<size>: the store's file (any size). */
    private Http.Reply picture(Http.Request r) {
        // The size suffix is stripped and the stored bytes are returned unchanged, so every size
        // gives the same image, whereas QQ's picture hosts scale the image to the size asked for.
        String p = r.path.replaceFirst("^/(mbloghead|mblogpic)/", "").replaceFirst("/\\d+$", "");
        Store.FileEntry f = store.file(p);
        return f == null ? Http.Reply.error(404, "no such picture") : new Http.Reply(200, f.contentType(), f.data());
    }

    // ---------------------------------------------------------------- helpers

    private static Http.Reply form(String body) {
        return new Http.Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Http.Reply html(String title, String body) {
        return new Http.Reply(200, "text/html; charset=utf-8",
                ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
