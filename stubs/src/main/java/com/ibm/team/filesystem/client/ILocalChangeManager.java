/*
 * Stand-in for the file system client library's local change manager.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.*;

/** Pending changes of a share, computed at sync (or at the first get). */
public interface ILocalChangeManager {
    void syncPendingChanges(IContextHandle workspace, IComponentHandle component, ISandbox sandbox);
    ILocalChange[] getPendingChanges(IContextHandle workspace, IComponentHandle component, ISandbox sandbox);
}
