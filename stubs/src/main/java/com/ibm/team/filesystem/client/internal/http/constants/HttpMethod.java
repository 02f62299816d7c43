/*
 * Stand-in for the file system client library's daemon: HTTP request methods.
 */
package com.ibm.team.filesystem.client.internal.http.constants;

/**
 * The HTTP method a daemon answers.
 */
public enum HttpMethod {
    POST
}
