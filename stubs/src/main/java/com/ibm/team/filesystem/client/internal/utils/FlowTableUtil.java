/*
 * Stand-in for the file system client library's flow table helpers.
 */
package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;

/** The current collaboration of a workspace, or of one of its components, as a descriptor. */
public class FlowTableUtil {

    /** @return the workspace's current flow target, or null */
    public static ConnectionDescriptor getCurrentCollaborationDescriptor(IWorkspaceConnection ws) {
        return descriptor(ws, ws.getFlowTable().getCurrentDeliverFlow());
    }

    /** @return the component's current flow target, or null */
    public static ConnectionDescriptor getCurrentCollaborationDescriptor(IWorkspaceConnection ws, IComponentHandle component) {
        return descriptor(ws, ws.getFlowTable().getCurrentDeliverFlow(component));
    }

    private static ConnectionDescriptor descriptor(IWorkspaceConnection ws, IFlowEntry entry) {
        return entry == null ? null : new ConnectionDescriptor(ws.teamRepository().getRepositoryURI(), entry.getFlowNode());
    }
}
