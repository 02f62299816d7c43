/*
 * Stand-in for the SCM library's failure: a component missing from a workspace.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/** Fails because the workspace has no such component. */
public class ComponentNotInWorkspaceException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public ComponentNotInWorkspaceException(String message) {
        super(message);
    }
}
