/*
 * Stand-in for the com.gomo.http client library (see Http).
 */
package com.gomo.http;

import com.gomo.http.response.Response;

public interface HttpCallback {
    /**
     * Any HTTP answer, with the error body when the code is 4xx or 5xx.
     */
    void onComplete(Response response);

    /**
     * No answer: the connection or the transfer failed.
     */
    void onError(Exception e);
}
