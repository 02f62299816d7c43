/*
 * Stand-in for the file system client library's daemon: its file system service.
 */
package com.ibm.team.filesystem.client.rest;

import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The sandboxes (share roots) a daemon serves.
 */
public interface IFilesystemRestClient {

    /**
     * Makes the daemon hold the given share roots; fails, with the refused roots as the exception's data,
     * if another running daemon holds any of them.
     */
    void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException;
}
