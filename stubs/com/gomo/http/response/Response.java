/*
 * Stand-in for the com.gomo.http client library (see com.gomo.http.Http): an HTTP answer.
 */
package com.gomo.http.response;

public class Response {
    private final int code;
    private final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + "}";
    }
}
