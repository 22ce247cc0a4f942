// Stand-in for the NetEase weibo SDK (t4j): an OAuth request token and its authorisation page.
package t4j.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestToken {
    public static final String AUTHENTICATE_URL = "http://api.t.163.com/oauth/authenticate";

    private final String token;
    private final String tokenSecret;

    public RequestToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    /** The page where the user approves this token. */
    public String getAuthenticationURL() {
        try {
            return AUTHENTICATE_URL + "?oauth_token=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
