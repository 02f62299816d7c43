/*
 * Pairs a workspace connection with the list of component handles a command works on, storing both
 * exactly as they are passed in. addComponent appends to that same list, so the caller's list and
 * getComponents both see each addition.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

/**
 * A workspace and the components of it that a command works on.
 */
public class WorkspaceComponentGrouping {

    private final IWorkspaceConnection wsConn;
    private final List<IComponentHandle> components;

    public WorkspaceComponentGrouping(IWorkspaceConnection wsConn, List<IComponentHandle> components, IClientConfiguration config) {
        this.wsConn = wsConn;
        this.components = components;
    }

    public IWorkspaceConnection getWorkspaceConnection() {
        return wsConn;
    }

    public List<IComponentHandle> getComponents() {
        return components;
    }

    /**
     * Adds to the list object that was passed in, so this call fails if the caller supplied an
     * unmodifiable list.
     */
    public void addComponent(IComponentHandle component) {
        components.add(component);
    }
}
