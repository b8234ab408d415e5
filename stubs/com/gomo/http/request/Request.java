/*
 * Stand-in for the com.gomo.http client library (see com.gomo.http.Http): a request and its
 * builder.
 */
package com.gomo.http.request;

import com.gomo.http.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> headers;
    private final String content;
    private final int connectTimeout;

    private Request(Builder builder) {
        method = builder.method;
        url = builder.url + builder.path + builder.query;
        headers = builder.headers;
        content = builder.content;
        connectTimeout = builder.connectTimeout;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * The base URL, the path and the URL-encoded query parameters.
     */
    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContent() {
        return content;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private final HttpMethod method;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final StringBuilder query = new StringBuilder();
        private String url = "";
        private String path = "";
        private String content;
        private int connectTimeout = 15000;

        public Builder(HttpMethod method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder addParams(String name, String value) {
            try {
                query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder connecttime(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
