/*
 * Stand-in for the com.gomo.http client library, which no registry serves: a small asynchronous
 * HTTP client on HttpURLConnection with only the members this app calls.
 */
package com.gomo.http;

import com.gomo.http.request.Request;

public class Http {
    public static Request.Builder get() {
        return new Request.Builder(HttpMethod.GET);
    }

    public static Request.Builder post() {
        return new Request.Builder(HttpMethod.POST);
    }
}
