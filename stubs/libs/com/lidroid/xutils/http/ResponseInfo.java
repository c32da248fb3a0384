/*
 * A stand-in for xUtils' ResponseInfo (xUtils can't be had here): the answer of a request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
