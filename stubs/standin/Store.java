// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): the one in-memory store all
// facades share (users, statuses, comments, favourites, follows, private messages, topics, locations,
// pictures and files, app releases, tokens). Every answer a facade gives is computed from here.
// Methods are synchronized; a facade building a bigger answer holds the store's lock (synchronized (store)).
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    public static final class User {
        public final long uid;
        public final long created;
        public String mobile;
        public String password;
        public String nick;
        public String name = "";
        public String email;
        public String note = "";
        public String location = "";
        public String avatar = "";
        public String avatarBig = "";
        public String vinfo = "";
        public int sex;
        public int verified;
        public boolean enterprise;
        /** When set, login needs this activation code once. */
        public String activeCode;
        public Double lat;
        public Double lon;
        public long locTime;
        public long lastSeen;
        /** Read marks for the unread counts: highest id seen in each list. */
        public long homeRead;
        public long mentionRead;
        public long mentionCmtRead;
        public long commentRead;
        public long fanRead;

        User(long uid, long created) {
            this.uid = uid;
            this.created = created;
        }
    }

    /** repostOf = the status reposted directly, rootOf = the original at the chain's root (0 = none). */
    public record Status(long id, long uid, long created, String message, String from, long repostOf, long rootOf, String picUrl,
            Set<Long> topics, Set<Long> mentions) {
    }

    public record Comment(long id, long doid, long uid, long replyTo, String message, String from, long created, Set<Long> mentions) {
    }

    public record Follow(long seq, long from, long to, long time) {
    }

    public record Favourite(long seq, long uid, long doid, long time) {
    }

    public record Pm(long id, long from, long to, String message, long created) {
    }

    public record Topic(long id, String name, long created) {
    }

    public record Release(long id, String fileid, String version, String filename, String filepath, long dateline, long uid) {
    }

    public record FileEntry(String contentType, byte[] data) {
    }

    public record Token(String token, String refresh, long uid, long expires) {
    }

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");
    private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，.。!！?？;；#/()（）]+)");
    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final TreeMap<Long, Status> statuses = new TreeMap<>();
    private final TreeMap<Long, Comment> comments = new TreeMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Favourite> favourites = new ArrayList<>();
    private final TreeMap<Long, Pm> pms = new TreeMap<>();
    private final Set<Long> readPms = new HashSet<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final List<Release> releases = new ArrayList<>();
    private final Map<String, FileEntry> files = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Long> thirdParty = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<String, Long> seqs = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String baseUrl = "http://127.0.0.1:" + StandinServer.DEFAULT_PORT + "/";

    private long next(String kind) {
        return seqs.merge(kind, 1L, Long::sum);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** A week before now (ms): where the services' weekly hot lists begin. */
    public static long weekAgo() {
        return now() - 7L * 24 * 3600 * 1000;
    }

    // ---------------------------------------------------------------- files and pictures

    synchronized void setBaseUrl(String url) {
        baseUrl = url;
    }

    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** Stores a file the server serves at the returned absolute URL (base + "files/" + path). */
    public synchronized String putFile(String path, String contentType, byte[] data) {
        files.put(path, new FileEntry(contentType == null ? "application/octet-stream" : contentType, data));
        return baseUrl + "files/" + path;
    }

    /** Stores an uploaded picture under a new name and returns its absolute URL. */
    public synchronized String putPicture(String filename, String contentType, byte[] data) {
        String ext = filename != null && filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        if (contentType == null || contentType.equals("application/octet-stream")) {
            contentType = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
        }
        return putFile("pic/" + next("pic") + ext, contentType, data);
    }

    public synchronized FileEntry file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- accounts and tokens

    /** Makes an account; throws IllegalArgumentException "30001" (not a mobile number) or "30003" (registered). */
    public synchronized User register(String mobile, String password) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            throw new IllegalArgumentException("30001");
        }
        if (userByMobile(mobile) != null) {
            throw new IllegalArgumentException("30003");
        }
        User u = newUser();
        u.mobile = mobile;
        u.password = password == null ? "" : password;
        u.nick = "v" + mobile;
        u.email = mobile + "@test.com";
        return u;
    }

    private User newUser() {
        User u = new User(next("user"), now());
        users.put(u.uid, u);
        return u;
    }

    /** The account of a third-party login (from, userkey), made on first use with a profile still to complete. */
    public synchronized User thirdPartyUser(String from, String userkey) {
        Long uid = thirdParty.get(from + "\n" + userkey);
        if (uid != null) {
            return users.get(uid);
        }
        User u = newUser();
        u.password = "";
        u.nick = from + "_" + userkey;
        u.email = from + "_" + u.uid + "@test.com";
        thirdParty.put(from + "\n" + userkey, u.uid);
        return u;
    }

    /** Marks the account as needing this activation code at its next login. */
    public synchronized void requireActivation(String mobile, String code) {
        User u = userByMobile(mobile);
        if (u == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        u.activeCode = code;
    }

    public synchronized User user(long uid) {
        return users.get(uid);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The account for a login name: "v" + mobile, or the mobile itself. */
    public synchronized User userByLogin(String username) {
        if (username == null) {
            return null;
        }
        User u = userByMobile(username);
        if (u == null && username.startsWith("v")) {
            u = userByMobile(username.substring(1));
        }
        return u;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized Token issueToken(long uid) {
        Token t = new Token(hex(16), hex(16), uid, now() + TOKEN_LIFE);
        tokens.put(t.token(), t);
        users.get(uid).lastSeen = now();
        return t;
    }

    /** The user of a valid token, or null for an unknown or expired one. */
    public synchronized User userForToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires() < now()) {
            return null;
        }
        User u = users.get(t.uid());
        u.lastSeen = now();
        return u;
    }

    /** Drops every token of the user (tests: make the session invalid). */
    public synchronized void revokeTokens(long uid) {
        tokens.values().removeIf(t -> t.uid() == uid);
    }

    /** The user of an unexpired token's refresh token, or null. */
    public synchronized User userForRefresh(String refresh) {
        return tokens.values().stream().filter(t -> t.refresh().equals(refresh) && t.expires() > now()).map(t -> users.get(t.uid()))
                .findFirst().orElse(null);
    }

    public synchronized boolean online(long uid) {
        return tokens.values().stream().anyMatch(t -> t.uid() == uid && t.expires() > now());
    }

    public synchronized void requestPasswordReset(String mobile) {
        passwordResets.add(mobile);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    public synchronized void setVerified(long uid, String vinfo) {
        users.get(uid).verified = 1;
        users.get(uid).vinfo = vinfo == null ? "" : vinfo;
    }

    public synchronized void setEnterprise(long uid, boolean enterprise) {
        users.get(uid).enterprise = enterprise;
    }

    public synchronized void setLocation(long uid, double lat, double lon) {
        User u = users.get(uid);
        u.lat = lat;
        u.lon = lon;
        u.locTime = now();
    }

    /** bytes random bytes as hex: tokens and secrets. */
    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- statuses, comments, topics

    public synchronized Status post(long uid, String message, String from, String picUrl) {
        return addStatus(uid, message, from, 0, 0, picUrl);
    }

    /** The same, posted at the given time (ms) instead of now: a timeline with a history. */
    public synchronized Status postAt(long uid, String message, String from, String picUrl, long created) {
        Status s = addStatus(uid, message, from, 0, 0, picUrl);
        s = new Status(s.id(), uid, created, s.message(), from, 0, 0, s.picUrl(), s.topics(), s.mentions());
        statuses.put(s.id(), s);
        return s;
    }

    /** Reposts doid; the new status points at doid's root original. Null if doid is unknown. */
    public synchronized Status repost(long uid, long doid, String message, String from) {
        Status target = statuses.get(doid);
        if (target == null) {
            return null;
        }
        return addStatus(uid, message, from, doid, target.rootOf() != 0 ? target.rootOf() : doid, "");
    }

    private Status addStatus(long uid, String message, String from, long repostOf, long rootOf, String picUrl) {
        message = message == null ? "" : message;
        Set<Long> tags = new LinkedHashSet<>();
        Matcher m = TOPIC.matcher(message);
        while (m.find()) {
            if (!m.group(1).isBlank()) {
                tags.add(topic(m.group(1).trim()).id());
            }
        }
        Status s = new Status(next("status"), uid, now(), message, from, repostOf, rootOf, picUrl == null ? "" : picUrl, tags, mentioned(message, uid));
        statuses.put(s.id(), s);
        return s;
    }

    private Set<Long> mentioned(String message, long author) {
        Set<Long> out = new LinkedHashSet<>();
        Matcher m = MENTION.matcher(message);
        while (m.find()) {
            for (User u : users.values()) {
                if (u.uid != author && (m.group(1).equals(u.nick) || m.group(1).equals(u.name))) {
                    out.add(u.uid);
                }
            }
        }
        return out;
    }

    /** Comments on doid (replyTo = comment answered, 0 = none). Null if doid is unknown. */
    public synchronized Comment comment(long uid, long doid, long replyTo, String message, String from) {
        if (!statuses.containsKey(doid)) {
            return null;
        }
        message = message == null ? "" : message;
        Comment c = new Comment(next("comment"), doid, uid, replyTo, message, from, now(), mentioned(message, uid));
        comments.put(c.id(), c);
        return c;
    }

    /** Deletes the author's own status with its comments and favourites; false if not the author's. */
    public synchronized boolean deleteStatus(long uid, long doid) {
        Status s = statuses.get(doid);
        if (s == null || s.uid() != uid) {
            return false;
        }
        statuses.remove(doid);
        comments.values().removeIf(c -> c.doid() == doid);
        favourites.removeIf(f -> f.doid() == doid);
        return true;
    }

    public synchronized Status status(long id) {
        return statuses.get(id);
    }

    public synchronized Comment commentById(long id) {
        return comments.get(id);
    }

    public synchronized Topic topic(String name) {
        for (Topic t : topics.values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        Topic t = new Topic(next("topic"), name, now());
        topics.put(t.id(), t);
        return t;
    }

    public synchronized Topic topicById(long id) {
        return topics.get(id);
    }

    /** Every status, newest first. */
    public synchronized List<Status> statuses() {
        return new ArrayList<>(statuses.descendingMap().values());
    }

    /** Statuses created since (ms) with a non-zero count, highest first (ties: newest first): the hot lists. */
    public synchronized List<Status> hot(long since, ToLongFunction<Long> count) {
        List<Status> l = statuses();
        l.removeIf(s -> s.created() < since || count.applyAsLong(s.id()) == 0);
        l.sort(Comparator.comparingLong((Status s) -> count.applyAsLong(s.id())).reversed()
                .thenComparing(Comparator.comparingLong(Status::id).reversed()));
        return l;
    }

    public synchronized List<Status> statusesOf(long uid) {
        return statuses().stream().filter(s -> s.uid() == uid).toList();
    }

    /** Home timeline: own statuses and those of followed users, newest first. */
    public synchronized List<Status> homeTimeline(long uid) {
        Set<Long> who = new LinkedHashSet<>(friendIds(uid));
        who.add(uid);
        return statuses().stream().filter(s -> who.contains(s.uid())).toList();
    }

    public synchronized List<Status> mentionsOf(long uid) {
        return statuses().stream().filter(s -> s.mentions().contains(uid)).toList();
    }

    public synchronized List<Status> statusesWithTopic(long topicId) {
        return statuses().stream().filter(s -> s.topics().contains(topicId)).toList();
    }

    public synchronized List<Status> search(String keyword) {
        String k = keyword == null ? "" : keyword.toLowerCase();
        return statuses().stream().filter(s -> s.message().toLowerCase().contains(k)).toList();
    }

    /** Comments on doid, newest first. */
    public synchronized List<Comment> commentsOn(long doid) {
        return comments.descendingMap().values().stream().filter(c -> c.doid() == doid).toList();
    }

    /** Comments to the user: on the user's statuses, answering the user's comments, or mentioning the user; newest first. */
    public synchronized List<Comment> commentsTo(long uid) {
        return comments.descendingMap().values().stream().filter(c -> isTo(c, uid) || c.mentions().contains(uid)).toList();
    }

    private boolean isTo(Comment c, long uid) {
        Status s = statuses.get(c.doid());
        Comment r = c.replyTo() == 0 ? null : comments.get(c.replyTo());
        return (s != null && s.uid() == uid) || (r != null && r.uid() == uid);
    }

    public synchronized int copyCount(long doid) {
        return (int) statuses.values().stream().filter(s -> s.repostOf() == doid || s.rootOf() == doid).count();
    }

    public synchronized int replyCount(long doid) {
        return (int) comments.values().stream().filter(c -> c.doid() == doid).count();
    }

    /** Topics the user used, most recently used first. */
    public synchronized List<Topic> topicsOf(long uid) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Status s : statusesOf(uid)) {
            ids.addAll(s.topics());
        }
        return ids.stream().map(topics::get).toList();
    }

    public synchronized int topicUses(long topicId) {
        return statusesWithTopic(topicId).size();
    }

    /** Topics in use, most used first (ties: newest first). */
    public synchronized List<Topic> hotTopics() {
        List<Topic> l = new ArrayList<>(topics.values());
        l.removeIf(t -> topicUses(t.id()) == 0);
        l.sort(Comparator.comparingInt((Topic t) -> topicUses(t.id())).reversed().thenComparing(Comparator.comparingLong(Topic::id).reversed()));
        return l;
    }

    // ---------------------------------------------------------------- follows and favourites

    /** a follows b; false if already or not possible. */
    public synchronized boolean follow(long a, long b) {
        if (a == b || isFollowing(a, b) || !users.containsKey(a) || !users.containsKey(b)) {
            return false;
        }
        follows.add(new Follow(next("follow"), a, b, now()));
        return true;
    }

    public synchronized boolean unfollow(long a, long b) {
        return follows.removeIf(f -> f.from() == a && f.to() == b);
    }

    public synchronized boolean isFollowing(long a, long b) {
        return follows.stream().anyMatch(f -> f.from() == a && f.to() == b);
    }

    /** Users a follows, most recently followed first. */
    public synchronized List<Long> friendIds(long a) {
        return follows.stream().filter(f -> f.from() == a).sorted(Comparator.comparingLong(Follow::seq).reversed()).map(Follow::to).toList();
    }

    /** Followers of b, most recent first. */
    public synchronized List<Follow> fansOf(long b) {
        return follows.stream().filter(f -> f.to() == b).sorted(Comparator.comparingLong(Follow::seq).reversed()).toList();
    }

    public synchronized List<Long> fanIds(long b) {
        return fansOf(b).stream().map(Follow::from).toList();
    }

    public synchronized boolean favourite(long uid, long doid) {
        if (!statuses.containsKey(doid) || isFavourite(uid, doid)) {
            return false;
        }
        favourites.add(new Favourite(next("fav"), uid, doid, now()));
        return true;
    }

    public synchronized boolean unfavourite(long uid, long doid) {
        return favourites.removeIf(f -> f.uid() == uid && f.doid() == doid);
    }

    public synchronized boolean isFavourite(long uid, long doid) {
        return favourites.stream().anyMatch(f -> f.uid() == uid && f.doid() == doid);
    }

    /** When uid favourited doid (ms), or 0. */
    public synchronized long favouriteTime(long uid, long doid) {
        return favourites.stream().filter(f -> f.uid() == uid && f.doid() == doid).mapToLong(Favourite::time).findFirst().orElse(0);
    }

    /** Order number of uid's favourite of doid (later favourites higher), or 0. */
    public synchronized long favouriteSeq(long uid, long doid) {
        return favourites.stream().filter(f -> f.uid() == uid && f.doid() == doid).mapToLong(Favourite::seq).findFirst().orElse(0);
    }

    /** The user's favourite statuses, most recently favourited first. */
    public synchronized List<Status> favouritesOf(long uid) {
        return favourites.stream().filter(f -> f.uid() == uid).sorted(Comparator.comparingLong(Favourite::seq).reversed())
                .map(f -> statuses.get(f.doid())).filter(s -> s != null).toList();
    }

    // ---------------------------------------------------------------- private messages

    public synchronized Pm sendPm(long from, long to, String message) {
        if (!users.containsKey(to)) {
            return null;
        }
        Pm p = new Pm(next("pm"), from, to, message == null ? "" : message, now());
        pms.put(p.id(), p);
        return p;
    }

    /** Messages between a and b, newest first. */
    public synchronized List<Pm> conversation(long a, long b) {
        return pms.descendingMap().values().stream().filter(p -> (p.from() == a && p.to() == b) || (p.from() == b && p.to() == a)).toList();
    }

    /** Private messages to uid, newest first. */
    public synchronized List<Pm> received(long uid) {
        return pms.descendingMap().values().stream().filter(p -> p.to() == uid).toList();
    }

    /** The other parties of a's conversations, latest message first. */
    public synchronized List<Long> correspondents(long a) {
        Set<Long> out = new LinkedHashSet<>();
        for (Pm p : pms.descendingMap().values()) {
            if (p.from() == a || p.to() == a) {
                out.add(p.from() == a ? p.to() : p.from());
            }
        }
        return new ArrayList<>(out);
    }

    public synchronized boolean isRead(Pm p) {
        return readPms.contains(p.id());
    }

    /** Marks b's messages to a as read. */
    public synchronized void readConversation(long a, long b) {
        pms.values().stream().filter(p -> p.to() == a && p.from() == b).forEach(p -> readPms.add(p.id()));
    }

    // ---------------------------------------------------------------- unread counts

    /** status, cmt, dm, follower, mention_cmt, mention_status: what came in since the matching list was last read. */
    public synchronized Map<String, Integer> unread(long uid) {
        User u = users.get(uid);
        Set<Long> friends = new LinkedHashSet<>(friendIds(uid));
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("status", (int) statuses.values().stream().filter(s -> s.id() > u.homeRead && friends.contains(s.uid())).count());
        m.put("cmt", (int) comments.values().stream().filter(c -> c.id() > u.commentRead && c.uid() != uid && isTo(c, uid)).count());
        m.put("dm", (int) pms.values().stream().filter(p -> p.to() == uid && !readPms.contains(p.id())).count());
        m.put("follower", (int) fansOf(uid).stream().filter(f -> f.seq() > u.fanRead).count());
        m.put("mention_cmt", (int) comments.values().stream()
                .filter(c -> c.id() > u.mentionCmtRead && c.mentions().contains(uid) && !isTo(c, uid)).count());
        m.put("mention_status", (int) statuses.values().stream().filter(s -> s.id() > u.mentionRead && s.mentions().contains(uid)).count());
        return m;
    }

    public synchronized void readHome(long uid) {
        users.get(uid).homeRead = statuses.isEmpty() ? 0 : statuses.lastKey();
    }

    public synchronized void readMentions(long uid) {
        users.get(uid).mentionRead = statuses.isEmpty() ? 0 : statuses.lastKey();
    }

    public synchronized void readComments(long uid) {
        User u = users.get(uid);
        u.commentRead = comments.isEmpty() ? 0 : comments.lastKey();
        u.mentionCmtRead = u.commentRead;
    }

    public synchronized void readFans(long uid) {
        users.get(uid).fanRead = follows.stream().mapToLong(Follow::seq).max().orElse(0);
    }

    // ---------------------------------------------------------------- counts and places

    public synchronized int statusCount(long uid) {
        return (int) statuses.values().stream().filter(s -> s.uid() == uid).count();
    }

    public synchronized int friendsCount(long uid) {
        return friendIds(uid).size();
    }

    public synchronized int followersCount(long uid) {
        return fansOf(uid).size();
    }

    public synchronized int favouritesCount(long uid) {
        return favouritesOf(uid).size();
    }

    public synchronized int topicCount(long uid) {
        return topicsOf(uid).size();
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Users with a stored location within range metres of (lat, lon), nearest first, except the one asking. */
    public synchronized List<User> nearby(double lat, double lon, double range, long except) {
        return users.values().stream().filter(u -> u.uid != except && u.lat != null && distance(lat, lon, u.lat, u.lon) <= range)
                .sorted(Comparator.comparingDouble(u -> distance(lat, lon, u.lat, u.lon))).toList();
    }

    // ---------------------------------------------------------------- app releases

    /** Publishes a release of the app file fileid; filepath is the absolute download URL (see putFile). */
    public synchronized Release publishRelease(String fileid, String version, String filename, String filepath) {
        Release r = new Release(next("release"), fileid, version, filename, filepath, now() / 1000, 0);
        releases.add(r);
        return r;
    }

    /** The latest release published for fileid, or null. */
    public synchronized Release latestRelease(String fileid) {
        Release out = null;
        for (Release r : releases) {
            if (r.fileid().equals(fileid)) {
                out = r;
            }
        }
        return out;
    }
}
