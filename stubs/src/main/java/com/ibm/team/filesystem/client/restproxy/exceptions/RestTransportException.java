/*
 * Stand-in for the file system client library's daemon client: a failed request.
 */
package com.ibm.team.filesystem.client.restproxy.exceptions;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A request to a daemon that could not be made.
 */
public class RestTransportException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public RestTransportException(String message) {
        super(message);
    }

    public RestTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
