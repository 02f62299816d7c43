/*
 * Stand-in for the SCM client library's workspace manager.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** Finds workspaces and streams and connects to them. */
public interface IWorkspaceManager {
    IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException;
    /** Those with exactly that name; all of them for a null name. */
    List<IWorkspaceHandle> findWorkspacesByName(String name, IProgressMonitor monitor) throws TeamRepositoryException;
}
