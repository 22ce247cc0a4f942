// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): the Sina facade, i.e. the
// Sina weibo API (api.weibo.com/2/..., the v1 search under api.t.sina.com.cn and the OAuth2 token
// endpoint), answered from the shared Store in the JSON shapes WBSinaManager parses.
// Every store user is a Sina user (idstr = store uid, screen_name = nick). A sign-in without
// credentials makes a new Sina-side account, as a new person signing in on Sina's page would.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import standin.Store.Comment;
import standin.Store.Status;
import standin.Store.Topic;
import standin.Store.User;

/**
 * Answers Sina weibo API paths from the shared Store, holding the store's lock for the whole
 * request so that a read, its paging and any unread reset it triggers happen together. handle
 * strips a leading /2/ and sends the token path to accessToken. Every other path first goes
 * through me, which turns the OAuth2 header or access_token parameter into a user, and then
 * through call, which dispatches by path and builds replies with the user, status and comment
 * shape builders. Any Failure becomes a JSON body with error, error_code and request, sent with
 * the failure's HTTP status.
 */
public final class SinaFacade implements StandinServer.Facade {
    /** A failed call: HTTP status, Sina's error text and error_code. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        Failure(int status, int code, String error) {
            super(error);
            this.status = status;
            this.code = code;
        }
    }

    /** The client posting through this API, shown as the source of what it posts. */
    private static final String FROM = "UU微博通";

    private final Store store;

    public SinaFacade(Store store) {
        this.store = store;
    }

    @Override
    public Http.Reply handle(Http.Request r) throws Exception {
        String path = r.path.startsWith("/2/") ? r.path.substring(3) : r.path.substring(1);
        synchronized (store) {
            try {
                if (path.equals("oauth2/access_token")) {
                    return Http.Reply.json(accessToken(r));
                }
                User me = me(r);
                return Http.Reply.json(call(path, r, me));
            } catch (Failure f) {
                return Http.Reply.json(f.status, Json.obj("error", f.getMessage(), "error_code", f.code, "request", "/" + path));
            }
        }
    }

    // ---------------------------------------------------------------- sign-in

    /** grant_type password (username/password of a store account), refresh_token, or else a new Sina-side account. */
    private Object accessToken(Http.Request r) throws Failure {
        User u;
        String grant = r.param("grant_type", "");
        if (grant.equals("refresh_token")) {
            u = store.userForRefresh(r.param("refresh_token", ""));
        } else if (grant.equals("password")) {
            u = store.userByLogin(r.param("username"));
            if (u != null && !u.password.equals(r.param("password", ""))) {
                u = null;
            }
        } else {
            // Any grant_type other than password or refresh_token, authorization_code included,
            // gets a token without any code or client credentials being checked, whereas Sina's
            // endpoint rejects a missing or invalid code.
            u = store.thirdPartyUser("sina", store.hex(4));
            u.nick = "sina" + u.uid;
        }
        if (u == null) {
            throw new Failure(400, 21325, "invalid_grant");
        }
        Store.Token t = store.issueToken(u.uid);
        long life = (t.expires() - System.currentTimeMillis()) / 1000;
        return Json.obj("access_token", t.token(), "remind_in", String.valueOf(life), "expires_in", life,
                "refresh_token", t.refresh(), "uid", String.valueOf(u.uid));
    }

    private User me(Http.Request r) throws Failure {
        String auth = r.headers.getFirst("Authorization");
        String token = auth != null && auth.startsWith("OAuth2 ") ? auth.substring(7).trim() : r.param("access_token");
        User me = store.userForToken(token);
        if (me == null) {
            throw new Failure(401, 21332, "invalid_access_token");
        }
        return me;
    }

    // ---------------------------------------------------------------- paths

    private Object call(String path, Http.Request r, User me) throws Failure {
        switch (path) {
            case "statuses/home_timeline.json": {
                Object out = Json.obj("statuses", statuses(page(store.homeTimeline(me.uid), Status::id, r), me));
                store.readHome(me.uid);
                return out;
            }
            case "statuses/public_timeline.json":
                return Json.obj("statuses", statuses(page(store.statuses(), Status::id, r), me));
            case "statuses/hot/repost_weekly.json":
                return statuses(page(store.hot(Store.weekAgo(), store::copyCount), Status::id, r), me);
            case "statuses/hot/comments_weekly.json":
                return statuses(page(store.hot(Store.weekAgo(), store::replyCount), Status::id, r), me);
            case "statuses/search.json": {
                String q = r.param("q", "");
                q = q.contains("%") ? Http.decode(q) : q;
                return Json.obj("statuses", statuses(page(store.search(q), Status::id, r), me));
            }
            case "statuses/mentions.json": {
                Object out = Json.obj("statuses", statuses(page(store.mentionsOf(me.uid), Status::id, r), me));
                store.readMentions(me.uid);
                return out;
            }
            case "comments/to_me.json": {
                List<Object> out = new ArrayList<>();
                for (Comment c : page(store.commentsTo(me.uid), Comment::id, r)) {
                    out.add(comment(c, me));
                }
                store.readComments(me.uid);
                return Json.obj("comments", out, "total_number", store.commentsTo(me.uid).size());
            }
            case "comments/show.json": {
                Status s = status(r, "id");
                List<Object> out = new ArrayList<>();
                for (Comment c : page(store.commentsOn(s.id()), Comment::id, r)) {
                    out.add(comment(c, me));
                }
                return Json.obj("comments", out, "total_number", store.replyCount(s.id()));
            }
            case "statuses/user_timeline.json":
                return Json.obj("statuses", statuses(page(store.statusesOf(user(r, me).uid), Status::id, r), me));
            case "statuses/show.json":
                return status(status(r, "id"), me);
            case "favorites.json": {
                List<Object> out = new ArrayList<>();
                for (Status s : numbered(store.favouritesOf(me.uid), r)) {
                    out.add(Json.obj("status", status(s, me), "favorited_time", UuFacade.date(store.favouriteTime(me.uid, s.id()))));
                }
                return Json.obj("favorites", out, "total_number", store.favouritesCount(me.uid));
            }
            case "users/show.json":
                return user(user(r, me).uid, me);
            case "account/get_uid.json":
                return Json.obj("uid", me.uid);
            case "friendships/friends.json":
                return relations(store.friendIds(user(r, me).uid), r, me);
            case "friendships/followers.json": {
                User u = user(r, me);
                Object out = relations(store.fanIds(u.uid), r, me);
                if (u.uid == me.uid) {
                    store.readFans(me.uid);
                }
                return out;
            }
            case "trends/weekly.json": {
                long since = Store.weekAgo();
                List<Object> out = new ArrayList<>();
                for (Topic t : store.hotTopics()) {
                    long uses = store.statusesWithTopic(t.id()).stream().filter(s -> s.created() >= since).count();
                    if (uses > 0) {
                        out.add(Json.obj("name", t.name(), "query", t.name(), "amount", String.valueOf(uses)));
                    }
                }
                return Json.obj("trends", Json.obj(UuFacade.date(System.currentTimeMillis()), out), "as_of", System.currentTimeMillis() / 1000);
            }
            case "trends.json": {
                List<Object> out = new ArrayList<>();
                for (Topic t : numbered(store.topicsOf(user(r, me).uid), r)) {
                    out.add(Json.obj("hotword", t.name(), "trend_id", t.id(), "num", store.topicUses(t.id())));
                }
                return out;
            }
            case "users/search.json": {
                String q = r.param("q", "");
                List<User> found = store.users().stream().filter(u -> u.nick.contains(q)).toList();
                List<Object> out = new ArrayList<>();
                for (User u : numbered(found, r)) {
                    out.add(user(u.uid, me));
                }
                return Json.obj("users", out, "total_number", found.size());
            }
            case "remind/unread_count.json":
                return store.unread(me.uid);
            case "remind/set_count.json":
                setCount(me, r.param("type", ""));
                return Json.obj("result", true);
            case "favorites/create.json": {
                Status s = status(r, "id");
                if (!store.favourite(me.uid, s.id())) {
                    throw new Failure(403, 20704, "already favorited");
                }
                return Json.obj("status", status(s, me), "favorited_time", UuFacade.date(store.favouriteTime(me.uid, s.id())));
            }
            case "statuses/destroy.json": {
                Status s = status(r, "id");
                Object out = status(s, me);
                if (!store.deleteStatus(me.uid, s.id())) {
                    throw new Failure(403, 20112, "not your status");
                }
                return out;
            }
            case "comments/create.json":
                return comment(store.comment(me.uid, status(r, "id").id(), 0, text(r, "comment"), FROM), me);
            case "comments/reply.json": {
                Status s = status(r, "id");
                Comment c = store.commentById(r.longParam("cid", 0));
                if (c == null || c.doid() != s.id()) {
                    throw new Failure(400, 20101, "no such comment");
                }
                return comment(store.comment(me.uid, s.id(), c.id(), text(r, "comment"), FROM), me);
            }
            case "statuses/repost.json": {
                Status target = status(r, "id");
                String msg = r.param("status", "");
                Status s = store.repost(me.uid, target.id(), msg.isBlank() ? "转发微博" : msg, FROM);
                long isComment = r.longParam("is_comment", 0);
                if (isComment == 1 || isComment == 3) {
                    store.comment(me.uid, target.id(), 0, msg, FROM);
                }
                if ((isComment == 2 || isComment == 3) && target.rootOf() != 0) {
                    store.comment(me.uid, target.rootOf(), 0, msg, FROM);
                }
                return status(s, me);
            }
            case "statuses/update.json":
                return status(store.post(me.uid, text(r, "status"), FROM, ""), me);
            case "statuses/upload.json": {
                Http.Part pic = r.files.get("pic");
                if (pic == null) {
                    throw new Failure(400, 20007, "no picture");
                }
                String url = store.putPicture(pic.filename(), pic.contentType(), pic.data());
                return status(store.post(me.uid, text(r, "status"), FROM, url), me);
            }
            case "friendships/create.json": {
                User u = user(r, me);
                if (!store.follow(me.uid, u.uid)) {
                    throw new Failure(403, 20506, "already followed or not possible");
                }
                return user(u.uid, me);
            }
            case "friendships/destroy.json": {
                User u = user(r, me);
                if (!store.unfollow(me.uid, u.uid)) {
                    throw new Failure(403, 20522, "not followed");
                }
                return user(u.uid, me);
            }
            default:
                throw new Failure(404, 10014, "no such path /" + path);
        }
    }

    private void setCount(User me, String type) throws Failure {
        switch (type) {
            case "status" -> store.readHome(me.uid);
            case "cmt", "mention_cmt" -> store.readComments(me.uid);
            case "mention_status" -> store.readMentions(me.uid);
            case "follower" -> store.readFans(me.uid);
            // The dm type is accepted here but clears no count, whereas Sina's set_count resets
            // the caller's unread direct-message count for it.
            case "dm" -> {
            }
            default -> throw new Failure(400, 10008, "bad type " + type);
        }
    }

    private Object relations(List<Long> ids, Http.Request r, User me) throws Failure {
        int count = count(r, 50);
        int cursor = (int) Math.max(0, r.longParam("cursor", 0));
        List<Object> out = new ArrayList<>();
        for (int i = cursor; i < Math.min(ids.size(), cursor + count); i++) {
            out.add(user(ids.get(i), me));
        }
        int next = cursor + count < ids.size() ? cursor + count : 0;
        return Json.obj("users", out, "next_cursor", next, "previous_cursor", cursor, "total_number", ids.size());
    }

    // ---------------------------------------------------------------- params

    /** The user named by uid, else by screen_name, else the caller. */
    private User user(Http.Request r, User me) throws Failure {
        if (r.param("uid") != null && !r.param("uid").isEmpty()) {
            return existing(store.user(r.longParam("uid", 0)));
        }
        String name = r.param("screen_name");
        if (name != null && !name.isEmpty()) {
            return existing(store.users().stream().filter(u -> name.equals(u.nick)).findFirst().orElse(null));
        }
        return me;
    }

    private static User existing(User u) throws Failure {
        if (u == null) {
            throw new Failure(400, 20003, "User does not exists!");
        }
        return u;
    }

    private Status status(Http.Request r, String key) throws Failure {
        Status s = store.status(r.longParam(key, 0));
        if (s == null) {
            throw new Failure(400, 20101, "target weibo does not exist");
        }
        return s;
    }

    private static String text(Http.Request r, String key) throws Failure {
        String t = r.param(key, "");
        if (t.isBlank()) {
            throw new Failure(400, 20008, "content is null");
        }
        return t;
    }

    private static int count(Http.Request r, int def) {
        return (int) Math.max(1, Math.min(200, r.longParam("count", def)));
    }

    /** since_id exclusive, max_id inclusive ("0" = no bound), then count; the list is newest first. */
    static <T> List<T> page(List<T> list, ToLongFunction<T> id, Http.Request r) {
        long since = r.longParam("since_id", 0), max = r.longParam("max_id", 0);
        List<T> out = new ArrayList<>();
        int count = count(r, 20);
        for (T x : list) {
            long v = id.applyAsLong(x);
            if ((max <= 0 || v <= max) && (since <= 0 || v > since) && out.size() < count) {
                out.add(x);
            }
        }
        return out;
    }

    /** Page number "page" (1-based) of size "count". */
    static <T> List<T> numbered(List<T> list, Http.Request r) {
        int count = count(r, 20);
        long page = Math.max(1, r.longParam("page", 1));
        int from = (int) Math.min(list.size(), (page - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    // ---------------------------------------------------------------- JSON shapes

    /** User as userFromJSON reads it; following/follow_me from the viewer's side. */
    Map<String, Object> user(long uid, User viewer) throws Failure {
        User u = existing(store.user(uid));
        int mutual = (int) store.friendIds(uid).stream().filter(f -> store.isFollowing(f, uid)).count();
        // province and city are always 0, url and domain always empty, and allow_all_act_msg,
        // geo_enabled and allow_all_comment always true here, whereas Sina fills these fields from
        // the user's own profile and settings.
        return Json.obj("id", u.uid, "idstr", String.valueOf(u.uid), "screen_name", u.nick, "name", u.nick,
                "province", 0, "city", 0, "location", u.location, "description", u.note, "url", "",
                "profile_image_url", u.avatar, "domain", "", "gender", u.sex == 1 ? "m" : u.sex == 2 ? "f" : "n",
                "followers_count", store.followersCount(uid), "friends_count", store.friendsCount(uid),
                "statuses_count", store.statusCount(uid), "favourites_count", store.favouritesCount(uid),
                "created_at", UuFacade.date(u.created), "following", store.isFollowing(viewer.uid, uid),
                "allow_all_act_msg", true, "geo_enabled", true, "verified", u.verified == 1, "verified_reason", u.vinfo,
                "allow_all_comment", true, "avatar_large", u.avatarBig, "follow_me", store.isFollowing(uid, viewer.uid),
                "online_status", store.online(uid) ? 1 : 0, "bi_followers_count", mutual);
    }

    /** Status as statusFromJSON reads it; retweeted_status (the original) only on reposts. */
    Map<String, Object> status(Status s, User viewer) throws Failure {
        // truncated is always false, the in_reply_to fields are always empty strings and geo is
        // always null here, whatever the status holds, unlike Sina, which fills geo for statuses
        // posted with a location.
        Map<String, Object> m = Json.obj("created_at", UuFacade.date(s.created()), "id", s.id(), "idstr", String.valueOf(s.id()),
                "mid", String.valueOf(s.id()), "text", s.message(), "source", source(s.from()),
                "favorited", store.isFavourite(viewer.uid, s.id()), "truncated", false,
                "in_reply_to_status_id", "", "in_reply_to_user_id", "", "in_reply_to_screen_name", "", "geo", null,
                "reposts_count", store.copyCount(s.id()), "comments_count", store.replyCount(s.id()),
                "user", user(s.uid(), viewer));
        // All three picture sizes carry the single stored URL, whereas Sina returns separate
        // thumbnail, medium and original image addresses.
        if (!s.picUrl().isEmpty()) {
            m.put("thumbnail_pic", s.picUrl());
            m.put("bmiddle_pic", s.picUrl());
            m.put("original_pic", s.picUrl());
        }
        Status orig = s.rootOf() == 0 ? null : store.status(s.rootOf());
        if (orig != null) {
            m.put("retweeted_status", status(orig, viewer));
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

    /** Comment: as talkWithJSON reads it, and as statusFromJSON reads it in comments/to_me (no retweeted_status key). */
    private Map<String, Object> comment(Comment c, User viewer) throws Failure {
        Map<String, Object> m = Json.obj("created_at", UuFacade.date(c.created()), "id", c.id(), "idstr", String.valueOf(c.id()),
                "mid", String.valueOf(c.id()), "text", c.message(), "source", source(c.from()),
                "user", user(c.uid(), viewer), "status", status(store.status(c.doid()), viewer));
        Comment to = c.replyTo() == 0 ? null : store.commentById(c.replyTo());
        if (to != null) {
            m.put("reply_comment", Json.obj("created_at", UuFacade.date(to.created()), "id", to.id(), "idstr", String.valueOf(to.id()),
                    "text", to.message(), "user", user(to.uid(), viewer)));
        }
        return m;
    }

    private static String source(String from) {
        return "<a href=\"http://weibo.com/\" rel=\"nofollow\">" + (from == null || from.isEmpty() ? "新浪微博" : from) + "</a>";
    }
}
