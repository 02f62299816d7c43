/*
 * Stand-in for the SCM client library's flow helpers.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/** Flow targets as connections. */
public class FlowUtils {

    /** @return the workspace's default flow target, or null */
    public static IWorkspaceConnection getDefaultFlowTarget(IWorkspaceConnection ws, IProgressMonitor monitor) throws TeamRepositoryException {
        IFlowEntry entry = ws.getFlowTable().getDefaultAcceptFlow();
        return entry == null ? null : SCMPlatform.getWorkspaceManager(ws.teamRepository()).getWorkspaceConnection((IWorkspaceHandle) entry.getFlowNode(), monitor);
    }
}
