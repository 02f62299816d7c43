/*
 * Stand-in for the SCM library's failure: an accept that would leave a gap in a history.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/** Fails because accepting would leave a gap in the history. */
public class GapException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public GapException(String message) {
        super(message);
    }
}
