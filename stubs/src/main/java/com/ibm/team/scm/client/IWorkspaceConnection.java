/*
 * Stand-in for the SCM client library's workspace connection.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** A workspace or stream: its components, flow targets, comparison and accept. */
public interface IWorkspaceConnection {
    String getName();
    ITeamRepository teamRepository();
    IContextHandle getContextHandle();
    boolean isStream();
    List<IComponentHandle> getComponents() throws TeamRepositoryException;
    IFlowTable getFlowTable();
    IChangeHistorySyncReport compareTo(IWorkspaceConnection other, int flags, Collection<? extends IComponentHandle> excluded, IProgressMonitor monitor)
            throws TeamRepositoryException;
    /** Flags 1: preflight, changes nothing; 0: applies. */
    IUpdateReport accept(int flags, IChangeHistorySyncReport report, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException;
    IConfiguration configuration(IComponentHandle component) throws ItemNotFoundException, ComponentNotInWorkspaceException;
}
