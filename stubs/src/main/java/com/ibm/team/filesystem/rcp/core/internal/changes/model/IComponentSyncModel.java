/*
 * Stand-in for the sync model of the compared components.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/** The comparison of a workspace with its collaboration, a context per component. */
public interface IComponentSyncModel {
    void refresh(boolean force, IProgressMonitor monitor) throws TeamRepositoryException;
    IComponentSyncContext[] getComponentSyncContexts();
    void dispose();
}
