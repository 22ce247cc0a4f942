// Stand-in for the Tencent weibo SDK: signed calls (OAuth 1.0, HMAC-SHA1) to any API URL.
// The API classes build on it for http://open.t.qq.com/api/<module>/<method>.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.beans.QParameter;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.QHttpClient;

import java.util.ArrayList;
import java.util.List;

public class RequestAPI {

    protected static final String API = "http://open.t.qq.com/api/";

    public String getResource(String url, List<QParameter> parameters, OAuth oauth) throws Exception {
        return new QHttpClient().httpGet(url, sign(url, "GET", parameters, oauth));
    }

    public String postContent(String url, List<QParameter> parameters, OAuth oauth) throws Exception {
        return new QHttpClient().httpPost(url, sign(url, "POST", parameters, oauth));
    }

    // POST multipart/form-data: the signed parameters as fields plus the files
    // (part name, file path); the files are not part of the signature.
    public String postFile(String url, List<QParameter> parameters, List<QParameter> files,
            OAuth oauth) throws Exception {
        return new QHttpClient().httpPostWithFile(url, sign(url, "POST", parameters, oauth), files);
    }

    protected String get(String path, OAuth oauth, String... nameValues) throws Exception {
        return getResource(API + path, params(nameValues), oauth);
    }

    protected String post(String path, OAuth oauth, String... nameValues) throws Exception {
        return postContent(API + path, params(nameValues), oauth);
    }

    protected static List<QParameter> params(String... nameValues) {
        List<QParameter> list = new ArrayList<QParameter>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            list.add(new QParameter(nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

    private static String sign(String url, String method, List<QParameter> parameters, OAuth oauth)
            throws Exception {
        List<QParameter> all = new ArrayList<QParameter>(parameters);
        all.addAll(oauth.getTokenParams());
        return new OAuthClient().getOauthParams(url, method, oauth.getOauth_consumer_secret(),
                oauth.getOauth_token_secret(), all);
    }
}
