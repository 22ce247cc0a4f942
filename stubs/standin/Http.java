// Stand-in server for the services' servers (UU, Sina, QQ, 163, Sohu): the request a facade reads
// (params merged from query, urlencoded form, multipart form and JSON body) and the reply it gives.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Http {
    private Http() {
    }

    /** An uploaded file part of a multipart form. */
    public record Part(String field, String filename, String contentType, byte[] data) {
    }

    public static final class Request {
        public final String method;
        /** Host the request was meant for, lower case, without port ("api.weibo.com", "127.0.0.1"). */
        public final String host;
        /** Path without the scheme and host, e.g. "/2/statuses/home_timeline.json". */
        public final String path;
        public final String rawQuery;
        public final Headers headers;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            headers = ex.getRequestHeaders();
            URI uri = ex.getRequestURI();
            String h = uri.getHost();
            if (h == null) {
                h = headers.getFirst("Host");
            }
            host = stripPort(h == null ? "" : h).toLowerCase(Locale.ROOT);
            path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : decode(uri.getRawPath());
            rawQuery = uri.getRawQuery();
            body = ex.getRequestBody().readAllBytes();
            parseForm(rawQuery, params);
            parseBody();
        }

        private static String stripPort(String h) {
            if (h.startsWith("[")) {
                int e = h.indexOf(']');
                return e > 0 ? h.substring(1, e) : h;
            }
            int c = h.lastIndexOf(':');
            return c >= 0 ? h.substring(0, c) : h;
        }

        private void parseBody() {
            if (body.length == 0) {
                return;
            }
            String ct = headers.getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            if (ct.startsWith("multipart/")) {
                int b = ct.indexOf("boundary=");
                if (b >= 0) {
                    String boundary = headers.getFirst("Content-Type").substring(b + 9).split(";")[0].trim();
                    parseMultipart(boundary.replace("\"", ""));
                }
            } else if (ct.contains("json") || text.trim().startsWith("{")) {
                try {
                    if (Json.parse(text) instanceof Map<?, ?> m) {
                        m.forEach((k, v) -> params.put(String.valueOf(k), v == null ? "" : v instanceof Map || v instanceof List ? Json.write(v) : String.valueOf(v)));
                    }
                } catch (RuntimeException e) {
                    parseForm(text, params);
                }
            } else {
                parseForm(text, params);
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    return;
                }
                start += 2;
                int next = indexOf(body, delim, start);
                int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || hdrEnd < 0 || hdrEnd > next) {
                    return;
                }
                String hdrs = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                int end = Math.max(hdrEnd + 4, next - 2);
                byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, end);
                String name = attr(hdrs, "name");
                String filename = attr(hdrs, "filename");
                String type = "application/octet-stream";
                for (String line : hdrs.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) {
                        files.put(name, new Part(name, filename, type, data));
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String hdrs, String key) {
            for (String seg : hdrs.replace("\r\n", ";").split(";")) {
                seg = seg.trim();
                if (seg.startsWith(key + "=")) {
                    String v = seg.substring(key.length() + 1).trim();
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public long longParam(String name, long def) {
            try {
                String v = params.get(name);
                return v == null || v.isBlank() ? def : (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double doubleParam(String name, double def) {
            try {
                String v = params.get(name);
                return v == null || v.isBlank() ? def : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The first uploaded file, whatever its field name, or null. */
        public Part file() {
            return files.isEmpty() ? null : files.values().iterator().next();
        }

        @Override
        public String toString() {
            return method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery);
        }
    }

    /** OAuth 1.0 percent-encoding (RFC 3986). */
    static String oauthEncode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** Whether signature (Base64) is the HMAC-SHA1 of the OAuth 1.0 base string under the two secrets. */
    static boolean hmacSha1Matches(String base, String secret, String tokenSecret, String signature) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec((oauthEncode(secret) + "&" + oauthEncode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] want = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            return java.security.MessageDigest.isEqual(want, java.util.Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            return false;
        }
    }

    public static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A failed call: HTTP status and the error text (a facade answers it in its service's error shape). */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    /** What a facade answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(String location) {
            Reply r = new Reply(302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
            r.headers.put("Location", location);
            return r;
        }

        public static Reply error(int status, String error) {
            return json(status, Json.obj("error", error));
        }
    }
}
