/*
 * A stand-in for xUtils' HttpRequest (xUtils can't be had here): only the method names.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
