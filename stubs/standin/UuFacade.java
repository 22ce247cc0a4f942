// Stand-in server for the services' servers (UU etc.): the UU facade, i.e. the app's own server.
// Paths login.php, loginx.php, register.php, forgetpassword.php, checkupdate.php and service.php
// (method=UU.Doing.*), answered from the Store in the JSON shapes UUManager parses.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.ToLongFunction;

import standin.Http.Failure;
import standin.Store.Comment;
import standin.Store.Pm;
import standin.Store.Status;
import standin.Store.Topic;
import standin.Store.User;

public final class UuFacade implements StandinServer.Facade {
    private interface Method {
        Object call(Http.Request r, User me) throws Exception;
    }

    private final Store store;
    private final Map<String, Method> methods = new HashMap<>();

    public UuFacade(Store store) {
        this.store = store;
        methods();
    }

    @Override
    public Http.Reply handle(Http.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        synchronized (store) {
            try {
                return switch (name) {
                    case "login.php" -> Http.Reply.json(login(r, store.userByLogin(r.param("username"))));
                    case "loginx.php" -> Http.Reply.json(loginx(r));
                    case "register.php" -> Http.Reply.json(register(r));
                    case "forgetpassword.php" -> Http.Reply.json(forget(r));
                    case "checkupdate.php" -> Http.Reply.json(checkUpdate(r));
                    case "service.php" -> Http.Reply.json(service(r));
                    default -> Http.Reply.error(404, "no such path " + r.path);
                };
            } catch (Failure f) {
                return Http.Reply.error(f.status, f.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Http.Request r, User u) {
        if (u == null) {
            return Json.obj("error", "invalid_user");
        }
        if (!u.password.equals(r.param("password", ""))) {
            return Json.obj("error", "invalid_password");
        }
        if (u.activeCode != null) {
            if (!u.activeCode.equals(r.param("activecode"))) {
                return Json.obj("error", "invalid_activecode");
            }
            u.activeCode = null;
        }
        return token(u);
    }

    private Object token(User u) {
        Store.Token t = store.issueToken(u.uid);
        return Json.obj("access_token", t.token(), "expires_in", String.valueOf((t.expires() - System.currentTimeMillis()) / 1000),
                "refresh_token", t.refresh(), "user_id", String.valueOf(u.uid), "email", u.email);
    }

    private Object loginx(Http.Request r) {
        String key = r.param("userkey", ""), from = r.param("from", "");
        if (key.isEmpty() || from.isEmpty()) {
            return Json.obj("error", "invalid_userkey");
        }
        return token(store.thirdPartyUser(from, key));
    }

    private Object register(Http.Request r) {
        if (r.param("password", "").isEmpty()) {
            return Json.obj("error", "password_empty");
        }
        try {
            store.register(r.param("mobile", ""), r.param("password"));
            return Json.obj("error", "");
        } catch (IllegalArgumentException e) {
            return Json.obj("error", Integer.parseInt(e.getMessage()));
        }
    }

    private Object forget(Http.Request r) {
        String mobile = r.param("mobile", "");
        if (store.userByMobile(mobile) == null) {
            return Json.obj("error", "mobile_not_registered");
        }
        store.requestPasswordReset(mobile);
        return Json.obj("error", "");
    }

    private Object checkUpdate(Http.Request r) {
        Store.Release rel = store.latestRelease(r.param("fileid", ""));
        if (rel == null) {
            return Json.obj("error", "INVALID_UPDATE");
        }
        return Json.obj("id", String.valueOf(rel.id()), "filename", rel.filename(), "filepath", rel.filepath(), "fileid", rel.fileid(),
                "version", rel.version(), "dateline", String.valueOf(rel.dateline()), "uid", String.valueOf(rel.uid()));
    }

    private Object service(Http.Request r) throws Exception {
        User me = store.userForToken(r.param("access_token"));
        if (me == null) {
            throw new Failure(401, "invalid_access_token");
        }
        String name = r.param("method", "");
        Method m = methods.get(name.startsWith("UU.Doing.") ? name.substring(9) : name);
        if (m == null) {
            throw new Failure(400, "unknown_method " + name);
        }
        return m.call(r, me);
    }

    // ---------------------------------------------------------------- service.php methods

    private void methods() {
        methods.put("setLog", (r, me) -> {
            store.setLocation(me.uid, num(r, "log"), num(r, "lon"));
            return Json.obj("result", 1);
        });
        methods.put("getUserInfo", (r, me) -> user(r.longParam("uid", me.uid), me));
        methods.put("getUnreadCount", (r, me) -> store.unread(me.uid));
        methods.put("getUsers", (r, me) -> {
            String k = r.param("nickname", "").toLowerCase(Locale.ROOT);
            return users(numbered(store.users().stream()
                    .filter(u -> u.nick.toLowerCase(Locale.ROOT).contains(k) || u.name.toLowerCase(Locale.ROOT).contains(k)).toList(), r), me);
        });
        methods.put("getMyFriends", (r, me) -> users(page(ids(store.friendIds(me.uid)), u -> u.uid, r), me));
        methods.put("getFriends", (r, me) -> users(page(ids(store.friendIds(other(r, "uid").uid)), u -> u.uid, r), me));
        methods.put("getMyFans", (r, me) -> fans(me.uid, r, me));
        methods.put("getFans", (r, me) -> fans(other(r, "uid").uid, r, me));
        methods.put("getMyDoing", (r, me) -> statuses(page(store.statusesOf(me.uid), s -> s.id(), r), me));
        methods.put("getUserDoing", (r, me) -> statuses(page(store.statusesOf(other(r, "uid").uid), s -> s.id(), r), me));
        methods.put("getMyFavorites", (r, me) -> statuses(page(store.favouritesOf(me.uid), s -> s.id(), r), me));
        methods.put("getMentionsDoing", (r, me) -> {
            Object out = statuses(page(store.mentionsOf(me.uid), s -> s.id(), r), me);
            store.readMentions(me.uid);
            return out;
        });
        methods.put("getMyComment", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Comment c : page(store.commentsTo(me.uid), Comment::id, r)) {
                out.add(comment(c, me));
            }
            store.readComments(me.uid);
            return out;
        });
        methods.put("getThreadDoings", (r, me) -> statuses(page(store.statusesWithTopic(topic(r).id()), s -> s.id(), r), me));
        methods.put("getUserThreads", (r, me) -> topics(page(store.topicsOf(r.longParam("uid", me.uid)), Topic::id, r)));
        methods.put("getHotThreads", (r, me) -> topics(page(store.hotTopics(), Topic::id, r)));
        methods.put("getDoingComment", (r, me) -> {
            List<Object> out = new ArrayList<>();
            for (Comment c : page(store.commentsOn(status(r).id()), Comment::id, r)) {
                out.add(comment(c, me));
            }
            return out;
        });
        methods.put("getDoing", (r, me) -> status(status(r), me));
        methods.put("delDoing", (r, me) -> {
            if (!store.deleteStatus(me.uid, status(r).id())) {
                throw new Failure(403, "not_your_doing");
            }
            return Json.obj("result", 1);
        });
        methods.put("addDoing", (r, me) -> {
            Http.Part pic = r.file();
            String msg = r.param("message", "");
            if (msg.isBlank() && pic == null) {
                throw new Failure(400, "empty_message");
            }
            String url = pic == null ? "" : store.putPicture(pic.filename(), pic.contentType(), pic.data());
            return status(store.post(me.uid, msg, from(r), url), me);
        });
        methods.put("copyDoing", (r, me) -> {
            Status target = status(r);
            Status s = store.repost(me.uid, target.id(), r.param("message", ""), from(r));
            if (r.longParam("is_comment", 0) > 0) {
                store.comment(me.uid, target.id(), 0, r.param("message", ""), from(r));
            }
            return status(s, me);
        });
        methods.put("addComment", (r, me) -> addComment(r, me, 0));
        methods.put("addReplyComment", (r, me) -> {
            Comment c = store.commentById(r.longParam("commentid", 0));
            if (c == null) {
                throw new Failure(400, "no_such_comment");
            }
            return addComment(r, me, c.id());
        });
        methods.put("addFavorites", (r, me) -> {
            Status s = status(r);
            store.favourite(me.uid, s.id());
            return status(s, me);
        });
        methods.put("delFavorites", (r, me) -> {
            Status s = status(r);
            store.unfavourite(me.uid, s.id());
            return status(s, me);
        });
        methods.put("addFriend", (r, me) -> {
            User u = other(r, "fuid");
            store.follow(me.uid, u.uid);
            return user(u.uid, me);
        });
        methods.put("delFriend", (r, me) -> {
            User u = other(r, r.param("uid") != null ? "uid" : "fuid");
            store.unfollow(me.uid, u.uid);
            return user(u.uid, me);
        });
        methods.put("getAttentionDoing", (r, me) -> {
            Object out = statuses(page(store.homeTimeline(me.uid), s -> s.id(), r), me);
            store.readHome(me.uid);
            return out;
        });
        methods.put("getKeywordDoings", (r, me) -> statuses(page(store.search(r.param("keyword", "")), s -> s.id(), r), me));
        methods.put("changeUserInfo", (r, me) -> changeUserInfo(r, me));
        methods.put("getHotRepost", (r, me) -> statuses(page(store.hot(0, store::copyCount), s -> s.id(), r), me));
        methods.put("getHotComment", (r, me) -> statuses(page(store.hot(0, store::replyCount), s -> s.id(), r), me));
        methods.put("getPublic", (r, me) -> statuses(page(store.statuses(), s -> s.id(), r), me));
        methods.put("getNearbyUser", (r, me) -> {
            double lat = num(r, "log"), lon = num(r, "lon");
            List<Object> out = new ArrayList<>();
            for (User u : store.nearby(lat, lon, r.doubleParam("range", 10000), me.uid)) {
                Map<String, Object> m = user(u.uid, me);
                m.put("log", String.valueOf(u.lat));
                m.put("lon", String.valueOf(u.lon));
                m.put("distance", String.valueOf(Math.round(Store.distance(lat, lon, u.lat, u.lon))));
                m.put("logintime", gmt(u.locTime));
                out.add(m);
            }
            return out;
        });
        methods.put("getFamousList", (r, me) -> users(numbered(store.users().stream().filter(u -> u.verified == 1).toList(), r), me));
        methods.put("getEnterprise", (r, me) -> users(page(store.users().stream().filter(u -> u.enterprise)
                .sorted(Comparator.comparingLong((User u) -> u.uid).reversed()).toList(), u -> u.uid, r), me));
        methods.put("sendPM", (r, me) -> {
            User to = other(r, "touid");
            if (r.param("message", "").isBlank()) {
                throw new Failure(400, "empty_message");
            }
            return pm(store.sendPm(me.uid, to.uid, r.param("message")));
        });
        methods.put("getPrivitePMList", (r, me) -> {
            List<Long> all = store.correspondents(me.uid);
            List<Object> data = new ArrayList<>();
            for (long other : numbered(all, r, "perpage")) {
                List<Pm> conv = store.conversation(me.uid, other);
                Map<String, Object> m = pm(conv.get(0));
                m.put("touid", String.valueOf(other));
                m.put("new", (int) conv.stream().filter(p -> p.to() == me.uid && !store.isRead(p)).count());
                m.put("pmnum", conv.size());
                data.add(m);
                store.readConversation(me.uid, other);
            }
            return Json.obj("count", all.size(), "data", data);
        });
        methods.put("getPrivitePM", (r, me) -> {
            User other = other(r, "touid");
            List<Pm> conv = store.conversation(me.uid, other.uid);
            Map<String, Object> out = Json.obj("sender", user(other.uid, me), "dateline", conv.isEmpty() ? "0" : String.valueOf(conv.get(0).created() / 1000));
            for (Pm p : conv) {
                out.put(String.valueOf(p.id()), pm(p));
            }
            store.readConversation(me.uid, other.uid);
            return out;
        });
    }

    private Object addComment(Http.Request r, User me, long replyTo) throws Failure {
        Status s = status(r);
        String msg = r.param("message", "");
        if (msg.isBlank()) {
            throw new Failure(400, "empty_message");
        }
        Comment c = store.comment(me.uid, s.id(), replyTo, msg, from(r));
        if (r.longParam("is_to_doing", 0) > 0) {
            store.repost(me.uid, s.id(), msg, from(r));
        }
        return comment(c, me);
    }

    private Object changeUserInfo(Http.Request r, User me) throws Failure {
        if (r.param("nickname") != null && !r.param("nickname").isBlank()) {
            me.nick = r.param("nickname").trim();
        }
        if (r.param("name") != null) {
            me.name = r.param("name").trim();
        }
        if (r.param("sex") != null) {
            me.sex = (int) r.longParam("sex", me.sex);
        }
        if (r.param("note") != null) {
            me.note = r.param("note");
        }
        if (r.param("location") != null) {
            me.location = r.param("location");
        }
        if (r.param("email") != null && r.param("email").contains("@")) {
            me.email = r.param("email").trim();
        }
        Http.Part pic = r.file();
        if (pic != null) {
            me.avatar = store.putPicture(pic.filename(), pic.contentType(), pic.data());
            me.avatarBig = me.avatar;
        }
        return user(me.uid, me);
    }

    private Object fans(long uid, Http.Request r, User me) throws Failure {
        Object out = users(page(ids(store.fanIds(uid)), u -> u.uid, r), me);
        if (uid == me.uid) {
            store.readFans(me.uid);
        }
        return out;
    }

    // ---------------------------------------------------------------- params

    private static double num(Http.Request r, String name) throws Failure {
        double d = r.doubleParam(name, Double.NaN);
        if (Double.isNaN(d)) {
            throw new Failure(400, "missing_" + name);
        }
        return d;
    }

    private User other(Http.Request r, String name) throws Failure {
        User u = store.user(r.longParam(name, 0));
        if (u == null) {
            throw new Failure(400, "no_such_user");
        }
        return u;
    }

    private Status status(Http.Request r) throws Failure {
        Status s = store.status(r.longParam("doid", 0));
        if (s == null) {
            throw new Failure(400, "no_such_doing");
        }
        return s;
    }

    private Topic topic(Http.Request r) throws Failure {
        Topic t = store.topicById(r.longParam("thread_id", 0));
        if (t == null) {
            throw new Failure(400, "no_such_thread");
        }
        return t;
    }

    private static String from(Http.Request r) {
        return r.param("from", "UU微博通");
    }

    private List<User> ids(List<Long> ids) {
        return ids.stream().map(store::user).toList();
    }

    private static int size(Http.Request r, String key) {
        return (int) Math.max(1, Math.min(200, r.longParam(key, r.longParam("count", 20))));
    }

    /**
     * A page of a list in display order: max_id = entries after (older than) that id, min_id = entries before
     * (newer than) it, both exclusive; an id not in the list compares by value; ids of 0 or less are ignored.
     */
    static <T> List<T> page(List<T> list, ToLongFunction<T> id, Http.Request r) {
        long min = r.longParam("min_id", 0), max = r.longParam("max_id", 0);
        List<T> l = list;
        if (max > 0) {
            int i = indexOf(l, id, max);
            l = i >= 0 ? l.subList(i + 1, l.size()) : l.stream().filter(x -> id.applyAsLong(x) < max).toList();
        }
        if (min > 0) {
            int i = indexOf(l, id, min);
            l = i >= 0 ? l.subList(0, i) : l.stream().filter(x -> id.applyAsLong(x) > min).toList();
        }
        return new ArrayList<>(l.subList(0, Math.min(size(r, "size"), l.size())));
    }

    private static <T> int indexOf(List<T> l, ToLongFunction<T> id, long v) {
        for (int i = 0; i < l.size(); i++) {
            if (id.applyAsLong(l.get(i)) == v) {
                return i;
            }
        }
        return -1;
    }

    /** Page number "page" (1-based; 0 counts as 1) of size "size". */
    static <T> List<T> numbered(List<T> list, Http.Request r) {
        return numbered(list, r, "size");
    }

    static <T> List<T> numbered(List<T> list, Http.Request r, String sizeKey) {
        int size = size(r, sizeKey);
        long page = Math.max(1, r.longParam("page", 1));
        int from = (int) Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    // ---------------------------------------------------------------- JSON shapes

    /** "EEE MMM dd HH:mm:ss Z yyyy" (Locale.US), as Globle.changTime reads created_on. */
    static String date(long ms) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(ms));
    }

    /** "EEE, dd MMM yyyy HH:mm:ss GMT", which new Date(String) reads (logintime). */
    static String gmt(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    /** User object as getUserWith reads it; is_following/is_follow_me are from the viewer's side. */
    Map<String, Object> user(long uid, User viewer) throws Failure {
        User u = store.user(uid);
        if (u == null) {
            throw new Failure(400, "no_such_user");
        }
        return Json.obj("uid", String.valueOf(u.uid), "name", u.name, "nick", u.nick, "verifide", u.verified, "vinfo", u.vinfo,
                "doing_count", store.statusCount(uid), "followers_count", store.followersCount(uid),
                "favourites_count", store.favouritesCount(uid), "trends_count", store.topicCount(uid),
                "friends_count", store.friendsCount(uid), "is_following", store.isFollowing(viewer.uid, uid) ? 1 : 0,
                "is_follow_me", store.isFollowing(uid, viewer.uid) ? 1 : 0, "avatar_image_url", u.avatar,
                "avatar_big_image_url", u.avatarBig, "sex", u.sex, "description", u.note,
                "online_status", store.online(uid) ? 1 : 0, "email", u.email == null ? "" : u.email, "location", u.location,
                "created_on", date(u.created));
    }

    private List<Object> users(List<User> l, User viewer) throws Failure {
        List<Object> out = new ArrayList<>();
        for (User u : l) {
            out.add(user(u.uid, viewer));
        }
        return out;
    }

    /** Status object as getStatusWith reads it; retweeted_status is "" when absent. */
    Map<String, Object> status(Status s, User viewer) throws Failure {
        Status orig = s.rootOf() == 0 ? null : store.status(s.rootOf());
        return Json.obj("doid", String.valueOf(s.id()), "uid", String.valueOf(s.uid()), "created_on", date(s.created()),
                "message", s.message(), "from", s.from(), "image_small_url", s.picUrl(), "image_middle_url", s.picUrl(),
                "copynum", store.copyCount(s.id()), "replynum", store.replyCount(s.id()),
                "retweeted_status", orig == null ? "" : status(orig, viewer), "favorited", store.isFavourite(viewer.uid, s.id()) ? 1 : 0,
                "user", user(s.uid(), viewer));
    }

    private List<Object> statuses(List<Status> l, User viewer) throws Failure {
        List<Object> out = new ArrayList<>();
        for (Status s : l) {
            out.add(status(s, viewer));
        }
        return out;
    }

    /** Comment object (getCommentWith / getCommentWithJson): the status it is on and its author. */
    private Map<String, Object> comment(Comment c, User viewer) throws Failure {
        return Json.obj("commentid", String.valueOf(c.id()), "doid", String.valueOf(c.doid()), "message", c.message(), "from", c.from(),
                "created_on", date(c.created()), "reply_commentid", String.valueOf(c.replyTo()),
                "status", status(store.status(c.doid()), viewer), "user", user(c.uid(), viewer));
    }

    private List<Object> topics(List<Topic> l) {
        List<Object> out = new ArrayList<>();
        for (Topic t : l) {
            out.add(Json.obj("thread_id", String.valueOf(t.id()), "name", t.name(), "count", store.topicUses(t.id())));
        }
        return out;
    }

    private static Map<String, Object> pm(Pm p) {
        return Json.obj("pmid", String.valueOf(p.id()), "message", p.message(), "dateline", String.valueOf(p.created() / 1000),
                "msgfromid", String.valueOf(p.from()), "msgtoid", String.valueOf(p.to()));
    }
}
