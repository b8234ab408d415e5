/*
 * Stand-in for the com.gomo.http client library (see com.gomo.http.Http): one request and its
 * callback, run by HttpClient.
 */
package com.gomo.http.call;

import com.gomo.http.HttpCallback;
import com.gomo.http.request.Request;
import com.gomo.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AsyncCall implements Runnable {
    private final Request request;
    private final HttpCallback callback;

    public AsyncCall(Request request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        Response response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(request.getConnectTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getContent() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getContent().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = new Response(code, in != null ? read(in) : "");
        } catch (IOException e) {
            callback.onError(e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callback.onComplete(response);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
