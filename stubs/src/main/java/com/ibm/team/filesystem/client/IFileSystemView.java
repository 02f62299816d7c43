/*
 * Stand-in for the file system library's file system view of a workspace.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/** A workspace seen as files; lists its conflicts. */
public interface IFileSystemView {
    ILogicalConflictReport conflictReport(IProgressMonitor monitor) throws TeamRepositoryException;
}
