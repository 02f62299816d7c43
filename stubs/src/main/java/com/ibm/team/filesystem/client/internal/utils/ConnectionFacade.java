/*
 * Stand-in for the file system client library's connection to a described workspace.
 */
package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/** Connects to the workspace of a descriptor, in the repository that the resolver gives. */
public class ConnectionFacade {
    private final ConnectionDescriptor descriptor;
    private final IRepositoryResolver resolver;

    public ConnectionFacade(ConnectionDescriptor descriptor, IRepositoryResolver resolver) {
        this.descriptor = descriptor;
        this.resolver = resolver;
    }

    public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return SCMPlatform.getWorkspaceManager(resolver.getRepository(descriptor.repositoryURI))
                .getWorkspaceConnection((IWorkspaceHandle) descriptor.connectionHandle, monitor);
    }
}
