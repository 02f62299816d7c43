/*
 * Stand-in for the file system client library's sharing descriptor.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.*;

/** What a share holds; the connection is a workspace, named by its id. */
public interface ISharingDescriptor {
    String getRepositoryUri();
    IContextHandle getConnectionHandle();
    String getConnectionName();
    IComponentHandle getComponent();
    boolean associatedWithWorkspace();
}
