/*
 * Stand-in for the file system client library's daemon: a handler bound to a path prefix.
 */
package com.ibm.team.filesystem.client.internal.http;

/**
 * The handler registered for one method and path prefix of an {@link HttpServer}.
 */
public class HttpContext {

    private final HttpHandler handler;

    public HttpContext(HttpHandler handler) {
        this.handler = handler;
    }

    public HttpHandler getHandler() {
        return handler;
    }
}
