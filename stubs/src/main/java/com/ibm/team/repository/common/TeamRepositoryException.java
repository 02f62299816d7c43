/*
 * Stand-in for the repository client library's base exception.
 */
package com.ibm.team.repository.common;

/**
 * A failure reported by the repository or by a client library call. It may carry data that
 * describes the failure.
 */
public class TeamRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    private Object data;

    public TeamRepositoryException(String message) {
        super(message);
    }

    public TeamRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public TeamRepositoryException(String message, Object data) {
        super(message);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
