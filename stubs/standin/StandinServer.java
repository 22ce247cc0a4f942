// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): one JDK HTTP server on
// 127.0.0.1 with one in-memory Store, dispatching each request by its host to a facade.
// Requests to the server's own address (127.0.0.1/localhost) go to the UU facade; the app reaches the
// other services' real hosts through http.proxyHost/http.proxyPort, so those arrive in absolute form
// ("GET http://api.weibo.com/2/... HTTP/1.1") and are dispatched on that host.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * start builds one Store, makes the UU facade the answer for loopback hosts, registers the other
 * facades and a picture host by lowercased host name, and then binds a loopback server whose
 * daemon threads all run serve. serve checks in order: /files/ paths on a loopback host come
 * straight from the store, other loopback requests go to the UU facade, and other hosts go to
 * their registered facade or get a 404, while an exception becomes a 500 carrying its text. Each
 * outcome is appended to a log capped at 500 entries, and a HEAD request or an empty body is sent
 * without a body.
 */
public final class StandinServer {
    /** One service's answers. Facades share the server's store. */
    public interface Facade {
        Http.Reply handle(Http.Request request) throws Exception;
    }

    public static final int DEFAULT_PORT = 8800;

    private final Store store = new Store();
    private final Map<String, Facade> facades = new ConcurrentHashMap<>();
    private final Deque<String> log = new ArrayDeque<>();
    private Facade local;
    private HttpServer http;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        StandinServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on port " + s.getPort());
        System.out.println(s.baseUrl());
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with every facade written so far. */
    public static StandinServer start(int port) throws IOException {
        StandinServer s = new StandinServer();
        s.local = new UuFacade(s.store);
        // Facades of the other services register here, by their real host names, e.g.
        // s.register(new SinaFacade(s.store), "api.weibo.com", "api.t.sina.com.cn");
        s.register(new SinaFacade(s.store), "api.weibo.com", "api.t.sina.com.cn");
        s.register(new NeteaseFacade(s.store), NeteaseFacade.HOST);
        s.register(new QqFacade(s.store), QqFacade.HOSTS);
        s.register(new SohuFacade(s.store), SohuFacade.HOST);
        // Sina's picture host: the default avatar (the app's Globle.HEADURL) is one plain grey placeholder picture.
        byte[] avatar = placeholderPicture(0xff9e9e9e);
        s.register(req -> "/1000000000/50/0/1".equals(req.path) ? new Http.Reply(200, "image/png", avatar)
                : Http.Reply.error(404, "no such picture"), "tp1.sinaimg.cn");
        s.open(port);
        return s;
    }

    /** A 50x50 PNG picture of one solid colour (ARGB). */
    static byte[] placeholderPicture(int argb) throws IOException {
        BufferedImage picture = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 50; x++) {
                picture.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private void open(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        store.setBaseUrl(baseUrl());
    }

    /** Routes requests for these host names (no port) to the facade. */
    public void register(Facade facade, String... hosts) {
        for (String h : hosts) {
            facades.put(h.toLowerCase(Locale.ROOT), facade);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/": UU's base URL (the app's system property uu.server). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store store() {
        return store;
    }

    /** The last requests served, oldest first, as "METHOD host/path?query -> status". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private boolean isLocal(String host) {
        return host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost") || host.equals("::1")
                || host.equals("0:0:0:0:0:0:0:1");
    }

    private void serve(HttpExchange ex) throws IOException {
        Http.Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Http.Request req = new Http.Request(ex);
            what = req.toString();
            Facade f = isLocal(req.host) ? null : facades.get(req.host);
            if (isLocal(req.host) && req.path.startsWith("/files/")) {
                Store.FileEntry file = store.file(req.path.substring(7));
                reply = file == null ? Http.Reply.error(404, "no such file") : new Http.Reply(200, file.contentType(), file.data());
            } else if (isLocal(req.host)) {
                reply = local.handle(req);
            } else if (f != null) {
                reply = f.handle(req);
            } else {
                reply = Http.Reply.error(404, "no stand-in for host " + req.host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Http.Reply.error(500, String.valueOf(e));
        }
        synchronized (log) {
            log.addLast(what + " -> " + reply.status);
            if (log.size() > 500) {
                log.removeFirst();
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(reply.body);
            }
        }
    }
}
