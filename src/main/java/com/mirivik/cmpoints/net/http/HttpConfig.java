/*
 * Every request in the app goes through one shared OkHttpClient, made on first use by getInstance.
 * A Builder gathers url, tag, cache control and parameters, and build() resolves the URL against
 * the server property, then hands a not-yet-run Call to RequestCall. Because all calls share that
 * client's dispatcher, cancelTag can find them by tag.
 */
package com.mirivik.cmpoints.net.http;

import com.mirivik.cmpoints.net.http.request.RequestCall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP layer over OkHttp: HttpConfig.get() or post(), then url, tag, cacheControl and
 * addParams, then build() gives the RequestCall. The system property "cmpoints.server" (such as
 * http://127.0.0.1:8080), when set, takes the place of the scheme and host of every URL.
 */
public class HttpConfig {
    public static final String SERVER_PROPERTY = "cmpoints.server";

    /**
     * Created lazily under the class lock in getInstance, so concurrent first callers still get
     * one instance.
     */
    private static HttpConfig instance;
    /**
     * One client means one connection pool and one dispatcher for every call, which is what lets
     * cancelTag see all of them.
     */
    private final OkHttpClient client;

    private HttpConfig() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpConfig getInstance() {
        if (instance == null) {
            instance = new HttpConfig();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    /**
     * Cancels every queued or running call made with this tag.
     */
    public void cancelTag(Object tag) {
        // The dispatcher's lists are snapshots that cannot be added to, so a new list joins queued
        // and running calls. The tag must not be null, because equals is called on it.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", server.replaceAll("/+$", ""));
    }

    public static class Builder {
        private final boolean post;
        private String url;
        private Object tag;
        private CacheControl cacheControl;
        /**
         * Insertion order is kept, so parameters go out in the order they were added; adding a key
         * again keeps its first position and takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder cacheControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder().tag(tag);
            if (cacheControl != null) {
                request.cacheControl(cacheControl);
            }
            if (post) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    body.add(param.getKey(), param.getValue());
                }
                // For POST the parameters become a form-encoded body, and the URL is used as given
                // after resolve.
                request.url(resolve(url)).post(body.build());
            } else {
                // HttpUrl.get throws IllegalArgumentException for a malformed URL. Parameters are
                // encoded and appended after any query already in the URL.
                HttpUrl.Builder httpUrl = HttpUrl.get(resolve(url)).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    httpUrl.addQueryParameter(param.getKey(), param.getValue());
                }
                request.url(httpUrl.build());
            }
            // The call is only created here, not run; RequestCall decides whether it runs
            // synchronously or queued.
            return new RequestCall(getInstance().client.newCall(request.build()));
        }
    }
}
