/*
 * Stand-in for the file system client library's daemon: a handler of HTTP requests.
 */
package com.ibm.team.filesystem.client.internal.http;

import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Answers the requests under one path prefix.
 */
public interface HttpHandler {

    /**
     * Answers one request whose key has been checked. The path is the request path split on '/'.
     */
    void handle(HttpMethod method, String[] path, HttpExchange exchange) throws IOException;
}
