/*
 * Stand-in for the file system client library's daemon client: a request that a daemon refused.
 */
package com.ibm.team.filesystem.client.restproxy.exceptions;

/**
 * A request that a daemon answered with an HTTP code other than 200.
 */
public class RestHttpException extends RestTransportException {

    private static final long serialVersionUID = 1L;

    private final int httpCode;

    public RestHttpException(String message, int httpCode) {
        super(message);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
