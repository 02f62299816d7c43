/*
 * Stand-in for the SCM library's failure: an accept that needs an n-way merge.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/** Fails because accepting needs an n-way merge, which is not supported. */
public class NWayConflictUnsupportedException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public NWayConflictUnsupportedException(String message) {
        super(message);
    }
}
