/*
 * Stand-in for the SCM client library's description of a connection.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.common.IContextHandle;

/** A workspace in a repository. */
public class ConnectionDescriptor {
    public final String repositoryURI;
    public final IContextHandle connectionHandle;

    public ConnectionDescriptor(String repositoryURI, IContextHandle connectionHandle) {
        this.repositoryURI = repositoryURI;
        this.connectionHandle = connectionHandle;
    }
}
