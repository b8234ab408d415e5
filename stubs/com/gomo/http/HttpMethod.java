/*
 * Stand-in for the com.gomo.http client library (see Http).
 */
package com.gomo.http;

public enum HttpMethod {
    GET, POST
}
