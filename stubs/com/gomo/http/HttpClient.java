/*
 * Stand-in for the com.gomo.http client library (see Http): runs each call on a worker thread.
 */
package com.gomo.http;

import com.gomo.http.call.AsyncCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private static final HttpClient instance = new HttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return instance;
    }

    public void sendAsyncCall(AsyncCall call) {
        executor.execute(call);
    }
}
