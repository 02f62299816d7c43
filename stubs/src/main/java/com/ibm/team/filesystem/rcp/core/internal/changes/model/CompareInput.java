/*
 * Stand-in for the sync model's input: a workspace, its collaboration and the components to compare.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

/** What to compare: a workspace with its collaboration (a connection or a handle), for some components. */
public class CompareInput {
    final IWorkspaceConnection workspace;
    final Object collaboration;
    final List<IComponentHandle> components;

    public CompareInput(IWorkspaceConnection workspace, IWorkspaceConnection collaboration, List<IComponentHandle> components) {
        this(workspace, (Object) collaboration, components);
    }

    public CompareInput(IWorkspaceConnection workspace, IWorkspaceHandle collaboration, List<IComponentHandle> components) {
        this(workspace, (Object) collaboration, components);
    }

    private CompareInput(IWorkspaceConnection workspace, Object collaboration, List<IComponentHandle> components) {
        this.workspace = workspace;
        this.collaboration = collaboration;
        this.components = components;
    }
}
