/*
 * A stand-in for xUtils' HttpException (xUtils can't be had here): the failure an upload reports.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
